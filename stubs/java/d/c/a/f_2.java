// Stand-in for the colour picker library's R.dimen.
package d.c.a;

public final class f_2 {
    public static final int default_slider_height = R.dimen.default_slider_height;
}
