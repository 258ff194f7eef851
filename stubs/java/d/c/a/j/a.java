// Stand-in for the colour picker library's ColorPickerClickListener: gets the chosen colour.
package d.c.a.j;

public interface a {
    void a(int color);
}
