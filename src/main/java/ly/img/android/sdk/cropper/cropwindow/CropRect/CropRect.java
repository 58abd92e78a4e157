/*
 * Holds the crop area as a relative rect, plus the stage and image rects it was shown in, and
 * writes all three to a Parcel. The relative rect starts as the full photo, 0,0 to 1,1. A new
 * RelativeRect is built from it both on set and on read.
 */
package ly.img.android.sdk.cropper.cropwindow.CropRect;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ly.img.android.sdk.models.chunk.RelativeRect;

/**
 * The crop area, relative to the photo, and where the photo shows on the stage.
 */
public class CropRect implements Parcelable {
    public static final Parcelable.Creator<CropRect> CREATOR = new Parcelable.Creator<CropRect>() {
        @Override
        public CropRect createFromParcel(Parcel in) {
            return new CropRect(in);
        }

        @Override
        public CropRect[] newArray(int size) {
            return new CropRect[size];
        }
    };

    /**
     * The fifth argument is ONE here and when reading from a parcel; writeToParcel writes out only
     * the four edges.
     */
    private RelativeRect relativeRect = new RelativeRect(RelativeRect.ZERO, RelativeRect.ZERO,
            RelativeRect.ONE, RelativeRect.ONE, RelativeRect.ONE);
    private Rect stageRect = null;
    private Rect imageRect = null;

    public CropRect() {
    }

    protected CropRect(Parcel in) {
        // Edges travel as decimal strings, so the BigDecimal values are rebuilt exactly, in the
        // left, top, right, bottom order that writeToParcel uses.
        relativeRect = new RelativeRect(new BigDecimal(in.readString()), new BigDecimal(in.readString()),
                new BigDecimal(in.readString()), new BigDecimal(in.readString()), RelativeRect.ONE);
        // Either rect is null until setImageRect is called; writeParcelable and readParcelable
        // carry a null through unchanged.
        stageRect = in.readParcelable(Rect.class.getClassLoader());
        imageRect = in.readParcelable(Rect.class.getClassLoader());
    }

    public void setRelativeRect(RelativeRect rect) {
        relativeRect = new RelativeRect(rect);
    }

    public RelativeRect toRelativeRect() {
        return new RelativeRect(relativeRect);
    }

    /**
     * Keeps the caller's Rect objects themselves, so later changes the caller makes to them show
     * up here.
     */
    public void setImageRect(Rect stageRect, Rect imageRect) {
        this.stageRect = stageRect;
        this.imageRect = imageRect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(relativeRect.getLeft().toString());
        dest.writeString(relativeRect.getTop().toString());
        dest.writeString(relativeRect.getRight().toString());
        dest.writeString(relativeRect.getBottom().toString());
        dest.writeParcelable(stageRect, flags);
        dest.writeParcelable(imageRect, flags);
    }
}
