/*
 * Holds one shared 4x4 identity matrix as sixteen floats.
 */
package app.encoder;

/**
 * Shared GL constants.
 */
public final class Constants {

    public static final float[] identityMatrix = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };
}
