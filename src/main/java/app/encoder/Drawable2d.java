package app.encoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shape's vertices and texture coordinates, drawn as a triangle strip.
 */
public class Drawable2d {

    public enum Prefab { RECTANGLE }

    public final FloatBuffer vertices;
    public final FloatBuffer texCoords;

    /**
     * RECTANGLE: a unit square around the origin, texture (0,0) at its lower left.
     */
    public Drawable2d(Prefab shape) {
        vertices = buffer(new float[]{-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});
        texCoords = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }
}
