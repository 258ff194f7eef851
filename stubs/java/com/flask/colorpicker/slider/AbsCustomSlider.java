// Stand-in for the colour picker library's slider base: a colour bar with a handle; a touch sets its value.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

/**
 * Has only a Context constructor, so unlike the library's sliders it cannot be inflated from
 * layout XML, which needs a constructor taking a Context and an AttributeSet.
 */
public abstract class AbsCustomSlider extends View {
    public ColorPickerView picker;
    protected int color;
    protected float value;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbsCustomSlider(Context context) {
        super(context);
    }

    // the bar's colour at v (0..1)
    protected abstract int colorAt(float v);

    // the slider's value for colour c
    protected abstract float valueOf(int c);

    // hands the value to the picker
    protected abstract void apply(float v);

    public void setColor(int color) {
        this.color = color;
        value = valueOf(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 3, w = getWidth() - 2 * r;
        paint.setShader(new LinearGradient(r, 0, r + w, 0, colorAt(0), colorAt(1), Shader.TileMode.CLAMP));
        canvas.drawRect(r, h / 2 - r / 2, r + w, h / 2 + r / 2, paint);
        paint.setShader(null);
        paint.setColor(colorAt(value));
        canvas.drawCircle(r + value * w, h / 2, r, paint);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(r + value * w, h / 2, r, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float r = getHeight() / 3f;
            value = Math.max(0, Math.min(1, (event.getX() - r) / (getWidth() - 2 * r)));
            invalidate();
            if (picker != null) {
                apply(value);
            }
        }
        return true;
    }
}
