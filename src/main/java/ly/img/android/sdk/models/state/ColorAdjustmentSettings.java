/*
 * Keeps the contrast, brightness and saturation of the color adjustment, starting at 0, 0 and 1.
 * Each setter stores its value, dispatches the matching event and returns this so calls can be
 * chained. The three fields are marked revertible and are written to and read from a Parcel in the
 * same order.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.state.manager.Settings;

/**
 * Saves the current color adjust configuration
 */
public class ColorAdjustmentSettings extends Settings<ColorAdjustmentSettings.Event> {
    public static final Parcelable.Creator<ColorAdjustmentSettings> CREATOR = new Parcelable.Creator<ColorAdjustmentSettings>() {
        @Override
        public ColorAdjustmentSettings createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public ColorAdjustmentSettings[] newArray(int size) {
            return createArray(size);
        }

        public ColorAdjustmentSettings[] createArray(int size) {
            return new ColorAdjustmentSettings[size];
        }

        public ColorAdjustmentSettings parseParcel(Parcel in) {
            return new ColorAdjustmentSettings(in);
        }
    };

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        CONTRAST, BRIGHTNESS, SATURATION
    }

    public ColorAdjustmentSettings() {
        super(Event.class);
    }

    /**
     * Reads contrast, brightness and saturation after the superclass state, mirroring
     * writeToParcel; changing one side alone would shift every later value.
     */
    protected ColorAdjustmentSettings(Parcel in) {
        super(in);
        contrast = in.readFloat();
        brightness = in.readFloat();
        saturation = in.readFloat();
    }

    /**
     * Saves the current contrast
     */
    @RevertibleField
    private float contrast = 0f;

    /**
     * Saves the current brightness
     */
    @RevertibleField
    private float brightness = 0f;

    /**
     * Saves the current saturation
     */
    @RevertibleField
    private float saturation = 1f;

    public float getSaturation() {
        return saturation;
    }

    /**
     * No range check is made; any float is stored and announced through SATURATION.
     */
    public ColorAdjustmentSettings setSaturation(float saturation) {
        this.saturation = saturation;
        dispatchEvent(Event.SATURATION);
        return this;
    }

    public float getBrightness() {
        return brightness;
    }

    public ColorAdjustmentSettings setBrightness(float brightness) {
        this.brightness = brightness;
        dispatchEvent(Event.BRIGHTNESS);
        return this;
    }

    public float getContrast() {
        return contrast;
    }

    public ColorAdjustmentSettings setContrast(float contrast) {
        this.contrast = contrast;
        dispatchEvent(Event.CONTRAST);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        super.writeToParcel(out, i);
        out.writeFloat(contrast);
        out.writeFloat(brightness);
        out.writeFloat(saturation);
    }
}
