package ly.img.android.sdk.models.constant;

/**
 * When the crop tool opens by itself after the photo is placed.
 */
public enum ForceCrop {
    SHOW_ALWAYS,
    SHOW_WHEN_CROP_UNMATCHED
}
