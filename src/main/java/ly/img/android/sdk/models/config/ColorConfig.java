package ly.img.android.sdk.models.config;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.R;

/**
 * A solid-color entry. It never has a drawable resource, so its thumbnail is generated from the
 * color.
 */
public class ColorConfig extends AbstractConfig implements AbstractConfig.ColorConfigInterface {
    public static final Parcelable.Creator<ColorConfig> CREATOR = new Parcelable.Creator<ColorConfig>() {
        @Override
        public ColorConfig createFromParcel(Parcel source) {
            return new ColorConfig(source);
        }

        @Override
        public ColorConfig[] newArray(int size) {
            return new ColorConfig[size];
        }
    };
    private final int color;

    //<editor-fold desc="Constractors" defaultstate="collapsed">

    public ColorConfig(int name, int color) {
        super(name);
        // OR sets the alpha byte. An input of 0x00FF0000 becomes 0xFFFF0000, which is opaque
        // red, and an input that is already opaque, such as 0xFFFF0000, stays as it is.
        color |= 0xFF000000;
        this.color = color;
    }

    protected ColorConfig(Parcel in) {
        super(in);
        color = in.readInt();
    }

    //</editor-fold>


    //<editor-fold desc="Interface Implementations" defaultstate="collapsed">

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(color);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_color;
    }

    //</editor-fold>


    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean hasResourceId() {
        // Always false, so toBindDataWithThumbnail always builds the bitmap from the color.
        return false;
    }

    @Override
    public Bitmap getDefaultThumbnail() {
        return getThumbnail(1);
    }

    /**
     * requireMinSize is ignored. The array has two entries, but only the first is used for the 1x1
     * bitmap.
     */
    @Override
    public Bitmap getThumbnail(int requireMinSize) {
        // Pixels for the Bitmap, all set to the same color.
        final int[] pixels = new int[]{color, color};

        // Create a 1x1 Bitmap from the pixel array.
        return Bitmap.createBitmap(pixels, 1, 1, Bitmap.Config.ARGB_8888);

    }
}
