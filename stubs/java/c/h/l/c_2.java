// Stand-in for AndroidX Core's GestureDetectorCompat: field a feeds touches to a GestureDetector.
package c.h.l;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class c_2 {
    public final b a;

    public c_2(Context context, GestureDetector.OnGestureListener listener) {
        a = new b(new GestureDetector(context, listener));
    }

    public static class b {
        private final GestureDetector detector;

        b(GestureDetector detector) {
            this.detector = detector;
        }

        public boolean a(MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }
}
