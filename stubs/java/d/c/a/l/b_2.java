// Stand-in for the colour picker library's AlphaSlider: sets the picked colour's alpha.
package d.c.a.l;

import android.content.Context;
import android.graphics.Color;

public class b_2 extends a {
    public b_2(Context context) {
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
