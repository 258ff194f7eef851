package lib.camera.core;

import android.graphics.Bitmap;

import torteza.ra.e.WC_MainActivity;

/**
 * Shows a new thumbnail on the gallery button and keeps it for the next start.
 */
public class PreviewBitmapRunnable implements Runnable {
    public final WC_MainActivity activity;
    public final Bitmap bitmap;

    public PreviewBitmapRunnable(WC_MainActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            activity.galleryButton.setImageBitmap(bitmap);
            activity.saveLibraryThumbnail(bitmap);
        }
    }
}
