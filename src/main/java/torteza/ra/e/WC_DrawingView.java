/*
 * Overlay drawn above the preview: a rule-of-thirds grid when showNineLine is set and the focus
 * square in color when focusShown is set. The setters only store state and none calls invalidate,
 * so a change shows on the next draw.
 */
package torteza.ra.e;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the preview: the 3x3 grid and the tap-to-focus square.
 */
public class WC_DrawingView extends View {
    public static final int GRID_COLOR = 0x99FFFFFF;
    public boolean showNineLine;
    public boolean focusShown;
    public final Rect focusRect = new Rect();
    public int color = 0xEED7D7D7;
    /**
     * One stroked paint serves both the grid and the square; its colour is reset before each is
     * drawn.
     */
    public final Paint paint = new Paint();

    public WC_DrawingView(Context context) {
        this(context, null);
    }

    public WC_DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setShowNineLine(boolean show) {
        showNineLine = show;
    }

    public void showFocusRect(boolean show, Rect rect) {
        focusShown = show;
        // The rectangle's values are copied into focusRect, so rect must be non-null even when
        // hiding the square.
        focusRect.set(rect);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (showNineLine) {
            paint.setColor(GRID_COLOR);
            for (int i = 1; i < 3; i++) {
                // Integer division places the lines; a width of 1080 puts them at 360 and 720.
                canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
                canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
            }
        }
        if (focusShown) {
            paint.setColor(color);
            canvas.drawRect(focusRect, paint);
        }
    }
}
