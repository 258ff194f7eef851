package lib.camera.core;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Big-endian reads of a TrueType font file, for its name table.
 */
public class FontFileReader {
    public RandomAccessFile file;

    public int readInt() throws IOException {
        return file.readInt();
    }

    public int readShort() throws IOException {
        return file.readUnsignedShort();
    }

    public int readUnsignedShort(byte[] data, int offset) {
        return (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
    }

    /** Closes the file last opened, if any. */
    public void close() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            // a file opened only for reading loses nothing here
        }
    }
}
