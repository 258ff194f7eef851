/*
 * Wraps a Surface in an EGL window surface made from an EglCore's display and config, so drawing
 * in that core's context lands in the Surface; makeCurrent binds it for both drawing and reading.
 */
package app.encoder;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a Surface (the video encoder's input).
 */
public class EglEncoderSurface {

    public EglCore eglCore;
    public EGLSurface eglSurface;
    public Surface inputSurface;
    public boolean ownsSurface;

    public EglEncoderSurface(EglCore eglCore, Surface surface, boolean ownsSurface) {
        this.eglCore = eglCore;
        this.inputSurface = surface;
        this.ownsSurface = ownsSurface;
        createWindowSurface(surface);
    }

    public void createWindowSurface(Surface surface) {
        eglSurface = EGL14.eglCreateWindowSurface(eglCore.eglDisplay, eglCore.eglConfig, surface,
                new int[]{EGL14.EGL_NONE}, 0);
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(eglCore.eglDisplay, eglSurface, eglSurface, eglCore.eglContext);
    }

    public void releaseEglSurface() {
        EGL14.eglDestroySurface(eglCore.eglDisplay, eglSurface);
        // Marks the surface as gone, so later use sees EGL_NO_SURFACE.
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
