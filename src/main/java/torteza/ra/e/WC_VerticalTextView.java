/*
 * TextView that lays its text out as if horizontal and draws it turned 90 degrees clockwise.
 */
package torteza.ra.e;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView turned 90 degrees clockwise, reading top to bottom.
 */
public class WC_VerticalTextView extends TextView {

    public WC_VerticalTextView(Context context) {
        super(context);
    }

    public WC_VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped and then swapping the result lays the text out along
        // the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Copies the drawable state so state-dependent colours apply in this custom draw.
        paint.drawableState = getDrawableState();
        canvas.save();
        // Moving to the right edge before the 90-degree turn puts the text's top against that
        // edge, reading downward.
        canvas.translate(getWidth(), 0);
        canvas.rotate(90);
        // Paddings are applied inside the rotated frame.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
