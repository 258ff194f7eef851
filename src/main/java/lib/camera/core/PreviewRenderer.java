package lib.camera.core;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.encoder.CameraSettings;
import app.encoder.GlTexture;
import torteza.ra.e.WC_MainActivity;

/**
 * Draws the camera preview from its SurfaceTexture and, while recording is on, hands every frame
 * to the video encoder. Runs on the GLSurfaceView's thread.
 */
public class PreviewRenderer implements GLSurfaceView.Renderer {

    public SurfaceTexture surfaceTexture;
    public OverlayTexture fullFrame;
    public TextureProgram textureProgram;
    public int frameBuffer = -1;
    public int[] frameBufferTexture;
    public int incomingWidth = -1;
    public int incomingHeight = -1;
    public boolean incomingSizeUpdated;

    private final WC_MainActivity.CameraHandler cameraHandler;
    private final CameraSettings cameraSettings;
    private final float[] transform = new float[16];
    private int textureId;
    private boolean recordingEnabled;
    // true while this renderer feeds the encoder from its current EGL context
    private boolean feeding;

    public PreviewRenderer(WC_MainActivity.CameraHandler cameraHandler, CameraSettings cameraSettings) {
        this.cameraHandler = cameraHandler;
        this.cameraSettings = cameraSettings;
    }

    public void changeRecordingState(boolean isRecording) {
        recordingEnabled = isRecording;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // a recording that outlived the old context goes on with this one
        recordingEnabled = cameraSettings.isRecording();
        feeding = false;
        textureProgram = new TextureProgram(GlTexture.Target.TEXTURE_EXT);
        fullFrame = new OverlayTexture(textureProgram);
        textureId = fullFrame.createTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        cameraHandler.sendMessage(cameraHandler.obtainMessage(0, surfaceTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        cameraHandler.sendMessage(cameraHandler.obtainMessage(1, surfaceTexture));
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        surfaceTexture.updateTexImage();
        if (incomingWidth <= 0 || incomingHeight <= 0) {
            // the camera's size is not known yet
            return;
        }
        if (recordingEnabled) {
            if (!feeding) {
                if (!cameraSettings.isRecording()) {
                    startEncoder();
                } else {
                    cameraSettings.updateSharedContext(EGL14.eglGetCurrentContext());
                }
                cameraSettings.setFrameTexture(textureId);
                feeding = true;
            }
            cameraSettings.frameAvailable(surfaceTexture);
        } else if (feeding || cameraSettings.isRecording()) {
            // feeding without a running encoder: its start failed, and the next start needs a new one
            cameraSettings.stopRecording();
            feeding = false;
        }
        surfaceTexture.getTransformMatrix(transform);
        fullFrame.drawFrame(textureId, transform);
    }

    private void startEncoder() {
        int orientation = 0;
        // the rotation the encoder gives frames captured at this device orientation
        switch (cameraSettings.activity.getCurrentOrientation()) {
            case 0: orientation = 270; break;
            case 2: orientation = 90; break;
            case 1: orientation = 0; break;
            case 3: orientation = 180; break;
        }
        String name = "TimeVideo_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
        // the activity hands the size over turned upright; the video is landscape as the camera delivers it
        cameraSettings.startRecording(new CameraSettings.EncoderConfig(
                new File(WC_MainActivity.mediaDirectory, name), incomingHeight, incomingWidth,
                6000000, orientation, EGL14.eglGetCurrentContext(), WC_MainActivity.recordWithVoice));
    }
}
