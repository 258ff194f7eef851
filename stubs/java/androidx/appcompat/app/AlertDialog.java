// Stand-in for AndroidX AppCompat's AlertDialog: only its Builder, building an android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    public static class Builder {
        public AlertController.AlertParams P;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        public Context getContext() {
            return P.mContext;
        }

        /**
         * Returns a framework android.app.AlertDialog, where AppCompat's Builder.create returns
         * its own AlertDialog.
         */
        public android.app.AlertDialog create() {
            return new android.app.AlertDialog.Builder(P.mContext)
                    .setTitle(P.mTitle)
                    .setView(P.mView)
                    .setPositiveButton(P.mPositiveButtonText, P.mPositiveButtonListener)
                    .setNegativeButton(P.mNegativeButtonText, P.mNegativeButtonListener)
                    .create();
        }
    }
}
