/*
 * Describes an image sticker identified by stickerId, with a drawable for the list. The public
 * constructor never sets imageUri, so openStream returns null unless a parcel supplied a URI; when
 * one is present, openStream opens it through the app's content resolver.
 */
package ly.img.android.sdk.models.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ly.img.android.ImgLySdk;
import ly.img.android.R;

public class ImageStickerConfig extends AbstractConfig implements AbstractConfig.StickerConfigInterface {

    public static final Parcelable.Creator<ImageStickerConfig> CREATOR = new Parcelable.Creator<ImageStickerConfig>() {
        @Override
        public ImageStickerConfig createFromParcel(Parcel source) {
            return new ImageStickerConfig(source);
        }

        @Override
        public ImageStickerConfig[] newArray(int size) {
            return new ImageStickerConfig[size];
        }
    };
    private Uri imageUri = null;
    private final int stickerId;

    //<editor-fold desc="Constractors" defaultstate="collapsed">

    public ImageStickerConfig(int name, int resourceId, int stickerId) {
        super(name, resourceId);
        // A stickerId of -1 makes isUnset return true.
        this.stickerId = stickerId;
    }

    protected ImageStickerConfig(Parcel in) {
        super(in);
        stickerId = in.readInt();
        // Read after the parent fields, in the order writeToParcel writes them: id, then URI.
        imageUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public STICKER_TYPE getStickerType() {
        return STICKER_TYPE.IMAGE;
    }

    //</editor-fold>


    @Override
    public boolean isSelectable() {
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(stickerId);
        dest.writeParcelable(imageUri, flags);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_sticker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageStickerConfig that = (ImageStickerConfig) o;

        if (stickerId != that.stickerId) return false;
        // Two stickers match when their ids match and both URIs are null or equal; name and
        // resource are ignored.
        return imageUri != null ? imageUri.equals(that.imageUri) : that.imageUri == null;

    }

    @Override
    public int hashCode() {
        int result = stickerId;
        // Combines the same two fields that equals compares, using 0 for a null URI.
        result = 31 * result + (imageUri != null ? imageUri.hashCode() : 0);
        return result;
    }

    @Override
    public int getStickerId() {
        return stickerId;
    }

    @Override
    public boolean isUnset() {
        return stickerId == -1;
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        if (imageUri == null) {
            return null;
        } else {
            // The caller owns the returned stream and must close it; a missing target throws
            // FileNotFoundException.
            return ImgLySdk.getAppContext().getContentResolver().openInputStream(imageUri);
        }
    }
}
