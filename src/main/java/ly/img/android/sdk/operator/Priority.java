package ly.img.android.sdk.operator;

/**
 * Order of the render chain, from the photo to the screen.
 */
public enum Priority {
    SOURCE,
    ORIENTATION,
    STICKER,
    SHOW
}
