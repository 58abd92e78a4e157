package ly.img.android.sdk.gles;

/**
 * Stand-in: an OpenGL texture type named only in a filter signature; a GL renderer is not rebuilt.
 */
public class Texture {
}
