// Stand-in for the colour picker library's ColorPickerView: a wheel of colour dots; a touch picks one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.flask.colorpicker.builder.ColorWheelRendererBuilder;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorChangedListener> listeners = new ArrayList<OnColorChangedListener>();
    private final float[] hsv = {0, 0, 1};
    private int alpha = 255;
    private int color = Color.WHITE;
    private ColorWheelRenderer renderer = ColorWheelRendererBuilder.getRenderer(WHEEL_TYPE.FLOWER);
    private int density = 10;
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private EditText colorEdit;
    private LinearLayout preview;
    private int previewIndex;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setRenderer(ColorWheelRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    public void setInitialColors(Integer[] colors, int selectedIndex) {
        // A null entry throws on unboxing here; the library falls back to white.
        color = colors[selectedIndex];
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        slider.picker = this;
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        slider.picker = this;
    }

    public void setColorEdit(EditText edit) {
        colorEdit = edit;
        // Only shows the box; unlike the library, no text watcher is added, so typed hex never
        // changes the colour.
        edit.setVisibility(VISIBLE);
    }

    public void setColorPreview(LinearLayout preview, Integer selectedIndex) {
        // Only stored; the library also marks the selected preview cell, makes cells clickable and
        // takes a null index as 0.
        this.preview = preview;
        previewIndex = selectedIndex;
    }

    public int getSelectedColor() {
        return color;
    }

    // from the lightness slider, 0..1
    public void setLightness(float lightness) {
        hsv[2] = lightness;
        update();
    }

    // from the alpha slider, 0..1
    public void setAlphaValue(float value) {
        alpha = Math.round(value * 255);
        update();
    }

    private float step() {
        return Math.min(getWidth(), getHeight()) / 2f / (density - 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square from the width alone, ignoring the height spec; the library takes the smaller
        // side.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, step = step();
        paint.setStyle(Paint.Style.FILL);
        renderer.draw(canvas, paint, cx, cy, step, density, hsv[2], alpha);
        // ring around the picked dot
        double angle = Math.toRadians(hsv[0]);
        float dist = hsv[1] * (density - 1) * step;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(step / 8);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) Math.cos(angle) * dist, cy + (float) Math.sin(angle) * dist, step / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // the dot nearest the touch: its ring by distance, its place in the ring by angle
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            // The dot is found by rounding distance to a ring and angle to a slot, not by the
            // library's search for the nearest drawn circle.
            int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / step()));
            int count = ColorWheelRenderer.dots(ring);
            double angle = Math.atan2(dy, dx);
            if (angle < 0) {
                angle += 2 * Math.PI;
            }
            int dot = (int) Math.round(angle * count / (2 * Math.PI)) % count;
            hsv[0] = 360f * dot / count;
            hsv[1] = density > 1 ? ring / (float) (density - 1) : 0;
            update();
        }
        return true;
    }

    private void update() {
        color = Color.HSVToColor(alpha, hsv);
        if (lightnessSlider != null) {
            lightnessSlider.setColor(color);
        }
        if (alphaSlider != null) {
            alphaSlider.setColor(color);
        }
        if (colorEdit != null) {
            colorEdit.setText(Utils.getHexString(color, alphaSlider != null));
        }
        if (preview != null && previewIndex < preview.getChildCount()) {
            ((ImageView) preview.getChildAt(previewIndex).findViewById(R.id.image_preview))
                    .setImageDrawable(new ColorDrawable(color));
        }
        for (OnColorChangedListener listener : listeners) {
            listener.onColorChanged(color);
        }
        invalidate();
    }
}
