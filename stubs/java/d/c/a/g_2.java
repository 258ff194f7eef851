// Stand-in for the colour picker library's R.id.
package d.c.a;

public final class g_2 {
    public static final int image_preview = R.id.image_preview;
}
