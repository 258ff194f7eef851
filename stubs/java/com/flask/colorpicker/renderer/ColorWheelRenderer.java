// Stand-in for the colour picker library's wheel renderers: draws rings of colour dots.
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ColorWheelRenderer {
    private final boolean flower;

    public ColorWheelRenderer(boolean flower) {
        this.flower = flower;
    }

    // dots in ring number ring (0 is the centre)
    public static int dots(int ring) {
        return ring == 0 ? 1 : ring * 6;
    }

    // ring r has saturation r / (density - 1), dot j hue 360 * j / dots(r); value and alpha as given
    public void draw(Canvas canvas, Paint paint, float cx, float cy, float step, int density, float value, int alpha) {
        float[] hsv = {0, 0, value};
        for (int ring = 0; ring < density; ring++) {
            hsv[1] = density > 1 ? ring / (float) (density - 1) : 0;
            float size = step / 2 * (flower ? 0.5f + 0.5f * hsv[1] : 0.8f);
            int count = dots(ring);
            for (int j = 0; j < count; j++) {
                double angle = 2 * Math.PI * j / count;
                hsv[0] = 360f * j / count;
                paint.setColor(Color.HSVToColor(alpha, hsv));
                canvas.drawCircle(cx + (float) Math.cos(angle) * ring * step,
                        cy + (float) Math.sin(angle) * ring * step, size, paint);
            }
        }
    }
}
