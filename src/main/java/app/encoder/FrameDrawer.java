package app.encoder;

import android.opengl.Matrix;

/**
 * Draws a texture over the whole viewport.
 */
public class FrameDrawer {

    private GlTexture program;
    private final Drawable2d rectangle = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
    private final float[] mvp = new float[16];

    public FrameDrawer(GlTexture program) {
        this.program = program;
        // the unit square stretched to the -1..1 clip space
        Matrix.setIdentityM(mvp, 0);
        Matrix.scaleM(mvp, 0, 2f, 2f, 1f);
    }

    /**
     * Creates a texture of the program's kind.
     */
    public int createTexture() {
        return program.createTexture();
    }

    public void drawFrame(int texture, float[] transform) {
        program.draw(mvp, rectangle, texture, transform);
    }

    /**
     * Drops the program; it is deleted too when the EGL context it lives in is still current.
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }
}
