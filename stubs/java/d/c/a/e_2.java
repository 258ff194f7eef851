// Stand-in for the colour picker library's OnColorChangedListener.
package d.c.a;

public interface e_2 {
    void a(int color);
}
