/*
 * Holds the photo's rotation in degrees and its horizontal and vertical flips. Each setter stores
 * its value and calls changed, which dispatches ORIENTATION and then invalidates the state. The
 * setters do this even when the value is unchanged. All three fields are @RevertibleField, so
 * saveInitState snapshots them and revertState writes them back directly, without the setters or
 * changed.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.state.manager.Settings;

/**
 * Rotation (degrees) and flips of the photo.
 */
public class OrientationSettings extends Settings<OrientationSettings.Event> {
    public static final Parcelable.Creator<OrientationSettings> CREATOR = new Parcelable.Creator<OrientationSettings>() {
        @Override
        public OrientationSettings createFromParcel(Parcel in) {
            return new OrientationSettings(in);
        }

        @Override
        public OrientationSettings[] newArray(int size) {
            return new OrientationSettings[size];
        }
    };

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        ORIENTATION
    }

    @RevertibleField
    private int rotation = 0;
    @RevertibleField
    private boolean flippedHorizontal = false;
    @RevertibleField
    private boolean flippedVertical = false;

    public OrientationSettings() {
        super(Event.class);
    }

    /**
     * Reads rotation and the two flips in writeToParcel order.
     */
    protected OrientationSettings(Parcel in) {
        super(in);
        rotation = in.readInt();
        // Each flip travels as a byte, and any nonzero value reads as true.
        flippedHorizontal = in.readByte() != 0;
        flippedVertical = in.readByte() != 0;
    }

    /**
     * Returns the same rotation value as getRotation.
     */
    public int getOrientation() {
        return rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    public boolean isFlippedVertical() {
        return flippedVertical;
    }

    public OrientationSettings setRotation(int rotation) {
        this.rotation = rotation;
        changed();
        return this;
    }

    public OrientationSettings setFlippedHorizontal(boolean flippedHorizontal) {
        this.flippedHorizontal = flippedHorizontal;
        changed();
        return this;
    }

    public OrientationSettings setFlippedVertical(boolean flippedVertical) {
        this.flippedVertical = flippedVertical;
        changed();
        return this;
    }

    private void changed() {
        // The event goes out before invalidation, so ORIENTATION listeners run first.
        dispatchEvent(Event.ORIENTATION);
        // the result changes, so the render cache moves on
        invalidateState();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Writes in the same order the Parcel constructor reads: rotation, then horizontal flip,
        // then vertical flip.
        out.writeInt(rotation);
        out.writeByte((byte) (flippedHorizontal ? 1 : 0));
        out.writeByte((byte) (flippedVertical ? 1 : 0));
    }
}
