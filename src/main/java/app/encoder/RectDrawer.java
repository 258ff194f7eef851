package app.encoder;

import android.opengl.Matrix;

/**
 * Draws a texture on a rectangle that is scaled, turned and moved in clip space.
 */
public class RectDrawer {

    private final Drawable2d drawable;
    private final float[] mvp = new float[16];
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float angle;
    private float translateX;
    private float translateY;
    private int texture;

    public RectDrawer(Drawable2d drawable) {
        this.drawable = drawable;
    }

    /**
     * Width and height in clip units (2 spans the frame).
     */
    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    /**
     * Degrees, counter-clockwise.
     */
    public void setRotation(float degrees) {
        angle = degrees;
    }

    /**
     * Each component is 0 (centred on that axis) or plus/minus half the turned rectangle's
     * extent on that axis: its sign names the frame edge the rectangle touches.
     */
    public void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    public void draw(GlTexture program, float[] texMatrix) {
        Matrix.setIdentityM(mvp, 0);
        // moved from the edge inwards by its half extent, so it touches the edge
        Matrix.translateM(mvp, 0, Math.signum(translateX) - translateX, Math.signum(translateY) - translateY, 0f);
        Matrix.rotateM(mvp, 0, angle, 0f, 0f, 1f);
        // y is mirrored: bitmap rows are uploaded top row first, at texture t = 0
        Matrix.scaleM(mvp, 0, scaleX, -scaleY, 1f);
        program.draw(mvp, drawable, texture, texMatrix);
    }
}
