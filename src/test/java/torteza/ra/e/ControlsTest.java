/*
 * Drives the camera screen with synthetic touches, accelerometer events and main-looper time. It
 * checks mode switching, tap-to-focus and exposure, pinch and slider zoom, turning of the
 * controls, and the grid preference. The touch helper builds multi-pointer events timed from a
 * fixed down time. advance runs delayed main-looper tasks such as the timed hiding of sliders and
 * the focus square. Preferences are read from the application's "prefName" file, so a test can set
 * one before an activity is built and read it after a recreation.
 */
package torteza.ra.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** Mode switch, tap to focus and exposure, zoom, orientation, grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Cameras.class)
public class ControlsTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE,
            UP = MotionEvent.ACTION_UP;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefName", Context.MODE_PRIVATE);
    }

    /** A finger event at t ms on v; xy holds each pointer's x and y. */
    private static void touch(View v, long t, int action, float... xy) {
        // xy holds flat x,y pairs, so four values make two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down time is fixed at 1000 and the event time is 1000 plus t, so gesture detectors see t
        // ms elapsed; the rest are zero flags, unit precision and a touchscreen source.
        MotionEvent e = MotionEvent.obtain(1000, 1000 + t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.dispatchTouchEvent(e);
        // Events from obtain are recycled once dispatched.
        e.recycle();
    }

    private static void tap(View v, float x, float y) {
        touch(v, 0, DOWN, x, y);
        // 50 ms between down and up makes a short tap.
        touch(v, 50, UP, x, y);
    }

    /** Two fingers 100 px apart spread to 500 px. */
    private static void pinch(View v) {
        // Encodes pointer index 1 into the action bits for the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(v, 0, DOWN, 100, 200);
        touch(v, 10, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 200, 200);
        // Spans 300, 400 and 500 at 30, 40 and 50 ms stay centred on x 150; a span of 400 puts the
        // fingers at -50 and 350.
        for (int span = 300; span <= 500; span += 100) {
            touch(v, span / 10, MOVE, 150 - span / 2, 200, 150 + span / 2, 200);
        }
        // The second finger lifts at 60 ms and the first at 70 ms.
        touch(v, 60, MotionEvent.ACTION_POINTER_UP | second, -100, 200, 400, 200);
        touch(v, 70, UP, -100, 200);
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tilt(WC_MainActivity a, float x, float y) {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0}).build());
        advance(300); // the controls' 200 ms turn
    }

    @Test
    public void swipeAndModeTapSwitchModeAndRecreate() {
        Host.device();
        ActivityController<WC_MainActivity> c = Robolectric.buildActivity(WC_MainActivity.class).setup();
        WC_MainActivity a = c.get();
        Host.surface(a);
        View v = a.previewSurfaceView;
        // right-to-left swipe on the preview: photo -> video
        for (int i = 0; i < 4; i++) {
            // The finger moves left from x 250 through 185 and 120 to 55 over 30 ms.
            touch(v, 10 * i, i == 0 ? DOWN : i == 3 ? UP : MOVE, 250 - 65 * i, 200);
        }
        // Lets the queued recreation run, so the controller then holds a new activity.
        Host.idle();
        WC_MainActivity video = c.get();
        assertNotSame(a, video);
        assertEquals(1, prefs().getInt("cameraMode", 0));
        assertEquals(View.VISIBLE, video.toggleRecordingButton.getVisibility());
        assertEquals(View.INVISIBLE, video.captureButton.getVisibility());
        // a tap on the mode shown changes nothing; a tap on PHOTO switches back
        TextView photo = (TextView) video.cameraModePager.getChildAt(0);
        assertEquals("PHOTO", photo.getText().toString());
        // Child 1 is the mode already shown, so the same instance remains.
        video.cameraModePager.getChildAt(1).performClick();
        Host.idle();
        assertSame(video, c.get());
        photo.performClick();
        Host.idle();
        WC_MainActivity back = c.get();
        assertNotSame(video, back);
        assertEquals(0, prefs().getInt("cameraMode", 1));
        assertEquals(View.VISIBLE, back.captureButton.getVisibility());
        assertEquals(View.INVISIBLE, back.toggleRecordingButton.getVisibility());
    }

    @Test
    public void tapFocusesMetersAndShowsExposure() {
        WC_MainActivity a = Host.start();
        View v = a.previewSurfaceView;
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        tap(v, x, y);
        WC_DrawingView d = a.drawingView;
        assertTrue(d.focusShown);
        // The square is 200 px, 100 px on each side of the tap.
        assertEquals(new Rect((int) (x - 100), (int) (y - 100), (int) (x + 100), (int) (y + 100)), d.focusRect);
        assertEquals(0xEED7D7D7, d.color);
        Camera.Parameters p = a.camera.getParameters();
        // the view's centre is the centre of the camera's -1000..1000 square (preview 320x240)
        assertEquals(new Rect(-150, -200, 150, 200), p.getFocusAreas().get(0).rect);
        // Metering uses the same area as focus.
        assertEquals(p.getFocusAreas().get(0).rect, p.getMeteringAreas().get(0).rect);
        assertEquals("auto", p.getFocusMode());
        ShadowCamera sc = shadowOf(a.camera);
        assertTrue(sc.hasRequestedAutoFocus());
        sc.invokeAutoFocusCallback(true, a.camera);
        // A successful autofocus turns the square green and restores continuous-picture focus.
        assertEquals(0xEE00FF00, d.color);
        assertEquals("continuous-picture", a.camera.getParameters().getFocusMode());
        // the exposure slider shows; dragging it to its end sets the highest compensation
        assertEquals(View.VISIBLE, a.exposureLayout.getVisibility());
        advance(2000);
        View bar = a.exposureSeekBar;
        // A touch past the bar's right end pins progress to the maximum; the slider stays visible
        // while held.
        touch(bar, 0, DOWN, bar.getWidth() + 10, 5);
        assertEquals(View.VISIBLE, a.exposureLayout.getVisibility());
        touch(bar, 50, UP, bar.getWidth() + 10, 5);
        int max = a.camera.getParameters().getMaxExposureCompensation();
        assertEquals(max, a.camera.getParameters().getExposureCompensation());
        assertEquals(String.valueOf(max), a.exposureValueText.getText().toString());
        // At 4000 ms the square is gone while the slider, dragged at 2000 ms, still shows; at 5000
        // ms it hides.
        advance(2000); // 4 s after the tap, 2 s after the drag
        assertFalse(d.focusShown);
        assertEquals(View.VISIBLE, a.exposureLayout.getVisibility());
        advance(1000);
        assertEquals(View.INVISIBLE, a.exposureLayout.getVisibility());
        // a failed autofocus turns the square red
        tap(v, x, y);
        shadowOf(a.camera).invokeAutoFocusCallback(false, a.camera);
        assertEquals(0xEEFF0000, d.color);
    }

    @Test
    public void focusSquareAndAreaStayInside() {
        WC_MainActivity a = Host.start();
        View v = a.previewSurfaceView;
        int w = v.getWidth(), h = v.getHeight();
        tap(v, 5, 5);
        // A tap near the corner moves the square inside the view instead of cutting it.
        assertEquals(new Rect(0, 0, 200, 200), a.drawingView.focusRect);
        // The area keeps its 300 by 400 size and is shifted to lie within -1000..1000.
        assertEquals(new Rect(-1000, 600, -700, 1000), a.camera.getParameters().getFocusAreas().get(0).rect);
        // Completes the first focus before the second tap.
        shadowOf(a.camera).invokeAutoFocusCallback(true, a.camera);
        tap(v, w - 5, h - 5);
        assertEquals(new Rect(w - 200, h - 200, w, h), a.drawingView.focusRect);
        // The opposite corner gives the mirrored area.
        assertEquals(new Rect(700, -1000, 1000, -600), a.camera.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void pinchAndSliderZoom() {
        WC_MainActivity a = Host.start();
        View v = a.previewSurfaceView;
        pinch(v);
        // scale 4/3 then 5/4: 5/3 of the 1..3 range of max zoom 30
        assertEquals(10, a.camera.getParameters().getZoom());
        assertEquals(10, a.zoomSeekBar.getProgress());
        assertEquals(View.VISIBLE, a.zoomSeekBar.getVisibility());
        // Pinching hides the focus square.
        assertFalse(a.drawingView.focusShown);
        advance(3000);
        // The zoom slider hides 3 s after the pinch.
        assertEquals(View.INVISIBLE, a.zoomSeekBar.getVisibility());
        pinch(v);
        // A second pinch zooms further from the current 10.
        assertTrue(a.camera.getParameters().getZoom() > 10);
        assertEquals(View.VISIBLE, a.zoomSeekBar.getVisibility());
        // dragging the slider keeps it shown and zooms to its end
        advance(2000);
        View bar = a.zoomSeekBar;
        touch(bar, 0, DOWN, bar.getWidth() + 10, 5);
        advance(2000);
        assertEquals(View.VISIBLE, a.zoomSeekBar.getVisibility());
        touch(bar, 50, UP, bar.getWidth() + 10, 5);
        assertEquals(30, a.camera.getParameters().getZoom());
        // After the drag ends, the slider still shows at 2900 ms and hides at 3000 ms.
        advance(2900);
        assertEquals(View.VISIBLE, a.zoomSeekBar.getVisibility());
        advance(100);
        assertEquals(View.INVISIBLE, a.zoomSeekBar.getVisibility());
    }

    @Test
    public void accelerometerTurnsControls() {
        WC_MainActivity a = Host.start();
        // Gravity along +x gives orientation 1 and turns the controls 90 degrees.
        tilt(a, 9.8f, 0);
        assertEquals(1, a.getCurrentOrientation());
        assertEquals(90f, a.settingsIcon.getRotation(), 0);
        assertEquals(90f, a.captureButton.getRotation(), 0);
        assertEquals(90f, a.galleryButton.getRotation(), 0);
        // the short way round: 0 to 270 turns back to -90
        tilt(a, 0, 9.8f);
        // Reaching orientation 3 from 0 turns to -90 rather than 270.
        tilt(a, -9.8f, 0);
        assertEquals(3, a.getCurrentOrientation());
        assertEquals(-90f, a.captureButton.getRotation(), 0);
    }

    @Test
    public void recordingKeepsItsOrientation() {
        // The mode is stored before the activity starts, so it opens in video mode.
        prefs().edit().putInt("cameraMode", 1).commit();
        WC_MainActivity a = Host.start();
        tilt(a, 9.8f, 0);
        assertEquals(90f, a.toggleRecordingButton.getRotation(), 0);
        a.toggleRecordingButton.performClick();
        assertTrue(a.recordingStarted);
        assertEquals(View.VISIBLE, a.dotViewRight.getVisibility());
        // While recording, the controls keep orientation 1 despite the new tilt.
        tilt(a, 0, 9.8f);
        assertEquals(0, a.displayOrientation);
        assertEquals(1, a.getCurrentOrientation());
        // One second passes before the second click stops recording.
        advance(1000);
        a.toggleRecordingButton.performClick();
        assertFalse(a.isRecording);
    }

    @Test
    public void nineLinePreferenceDrawsGrid() {
        Host.device();
        WC_MainActivity plain = Robolectric.buildActivity(WC_MainActivity.class).setup().get();
        // The first activity is built with the default preference; the second expects a grid with
        // EnableNineLine set to 0.
        prefs().edit().putInt("EnableNineLine", 0).commit();
        WC_MainActivity grid = Robolectric.buildActivity(WC_MainActivity.class).setup().get();
        for (WC_MainActivity a : new WC_MainActivity[] {plain, grid}) {
            WC_DrawingView d = a.drawingView;
            int w = d.getWidth(), h = d.getHeight();
            // Draws the overlay into a bitmap and samples the alpha of points on the four grid
            // lines: 0x99 from GRID_COLOR with the grid, 0 without.
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.draw(new Canvas(bm));
            int[][] lines = {{w / 3, h / 2}, {2 * w / 3, h / 2}, {w / 2, h / 3}, {w / 2, 2 * h / 3}};
            for (int[] pt : lines) {
                assertEquals(a == grid ? 0x99 : 0, bm.getPixel(pt[0], pt[1]) >>> 24);
            }
            // The centre lies on no line and, with no focus square shown, stays fully transparent.
            assertEquals(0, bm.getPixel(w / 2, h / 2));
        }
    }
}
