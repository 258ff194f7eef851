/*
 * Compiles and links a program that draws a textured shape, choosing at construction between a
 * sampler2D and a samplerExternalOES fragment shader. The vertex shader places vertices through
 * uMVPMatrix and transforms texture coordinates through uTexMatrix. Uniform and attribute
 * locations are looked up once and reused by draw, which binds the texture on unit 0, points the
 * attributes at the shape's buffers and clears its bindings afterwards. createTexture makes
 * textures of the same target. Every GL call here needs a current GLES2 context on the calling
 * thread.
 */
package app.encoder;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * A GLES2 program that draws a textured quad, sampling either a 2D texture or an external
 * (camera) texture.
 */
public class GlTexture {

    public enum Target { TEXTURE_2D, TEXTURE_EXT }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    public int width;
    public int height;
    private final int textureTarget;
    private int program;
    private final int mvpLocation;
    private final int texMatrixLocation;
    private final int positionLocation;
    private final int texCoordLocation;

    public GlTexture(Target target) {
        // External textures, such as those a SurfaceTexture fills, need their own target and
        // sampler type.
        boolean external = target == Target.TEXTURE_EXT;
        textureTarget = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // The extension directive must come before any other source line, so it is prepended only
        // for the external variant.
        String fragmentShader = (external ? "#extension GL_OES_EGL_image_external : require\n" : "") +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform " + (external ? "samplerExternalOES" : "sampler2D") + " sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // the linked program keeps them alive until it is deleted
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // Looked up after linking; GL returns -1 for a name that is absent or unused in the linked
        // program.
        mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    /**
     * Creates, sources and compiles one shader and returns its name for attaching.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Creates a texture object of this program's kind, e.g. the one a SurfaceTexture fills.
     */
    public int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(textureTarget, ids[0]);
        // Linear filtering for both minification and magnification, and clamping on both axes.
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /**
     * Records the size of the texture this program draws.
     */
    public void allocate(int w, int h) {
        // Only stores the size; no texture storage is allocated here.
        width = w;
        height = h;
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        // Leaves -1 in place of the deleted program name.
        program = -1;
    }

    /**
     * Draws the shape with the texture, placed by mvp and sampled through texMatrix.
     */
    public void draw(float[] mvp, Drawable2d shape, int texture, float[] texMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex with a stride of 8 bytes, matching the tightly packed x,y pairs in
        // Drawable2d's buffers.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, shape.vertices);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, shape.texCoords);
        // Four vertices as a strip make the two triangles of the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unbinds texture and program, so GL code that runs later starts with nothing bound.
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }
}
