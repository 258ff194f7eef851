// Stand-in for the colour picker library's ColorPickerDialogBuilder: the dialog's parts as fields.
package d.c.a.j;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public class c_2 {
    public AlertDialog.Builder a;
    public LinearLayout b;
    public d.c.a.c_2 c;
    public d.c.a.l.c_2 d_4;
    public d.c.a.l.b_2 e;
    public EditText f;
    public LinearLayout g;
    public boolean h = true;
    public boolean i = true;
    public boolean j = false;
    public boolean k = false;
    public int l = 5;
    public Integer[] n = new Integer[5];

    public c_2(Context context) {
        a = new AlertDialog.Builder(context);
        b = new LinearLayout(context);
        b.setOrientation(LinearLayout.VERTICAL);
        c = new d.c.a.c_2(context);
        b.addView(c, new LinearLayout.LayoutParams(-1, -2));
        a.P.mView = b;
    }

    // index of the last colour set, the selected one
    public Integer b(Integer[] colors) {
        int index = 0;
        for (int x = 0; x < colors.length && colors[x] != null; x++) {
            index = x;
        }
        return index;
    }

    public int a(Integer[] colors) {
        return colors[b(colors)];
    }

    public static int a(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
