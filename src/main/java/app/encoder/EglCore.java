/*
 * Sets up EGL for GLES2 rendering. The constructor initializes the default display, picks one
 * RGBA8888 config that supports ES2, and creates a context on it that may share objects with the
 * given context. The display, config and context stay in fields that EglEncoderSurface reads to
 * build window surfaces. release undoes all of this, unbinding the context first.
 */
package app.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

/**
 * An EGL display with one GLES2 context, optionally sharing objects with another context.
 */
public class EglCore {

    public EGLDisplay eglDisplay;
    EGLConfig eglConfig;
    EGLContext eglContext;

    /**
     * @param flags 1 asks for a config that can render into a MediaCodec input surface
     */
    public EglCore(EGLContext shared, int flags) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // When bit 1 of flags is clear, the EGL_NONE in the recordable slot ends the list there,
        // so the trailing 1 and the final EGL_NONE are ignored.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & 1) != 0 ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for one config and keeps the first that EGL ranks as matching.
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0);
        eglConfig = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, shared, contextAttributes, 0);
    }

    public void release() {
        // Unbinds surfaces and context from this thread first, so the context is not held current
        // while it is destroyed.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
    }
}
