package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/**
 * Thumbnails of the app's photos and videos.
 */
public class ThumbnailLoader {

    /**
     * A w x h thumbnail, centre-cropped: a video's frame or a photo decoded at a reduced size.
     * Null when the file gives no picture.
     */
    public static Bitmap createThumbnail(String path, int w, int h) {
        try {
            Bitmap picture;
            if (path.toLowerCase().endsWith(".mp4")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    picture = retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth / w, options.outHeight / h));
                options.inJustDecodeBounds = false;
                picture = BitmapFactory.decodeFile(path, options);
            }
            return picture == null ? null : ThumbnailUtils.extractThumbnail(picture, w, h);
        } catch (Exception e) {
            return null;
        }
    }
}
