// Stand-in for AndroidX AppCompat's AlertController: only its alert params (b_2).
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertController {
    public static class b_2 {
        public Context a;
        public CharSequence f;
        public CharSequence i;
        public DialogInterface.OnClickListener k;
        public CharSequence l;
        public DialogInterface.OnClickListener n;
        public View view;

        public b_2(Context context) {
            a = context;
        }
    }
}
