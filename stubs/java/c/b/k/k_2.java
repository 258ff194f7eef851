// Stand-in for AndroidX AppCompat's AlertDialog: only its builder (a), building an android.app.AlertDialog.
package c.b.k;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

public class k_2 {
    public static class a {
        public AlertController.b_2 a;

        public a(Context context) {
            a = new AlertController.b_2(context);
        }

        public Context b() {
            return a.a;
        }

        public AlertDialog a() {
            return new AlertDialog.Builder(a.a)
                    .setTitle(a.f)
                    .setView(a.view)
                    .setPositiveButton(a.i, a.k)
                    .setNegativeButton(a.l, a.n)
                    .create();
        }
    }
}
