/*
 * Describes one crop aspect choice: a ratio, where -1 means free cropping, plus a drawable shown
 * in the crop list. Configs built by the public constructor always have cropWidth and cropHeight
 * of -1; other values reach these fields only from a parcel.
 */
package ly.img.android.sdk.models.config;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.R;

public class CropAspectConfig extends AbstractConfig implements AbstractConfig.AspectConfigInterface {

    public static final Parcelable.Creator<CropAspectConfig> CREATOR = new Parcelable.Creator<CropAspectConfig>() {
        @Override
        public CropAspectConfig createFromParcel(Parcel source) {
            return new CropAspectConfig(source);
        }

        @Override
        public CropAspectConfig[] newArray(int size) {
            return new CropAspectConfig[size];
        }
    };
    private final float aspectRatio;
    private final int cropWidth;
    private final int cropHeight;

    //<editor-fold desc="Constractors" defaultstate="collapsed">

    public CropAspectConfig(int name, int resourceId, float aspectRatio) {
        super(name, resourceId);
        this.aspectRatio = aspectRatio;
        // Both sizes are -1 here, and they still take part in equals, hashCode and the parcel.
        cropWidth = -1;
        cropHeight = -1;
    }

    protected CropAspectConfig(Parcel in) {
        super(in);
        // Read after the parent fields, in the same order writeToParcel writes them.
        aspectRatio = in.readFloat();
        cropWidth = in.readInt();
        cropHeight = in.readInt();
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
        dest.writeFloat(aspectRatio);
        dest.writeInt(cropWidth);
        dest.writeInt(cropHeight);
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_crop;
    }

    //</editor-fold>


    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isFreeAspect() {
        // Exact comparison works because the sentinel is stored unchanged: a ratio of 1.0 is a
        // fixed square, -1 is free.
        return aspectRatio == -1;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CropAspectConfig that = (CropAspectConfig) o;
        // Float.compare is used instead of ==, so two NaN ratios count as equal. Name and resource
        // are ignored, so configs with the same ratio and sizes are equal.
        return Float.compare(that.aspectRatio, aspectRatio) == 0 &&
                cropWidth == that.cropWidth &&
                cropHeight == that.cropHeight;
    }

    @Override
    public int hashCode() {
        // In float comparison -0.0f equals +0.0f, so both zeros hash as 0 even though
        // Float.compare treats them as different.
        int result = (aspectRatio != +0.0f ? Float.floatToIntBits(aspectRatio) : 0);
        result = 31 * result + cropWidth;
        result = 31 * result + cropHeight;
        return result;
    }
}
