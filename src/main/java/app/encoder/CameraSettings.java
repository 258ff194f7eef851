package app.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.thumbnail.ThumbnailLoader;
import torteza.ra.e.WC_MainActivity;

/**
 * This is a Runnable whose run() hosts the encoder thread's Looper. All GL and encoder work
 * reaches that thread as EncoderHandler messages.
 */
public class CameraSettings implements Runnable {

    /**
     * Encoder configuration.
     * <p>
     * Object is immutable, which means we can safely pass it between threads without
     * explicit synchronization (and don't need to worry about it getting tweaked out from
     * under us).
     */
    public static class EncoderConfig {
        public final File outputFile;
        public final int width;
        public final int height;
        public final int bitRate;
        public final int orientation;
        public final EGLContext eglContext;
        public final boolean recordAudio;

        public EncoderConfig(File outputFile, int width, int height, int bitRate,
                             int orientation, EGLContext sharedEglContext, boolean recordAudio) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.orientation = orientation;
            this.eglContext = sharedEglContext;
            this.recordAudio = recordAudio;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + width + "x" + height + " @" + bitRate +
                    " to '" + outputFile.toString() + "' ctxt=" + eglContext;
        }
    }

    // ----- accessed exclusively by the encoder thread -----
    public EglCore mEglCore;
    public FrameDrawer mFullScreen;

    public int mVideoWidth;
    public int mVideoHeight;
    public int orientation;

    // ----- accessed by multiple threads -----
    public volatile EncoderHandler mHandler;

    /**
     * The fence guards mReady and mRunning. mHandler is set under it and is also volatile.
     */
    public Object mReadyFence = new Object();      // guards ready/running
    public boolean mReady;
    public boolean mRunning;

    public Context m_context;
    public Paint textPaint;
    public WC_MainActivity activity;
    public String outputPath;

    /**
     * Tells the video recorder to start recording.  (Call from a thread other than the encoder's.)
     * <p>
     * Creates a new thread, which will create an encoder using the provided configuration.
     * <p>
     * Returns after the recorder thread has started and is ready to accept Messages.  The
     * encoder may not yet be fully configured.
     */
    public void startRecording(EncoderConfig config) {
        synchronized (mReadyFence) {
            // A second call while running is ignored and its config is dropped. mRunning only
            // returns to false once the looper ends (MSG_QUIT, or an encoder that failed to start).
            if (mRunning) {
                return;
            }
            mRunning = true;
            new Thread(this, "WC_TextureMovieEncoder").start();
            // This loops to cope with spurious wakeups, and an interrupt just resumes waiting. The
            // fence stays held through sendMessage, so mHandler is set at that point.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
            // The config becomes the first message on the new thread's queue.
            mHandler.sendMessage(mHandler.obtainMessage(EncoderHandler.MSG_START_RECORDING, config));
        }
    }

    public void release(){
    }
    /**
     * Returns true if recording has been initiated.  (Call from a thread other than the encoder's.)
     */
    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    @Override
    public void run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        // This runs once the looper has stopped. Resetting the flags lets a later
        // startRecording launch a new thread.
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    /**
     * Handles encoder state change requests.
     * The handler is created on the encoder thread.
     */
    public static class EncoderHandler extends Handler {
        static final int MSG_START_RECORDING = 0;
        static final int MSG_END_RECORDING = 1;
        static final int MSG_DRAW_FRAME = 2;
        static final int MSG_SET_TEXTURE_ID = 3;
        static final int MSG_UPDATE_SHARED_CONTEXT = 4;
        static final int MSG_QUIT = 5;

        // ----- accessed exclusively by encoder thread -----
        public WeakReference<CameraSettings> mWeakEncoder;

        public EncoderHandler(CameraSettings encoder) {
            mWeakEncoder = new WeakReference<CameraSettings>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            // The handler holds the encoder weakly. Once the encoder is collected, messages are
            // dropped.
            CameraSettings encoder = mWeakEncoder.get();
            if (encoder == null) {
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    break;
                case MSG_END_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_DRAW_FRAME:
                    encoder.handleFrameAvailable((float[]) obj,
                            (long) inputMessage.arg1 << 32 | (long) inputMessage.arg2 & 0xffffffffL);
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture(inputMessage.arg1);
                    break;
                default:
                    // An unknown message code throws on the encoder thread and ends its looper.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * Starts recording.
     */
    private void handleStartRecording(EncoderConfig config) {
        try {
            mVideoWidth = config.width;
            mVideoHeight = config.height;
            orientation  = config.orientation;
            mEncoderCore = new VideoEncoder(config.width, config.height, config.bitRate,
                    config.outputFile,config.orientation, config.recordAudio);

            // flag 1: recordable context
            mEglCore = new EglCore(config.eglContext, 1);

            mInputWindowSurface = new EglEncoderSurface(mEglCore, mEncoderCore.inputSurface, true);

            mInputWindowSurface.makeCurrent();
            mFullScreen = new FrameDrawer(new GlTexture(GlTexture.Target.TEXTURE_EXT));
        } catch (IOException ioe) {
            // Without an encoder there is nothing to record: the looper quits, run() resets the
            // flags so a later start gets a new thread, and the screen stops the recording.
            Looper.myLooper().quit();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.clickToggleRecording(null);
                }
            });
            activity.showBitmap(null);
            return;
        }
        // outputPath is only set once the encoder exists.
        outputPath  = config.outputFile.toString();
    }

    /**
     * Handles notification of an available frame.
     * <p>
     * The texture is rendered onto the encoder's input surface, along with the text overlay.
     * <p>
     * @param transform The texture transform, from SurfaceTexture.
     * @param timestampNanos The frame's timestamp, from SurfaceTexture.
     */
    private void handleFrameAvailable(float[] transform, long timestampNanos) {
        mEncoderCore.drain(false);

        try {
            // A failed camera-frame draw is swallowed. The overlay is still drawn and the frame is
            // still presented.
            mFullScreen.drawFrame(FBOTexture, transform);
        }catch (Exception ex) {
            // ignored
        }

        // -------------------------------------------------------------------------
        // The text bitmap is rebuilt only when the text or one of its attributes has changed
        float textsize = this.textSize;
        String fontpath = this.fontPath;
        int color = this.textColor;
        int alignment = this.alignment;
        String text =  WC_MainActivity.customText;
        if (text == null || text.isEmpty()) {
            text = "";
        }
        text = withLocation(text);

        // The rebuild also runs when rectDrawer is null. The context update and stop handlers null
        // it, so the text texture is recreated on the next frame in the new context.
        if (!text.equals(lastText) ||
                rectDrawer == null  ||
                (int) lastTextSize != (int) textsize ||
                !lastFontPath.equalsIgnoreCase(fontpath) ||
                lastColor != color ||
                lastAlignment != alignment ||
                textAlphaMask != WC_MainActivity.textAlphaMask ||
                backgroundColor != WC_MainActivity.backgroundColor) {

            lastText = text;

            // The Paint is created once and later changes are applied field by field below. On the
            // first pass lastTextSize is 0, so the size block also runs.
            if (textPaint == null) {
                // set up the paint brush
                textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setARGB(255, 255, 255, 255);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setShadowLayer(2, 1, 1, WC_MainActivity.textShadowColor);
                // set initial values
                textPaint.setTextSize(textsize);
                // An empty path or "Default font" selects the default typeface. If createFromFile
                // returns null, the previous typeface stays.
                if (!fontpath.isEmpty()&& !fontpath.equalsIgnoreCase("Default font")) {
                     Typeface t = Typeface.createFromFile(fontpath);
                    if (t != null) {
                        textPaint.setTypeface(t);
                    }
                } else {
                    textPaint.setTypeface(null);
                }
                // & binds tighter than |, so this keeps the RGB of color and takes alpha from
                // textAlphaMask. For example, 0xFF3366CC with mask 0x80000000 gives 0x803366CC.
                textPaint.setColor(color & 0x00ffffff | textAlphaMask);
                textPaint.setShadowLayer(2, 1, 1, WC_MainActivity.textShadowColor);
            }

            // Sizes are compared as ints, so a change from 40.2 to 40.7 does not trigger a
            // rebuild.
            if ((int) lastTextSize != (int) textsize) {
                textPaint.setTextSize(textsize);
                lastTextSize = textsize;
            }

            if (!lastFontPath.equalsIgnoreCase(fontpath)) {
                if (!fontpath.isEmpty() && !fontpath.equalsIgnoreCase("Default font")) {
                    Typeface t = Typeface.createFromFile(fontpath);
                    if (t != null) {
                        textPaint.setTypeface(t);
                    }
                } else {
                    textPaint.setTypeface(null);
                }
                lastFontPath = fontpath;
            }

            if (lastColor != color) {
                textPaint.setColor(color & 0x00ffffff | textAlphaMask);
                textPaint.setShadowLayer(2, 1, 1, WC_MainActivity.textShadowColor);
                lastColor = color;
            }

            if (textAlphaMask != WC_MainActivity.textAlphaMask) {
                textAlphaMask = WC_MainActivity.textAlphaMask;
                // also change color
                textPaint.setColor(color & 0x00ffffff | textAlphaMask);
                textPaint.setShadowLayer(2, 1, 1, WC_MainActivity.textShadowColor);
            }

            if (backgroundColor != WC_MainActivity.backgroundColor) {
                backgroundColor = WC_MainActivity.backgroundColor;
            }

            // get the text size scaled to the video width
            int scaledTextSize = (int)(mVideoWidth * textsize / 1280.0F);
            // convert the string text to multiline in case it contains '\n' chars within
            textBounds = new Rect();
            String[] lines = text.split("\n");

            // build array for reverse order drawing
            List<String> linesList = new ArrayList<>();
            // Inserting at index 0 reverses the lines. Drawing then starts from the bottom
            // baseline and moves up. String.split drops trailing empty lines, and empty text
            // yields a single "" line.
            for(String s : lines){
                linesList.add(0,s);
            }
            String [] linesReversedOrder = new String[linesList.size()];
            linesList.toArray(linesReversedOrder);

            // The gap is a quarter of the scaled size, so 22 gives 5.
            int gap = scaledTextSize/4;
            int maxLineWidth = 0;
            int textHeight = 0;
            for (int i = 0; i < linesReversedOrder.length; ++i) {
                Rect bounds = new Rect();

                textPaint.getTextBounds(linesReversedOrder[i], 0, linesReversedOrder[i].length(), bounds);
                maxLineWidth = Math.max(maxLineWidth, bounds.width());
                textHeight += bounds.height();
                if (i > 0) {
                    textHeight += gap;
                }
            }

            textBounds.left = 0;
            textBounds.top = 0;
            textBounds.right = maxLineWidth;
            textBounds.bottom = textHeight;

            // we need to reallocate memory as required, only
            if (textBitmap == null || ((textBitmap.getWidth() < textBounds.width() + scaledTextSize / 2) ||
                    (textBitmap.getHeight() < textBounds.height() + scaledTextSize / 2) ||
                    (textBitmap.getWidth() > textBounds.width() + 3 * (scaledTextSize / 2)) ||
                    (textBitmap.getHeight() > textBounds.height() + 3 * (scaledTextSize / 2)))) {
                // a new bitmap is needed
                textBitmap = Bitmap.createBitmap(textBounds.width() + scaledTextSize / 2, textBounds.height() + scaledTextSize / 2, Bitmap.Config.ARGB_8888);
                textCanvas = new Canvas(textBitmap);
            }
            // even if not needed - we must empty the bitmap before using it
            textBitmap.eraseColor(WC_MainActivity.backgroundColor);


            float x = (textBitmap.getWidth() - textBounds.width()) / 2;
            // y is the baseline of the bottom line, sitting half the vertical padding above the
            // bitmap's lower edge. x centres the text block horizontally.
            float y = textBitmap.getHeight() - (textBitmap.getHeight() - textBounds.height()) / 2;

            for (int i = 0; i < linesReversedOrder.length; ++i) {
                Rect bounds = new Rect();
                textPaint.getTextBounds(linesReversedOrder[i], 0, linesReversedOrder[i].length(), bounds);
                float xx = x;
                // Alignment values 0/3 are right, 1/4 centre and 2/5 left. Values 0-2 and 3-5
                // differ only in the placement chosen below. Any other value draws left-aligned.
                switch (alignment) {
                    case 0:
                    case 3:
                        xx += textBounds.width() - bounds.width(); // right alignment
                        break;
                    case 1:
                    case 4:
                        xx += (textBounds.width() - bounds.width()) / 2; // centre alignment
                        break;
                    case 2:
                    case 5:
                        break; // left alignment
                }
                textCanvas.drawText(linesReversedOrder[i], xx, y, textPaint);
                // Moving up by this line's height plus the gap mirrors the textHeight sum above,
                // where the gap is added only between lines.
                y -= bounds.height() + gap;
            }
            lastAlignment = alignment;

            // A texture id is generated once per context and then reused on every rebuild. The
            // context update and stop handlers reset it to -1.
            if (textureId < 0) {
                final int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                textureId = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // clamping
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textBitmap, 0);

            // set up the text texture and its drawer
            if (rectDrawer == null) {
                textTexture = new GlTexture(GlTexture.Target.TEXTURE_2D);
                rectDrawer = new RectDrawer(new Drawable2d(Drawable2d.Prefab.RECTANGLE));
            }

            // allocate memory for the text texture
            textTexture.allocate(textBitmap.getWidth(), textBitmap.getHeight());
            // After upload, textBounds takes the padded bitmap size. The placement below, which
            // runs on every frame, uses that size until the next rebuild.
            textBounds.right = textBitmap.getWidth();
            textBounds.bottom = textBitmap.getHeight();
        }
        // -------------------------------------------------------------------------
        // text position and rotation
        int targetScreenHeight = 1280;
        // text was made non-null above, so this check only skips empty text. The camera frame is
        // still presented without an overlay in that case.
        if (text!= null && !text.isEmpty()) {
            // This is the overlay layout height for a 1280-wide reference. Both 1280x720 and
            // 1920x1080 give 720. Integer division truncates.
            int targetScreenWidth = mVideoHeight * targetScreenHeight / mVideoWidth;
            float tx = 0;
            float ty = 0;
            int phi = 0;
            // positions 0-2 and 3-5 are right, centre and left aligned respectively
            switch (orientation) {
                case 270:
                    // The factor 2 maps pixels onto the 2-unit clip-space span. For example, a
                    // 200-pixel-wide bitmap against 720 gives a scale of about 0.556.
                    rectDrawer.setScale(2f * textBitmap.getWidth() / targetScreenWidth, 2f * textBitmap.getHeight() / targetScreenHeight);
                    phi = 270;
                    // A position value outside 0-5 leaves tx and ty at 0, which places the overlay
                    // at the centre.
                    switch (alignment) {
                        case 0:
                            tx = -1f * textBounds.height() / targetScreenHeight;
                            ty = -1f * textBounds.width() / targetScreenWidth;
                            break;

                        case 1:
                            tx = -1f * textBounds.height() / targetScreenHeight;
                            ty = 0f;
                            break;

                        case 2:
                            tx = -1f * textBounds.height() / targetScreenHeight;
                            ty = 1f * textBounds.width() / targetScreenWidth;
                            break;

                        case 3:
                            tx = 1f * textBounds.height() / targetScreenHeight;
                            ty = -1f * textBounds.width() / targetScreenWidth;
                            break;

                        case 4:
                            tx = 1f * textBounds.height() / targetScreenHeight;
                            ty = 0f;
                            break;


                        case 5:
                            tx = 1f * textBounds.height() / targetScreenHeight;
                            ty = 1f * textBounds.width() / targetScreenWidth;
                            break;
                    }
                    break;

                case 180:
                    rectDrawer.setScale(2f * textBitmap.getWidth() / targetScreenHeight, 2f * textBitmap.getHeight() / targetScreenWidth);
                    phi = 180;
                    switch (alignment) {
                        case 0:
                            tx = -1f * textBounds.width() / targetScreenHeight;
                            ty = 1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 1:
                            tx = 0f;
                            ty = 1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 2:
                            tx = 1f * textBounds.width() / targetScreenHeight;
                            ty = 1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 3:
                            tx = -1f * textBounds.width() / targetScreenHeight;
                            ty = -1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 4:
                            tx = 0f;
                            ty = -1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 5:
                            tx = 1f * textBounds.width() / targetScreenHeight;
                            ty = -1f * textBounds.height() / targetScreenWidth;
                            break;
                    }
                    break;

                case 90:
                    rectDrawer.setScale(2f * textBitmap.getWidth() / targetScreenWidth, 2f * textBitmap.getHeight() / targetScreenHeight);
                    phi = 90;
                    switch (alignment) {
                        case 0:
                            tx = 1f * textBounds.height() / targetScreenHeight;
                            ty = 1f * textBounds.width() / targetScreenWidth;
                            break;

                        case 1:
                            tx = 1f * textBounds.height() / targetScreenHeight;
                            ty = 0f;
                            break;

                        case 2:
                            tx = 1f * textBounds.height() / targetScreenHeight;
                            ty = -1f * textBounds.width() / targetScreenWidth;
                            break;

                        case 3:
                            tx = -1f * textBounds.height() / targetScreenHeight;
                            ty = 1f * textBounds.width() / targetScreenWidth;
                            break;

                        case 4:
                            tx = -1f * textBounds.height() / targetScreenHeight;
                            ty = 0f;
                            break;

                        case 5:
                            tx = -1f * textBounds.height() / targetScreenHeight;
                            ty = -1f * textBounds.width() / targetScreenWidth;
                            break;
                    }
                    break;

                case 0:
                    rectDrawer.setScale(2f * textBitmap.getWidth() / targetScreenHeight, 2f * textBitmap.getHeight() / targetScreenWidth);
                    phi = 0;
                    switch (alignment) {
                        case 0:
                            tx = 1f * textBounds.width() / targetScreenHeight;
                            ty = -1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 1:
                            tx = 0f;
                            ty = -1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 2:
                            tx = -1f * textBounds.width() / targetScreenHeight;
                            ty = -1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 3:
                            tx = 1f * textBounds.width() / targetScreenHeight;
                            ty = 1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 4:
                            tx = 0f;
                            ty = 1f * textBounds.height() / targetScreenWidth;
                            break;

                        case 5:
                            tx = -1f * textBounds.width() / targetScreenHeight;
                            ty = 1f * textBounds.height() / targetScreenWidth;
                            break;
                    }
                    break;

            }

            rectDrawer.setRotation(phi);
            rectDrawer.setTranslation(tx, ty);
            rectDrawer.setTexture(textureId);

            // draw the translucent text overlay
            GLES20.glEnable(GLES20.GL_BLEND);
            // This is standard alpha blending for the translucent overlay. It is switched off
            // again so the next frame's full-screen draw is not blended.
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            rectDrawer.draw(textTexture, Constants.identityMatrix);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        EGLSurface eglSurface = mInputWindowSurface.eglSurface;
        // The frame is read back before the swap, while the drawn buffer is still defined.
        if (WC_MainActivity.captureWhileRecording){
            try{
                Bitmap bmp = readFrameBitmap(0, 0, mVideoWidth, mVideoHeight);
                int deviceOrientation = activity.getCurrentOrientation();
                int bitmapOrientation = 0;
                // This maps the value from getCurrentOrientation to the rotation handed to
                // ImageSaveTask. Any value other than 0-3 gives 0.
                switch (deviceOrientation) {
                    case 0: bitmapOrientation = 270; break;
                    case 2: bitmapOrientation = 90;
                        break;
                    case 1: bitmapOrientation = 0;
                        break;
                    case 3: bitmapOrientation = 180;
                        break;
                }
                // save the image in the photo directory
                SimpleDateFormat photoCaptured = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date timestamp = new Date();
                String exportPath = WC_MainActivity.photoDirectory + "/TimePhoto_" + photoCaptured.format(timestamp)+".jpg";
                String overlayPath = "";
                ImageSaveTask task = new ImageSaveTask(bmp, exportPath, activity, overlayPath, bitmapOrientation, timestamp);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (Exception ex){
                // ignored
            }
            finally {
                // The flag is cleared even when the capture fails, so each request produces at
                // most one capture attempt.
                WC_MainActivity.captureWhileRecording = false;
            }
        }
        // The presentation time must be set before the swap so the encoder stamps this frame with
        // the camera timestamp.
        EGLExt.eglPresentationTimeANDROID(mInputWindowSurface.eglCore.eglDisplay, eglSurface, timestampNanos);
        EGL14.eglSwapBuffers(mInputWindowSurface.eglCore.eglDisplay, mInputWindowSurface.eglSurface);
    }

    /**
     * Tears down the EGL surface and context we've been using to feed the MediaCodec input
     * surface, and replaces it with a new one that shares with the new context.
     */
    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        // Release the EGLSurface and EGLContext.
        mInputWindowSurface.releaseEglSurface();
        mFullScreen.release(false);
        // The text texture and drawer belong to the old context, so they are freed while it is
        // still current. Resetting textureId to -1 makes the next rebuild generate a fresh id.
        if (textureId > 0) {
            final int[] ids = new int[1];
            ids[0] = textureId;
            GLES20.glDeleteTextures(1, ids, 0);
            textureId = -1;
        }

        if (textTexture != null){
            textTexture.release();
            textTexture = null;
        }
        rectDrawer = null;
        mEglCore.release();

        // Create a new EGLContext and recreate the window surface.
        mEglCore = new EglCore(newSharedContext, 1);
        Surface surface = mInputWindowSurface.inputSurface;
        if (surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        mInputWindowSurface.eglCore = mEglCore;
        mInputWindowSurface.createWindowSurface(surface);
        mInputWindowSurface.makeCurrent();

        // Create new programs and such for the new context.
        mFullScreen = new FrameDrawer(new GlTexture(GlTexture.Target.TEXTURE_EXT));
    }

    /**
     * Handles a request to stop encoding.
     */
    private void handleStopRecording() {
        // The final drain runs before release. Release failures are swallowed so the EGL and GL
        // teardown below still happens. The looper keeps running, so isRecording stays true until
        // MSG_QUIT.
        mEncoderCore.drain(true);
        try {
            mEncoderCore.release();
        }
        catch (Exception ex){
            // ignored
        }

        if (mInputWindowSurface !=null){
            mInputWindowSurface.releaseEglSurface();

            if (mInputWindowSurface.inputSurface !=null){
                // The input Surface is released only if the window surface owns it, but the
                // reference is cleared either way.
                if (mInputWindowSurface.ownsSurface) {
                    mInputWindowSurface.inputSurface.release();
                }
                mInputWindowSurface.inputSurface = null;
            }
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (textureId > 0) {
            final int[] ids = new int[1];
            ids[0] = textureId;
            GLES20.glDeleteTextures(1, ids, 0);
            textureId = -1;
        }

        if (textTexture != null){
            textTexture.release();
            textTexture = null;
        }
        rectDrawer = null;
        if (mEglCore != null){
            mEglCore.release();
            mEglCore = null;
        }

        // let the media scanner pick up the new movie
        MediaScannerConnection.scanFile(m_context, new String[] {
                        outputPath },null,
                new ScanCompletedListener());

        activity.showBitmap(ThumbnailLoader.createThumbnail(outputPath, 80, 80));
    }

    public class ScanCompletedListener
            implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(
                String path,
                Uri uri) {
        }
    }

    // text overlay state used by this thread's drawing methods
    public Bitmap textBitmap =  null;
    public Canvas textCanvas =  null;
    public Rect textBounds;
    public int backgroundColor = 0;
    public int lastColor = 0xffffffff;
    public String lastFontPath = "";
    public int lastAlignment = 0;
    public float lastTextSize = 0;
    public int textAlphaMask = 0xff000000;
    public GlTexture textTexture = null;
    public int textColor = 0xffffffff;
    public String fontPath = "";
    public String textLocation = "";
    public String text = "";
    public int alignment = 0;
    public float textSize = 40;
    public RectDrawer rectDrawer = null;
    public String lastText="";
    public int textureId = -1;

    // ----- accessed exclusively by encoder thread -----
    public EglEncoderSurface mInputWindowSurface;
    public VideoEncoder mEncoderCore;
    public int FBOTexture;

    public void setFrameTexture(int texture) {
        synchronized (mReadyFence) {
            // Before the encoder thread is ready, the texture id is discarded rather than queued.
            if (!mReady) {
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(EncoderHandler.MSG_SET_TEXTURE_ID,
                    texture, 0, null));

        }
    }

    /**
     * The overlay's lines for a text: the location, when there is one, comes first.
     */
    public String withLocation(String text) {
        if (textLocation != null && !textLocation.isEmpty()) {
            return textLocation + "\n" + text;
        }
        return text;
    }

    /**
     * Tells the encoder thread that a new frame is available on the SurfaceTexture.
     */
    public void frameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            float[] transform = new float[16];
            surfaceTexture.getTransformMatrix(transform);
            long timestamp = surfaceTexture.getTimestamp();
            mHandler.sendMessage(mHandler.obtainMessage(EncoderHandler.MSG_DRAW_FRAME,
                    (int) (timestamp >> 32), (int) timestamp, transform));
        }
    }

    /**
     * Tells the encoder thread to stop recording and to quit once it has.
     */
    public void stopRecording() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(EncoderHandler.MSG_END_RECORDING));
            mHandler.sendMessage(mHandler.obtainMessage(EncoderHandler.MSG_QUIT));
        }
    }

    /**
     * Tells the encoder thread that the EGL context it shares has changed.
     */
    public void updateSharedContext(EGLContext sharedContext) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(EncoderHandler.MSG_UPDATE_SHARED_CONTEXT, sharedContext));
        }
    }

    private void handleSetTexture(int texture) {
        this.FBOTexture = texture;
    }

    /**
     * This allocates two int arrays of w*h each, about 3.7 MB apiece for 1280x720. It returns null
     * if glReadPixels raises GLException.
     */
    public final Bitmap readFrameBitmap(int x, int y, int w, int h) throws OutOfMemoryError {
        // try to get hold of the current frame as Bitmap object

        int[]b = new int[w * h];
        int[]bt = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        try {
            GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            for (int i = 0; i < h; i++) {
                // remember, that OpenGL bitmap is incompatible with Android bitmap
                // and so, some correction need.
                for (int j = 0; j < w; j++) {
                    // This swaps bits 16-23 with bits 0-7 and keeps alpha and green in place. It
                    // turns the RGBA bytes read back from GL into the ARGB ints that
                    // Bitmap.createBitmap expects, so 0xFF0000FF becomes 0xFFFF0000.
                    int pix = b[i * w + j];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    // GL rows start at the bottom, so row i is written to row h-1-i to make the
                    // bitmap upright.
                    bt[(h - i - 1) * w + j] = pix1;
                }
            }

            return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        }
        catch (GLException e) {
            return null;
        }
    }
}
