// Stand-in for the colour picker library's R.layout.
package d.c.a;

public final class h_2 {
    public static final int picker_edit = R.layout.picker_edit;
    public static final int color_preview = R.layout.color_preview;
    public static final int color_selector = R.layout.color_selector;
}
