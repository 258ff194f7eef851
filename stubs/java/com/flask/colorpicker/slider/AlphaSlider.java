// Stand-in for the colour picker library's AlphaSlider: sets the picked colour's alpha.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;

public class AlphaSlider extends AbsCustomSlider {
    public AlphaSlider(Context context) {
        super(context);
    }

    @Override
    protected int colorAt(float v) {
        return (color & 0xFFFFFF) | (Math.round(v * 255) << 24);
    }

    @Override
    protected float valueOf(int c) {
        return Color.alpha(c) / 255f;
    }

    @Override
    protected void apply(float v) {
        picker.setAlphaValue(v);
    }
}
