/*
 * Turns sizes and margins designed for a 1080-pixel-wide screen into pixels for the real display.
 * The constructor reads the display width once, and scaled and both scaleView methods apply that
 * ratio.
 */
package lib.camera.core;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes and margins given for a 1080-pixel-wide screen, scaled to the real display width.
 */
public class ViewScaler {
    public final float scale;

    public ViewScaler(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // A 720-pixel-wide display gives 0.667, so scaled(900) is 600.
        scale = size.x / 1080f;
    }

    public int scaled(int value) {
        return Math.round(value * scale);
    }

    public void scaleView(View view, int w, int h) {
        // The view must already carry layout parameters, or params is null here.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = scaled(w);
        params.height = scaled(h);
        view.setLayoutParams(params);
    }

    public void scaleView(View view, int w, int h, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margins are set only when the parameters support them; other views get only width and
        // height.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(scaled(left), scaled(top), scaled(right), scaled(bottom));
        }
        scaleView(view, w, h);
    }
}
