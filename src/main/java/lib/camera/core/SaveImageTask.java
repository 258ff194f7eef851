/*
 * Decodes a camera JPEG, turns it by the rotation and burns in the same caption the video overlay
 * shows, so a saved photo matches what was recorded. The base ImageSaveTask receives the path,
 * activity, overlay path, rotation and date. This subclass supplies the picture through
 * createBitmap and, in onSaved, adds one to the activity's count of today's photos. The caption's
 * text, size, colour, font and corner are read from the activity and its static settings each time
 * a bitmap is built.
 */
package lib.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Date;

import app.encoder.ImageSaveTask;
import torteza.ra.e.WC_MainActivity;

/**
 * Saves a photo from the camera's JPEG: turned by the rotation, with the overlay text the video
 * gets drawn on it, and counted as one of today's photos.
 */
public class SaveImageTask extends ImageSaveTask {

    /**
     * The compressed camera bytes, kept as they are until createBitmap decodes them.
     */
    private final byte[] jpeg;

    public SaveImageTask(byte[] jpeg, String path, WC_MainActivity activity, String overlayPath,
                         int rotation, Date date) {
        super(null, path, activity, overlayPath, rotation, date);
        this.jpeg = jpeg;
    }

    @Override
    protected void onSaved() {
        // Each saved photo adds exactly one to today's count.
        activity.incrementTodayPhotoCount();
    }

    @Override
    protected Bitmap createBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Asks the decoder for a mutable bitmap so a Canvas can draw on it without a copy.
        options.inMutable = true;
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        Bitmap picture = rotate(decoded, rotation);
        // new Canvas(picture) below needs a mutable bitmap, so an immutable result of the rotation
        // is copied to a mutable ARGB_8888 one.
        if (!picture.isMutable()) {
            picture = picture.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A null or empty caption means the rotated photo is returned with nothing drawn on it.
        String text = WC_MainActivity.cameraSettings.withLocation(WC_MainActivity.customText);
        if (text == null || text.isEmpty()) {
            return picture;
        }

        // sized against the camera image's width as the video encoder sizes its overlay
        float scale = decoded.getWidth() / 1280f;
        // The scale uses the decoded width, taken before rotation. For example, a 2560-wide JPEG
        // gives a scale of 2, so a text size of 40 becomes 80 px.
        int size = (int) (activity.getTextSize() * scale);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        // Masking with 0x00ffffff drops the chosen colour's own alpha, and the shared alpha mask
        // is then ORed in; & binds tighter than |.
        paint.setColor(activity.getTextColorValue() & 0x00ffffff | WC_MainActivity.textAlphaMask);
        // The shadow's blur and offset grow with the same scale as the text.
        paint.setShadowLayer(2 * scale, scale, scale, WC_MainActivity.textShadowColor);
        String font = activity.getTextFont();
        // An empty name or "Default font" keeps the paint's default typeface, and so does a null
        // result from createFromFile.
        if (!font.isEmpty() && !font.equalsIgnoreCase("Default font")) {
            Typeface typeface = Typeface.createFromFile(font);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }

        String[] lines = text.split("\n");
        Rect[] bounds = new Rect[lines.length];
        // The space between lines is a quarter of the text size, for example 20 px at size 80.
        int gap = size / 4;
        int blockWidth = 0;
        int blockHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            bounds[i] = new Rect();
            paint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            blockWidth = Math.max(blockWidth, bounds[i].width());
            blockHeight += bounds[i].height() + (i > 0 ? gap : 0);
        }
        // the background box has a quarter of the text size around the text
        int pad = size / 4;
        int boxWidth = blockWidth + 2 * pad;
        int boxHeight = blockHeight + 2 * pad;
        int position = activity.getTextPosition();
        // Column 0 is the right edge, 1 the centre and 2 the left edge. Positions below 3 sit at
        // the bottom and all others at the top, so position 4 is centred at the top.
        int column = position % 3;
        int left = column == 0 ? picture.getWidth() - boxWidth
                : column == 1 ? (picture.getWidth() - boxWidth) / 2 : 0;
        int top = position < 3 ? picture.getHeight() - boxHeight : 0;

        // Draws straight into the returned bitmap, which is why it had to be mutable.
        Canvas canvas = new Canvas(picture);
        Paint background = new Paint();
        background.setColor(WC_MainActivity.backgroundColor);
        canvas.drawRect(left, top, left + boxWidth, top + boxHeight, background);
        // from the bottom line up, each line right, centre or left aligned in the block
        float y = top + boxHeight - pad;
        for (int i = lines.length - 1; i >= 0; i--) {
            int x = left + pad;
            if (column == 0) {
                x += blockWidth - bounds[i].width();
            } else if (column == 1) {
                x += (blockWidth - bounds[i].width()) / 2;
            }
            canvas.drawText(lines[i], x, y, paint);
            // Steps up by the same height plus gap that was summed into blockHeight.
            y -= bounds[i].height() + gap;
        }
        return picture;
    }
}
