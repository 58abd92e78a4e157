package ly.img.android.sdk.brush.models;

/**
 * Size (px on the view painted on), hardness (0..1) and colour of a brush.
 */
public class Brush {

    private final float size;
    private final float hardness;
    private final int color;

    public Brush(float size, float hardness, int color) {
        this.size = size;
        this.hardness = hardness;
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public float getHardness() {
        return hardness;
    }

    public int getColor() {
        return color;
    }
}
