/*
 * An AsyncTask whose background step builds the picture with createBitmap, which subclasses can
 * override. It writes the picture as a JPEG at quality 95 to the path, calls onSaved, asks the
 * media scanner to index the file and gives the activity an 80x80 centre-cropped thumbnail. The
 * result is the path, or null when the write fails, in which case none of the later steps run.
 */
package app.encoder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import torteza.ra.e.WC_MainActivity;

/**
 * Saves a frame captured while recording: turned by the rotation, written as a JPEG, handed to
 * the media scanner and shown as the gallery thumbnail.
 */
public class ImageSaveTask extends AsyncTask<String, Void, String> {

    protected final Bitmap bitmap;
    protected final String path;
    protected final WC_MainActivity activity;
    protected final int rotation;

    public ImageSaveTask(Bitmap bitmap, String path, WC_MainActivity activity, String overlayPath,
                         int rotation, Date date) {
        this.bitmap = bitmap;
        this.path = path;
        this.activity = activity;
        this.rotation = rotation;
    }

    /**
     * The picture to save.
     */
    protected Bitmap createBitmap() {
        return rotate(bitmap, rotation);
    }

    /**
     * Runs once the file is written.
     */
    protected void onSaved() {
        activity.showCaptureFeedback();
    }

    protected static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        // Rotates around the origin; Bitmap.createBitmap shifts the result to start at 0,0, so for
        // 90 or 270 degrees the width and height swap.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected String doInBackground(String... params) {
        Bitmap picture = createBitmap();
        try (FileOutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        }
        onSaved();
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
        activity.showPreviewBitmap(ThumbnailUtils.extractThumbnail(picture, 80, 80));
        return path;
    }
}
