// Stand-in for the colour picker library's helpers: the renderer for a wheel type, a colour as hex text.
package c.u;

public class w {
    public static d.c.a.k.c_2 a(d.c.a.c_2.c_3 type) {
        return new d.c.a.k.c_2(type == d.c.a.c_2.c_3.FLOWER);
    }

    public static String a(int color, boolean withAlpha) {
        return withAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
