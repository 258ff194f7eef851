package torteza.ra.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.encoder.CameraSettings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.Utils;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.builder.ColorWheelRendererBuilder;
import com.flask.colorpicker.builder.PositiveButtonListener;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lib.camera.core.BitmapRunnable;
import lib.camera.core.CameraModePager;
import lib.camera.core.CaptureFeedbackRunnable;
import lib.camera.core.FontFileReader;
import lib.camera.core.LocationPrepareRunnable;
import lib.camera.core.LocationTextRunnable;
import lib.camera.core.LocationUpdateCallback;
import lib.camera.core.OverlayTexture;
import lib.camera.core.PositionAdapter;
import lib.camera.core.PreviewBitmapRunnable;
import lib.camera.core.PreviewRenderer;
import lib.camera.core.SaveImageTask;
import lib.camera.core.TextureProgram;
import lib.camera.core.ViewScaler;
import lib.camera.core.ads.AdConfig;

public class WC_MainActivity extends AppCompatActivity implements
        SurfaceTexture.OnFrameAvailableListener,
        AdapterView.OnItemSelectedListener,
        LocationListener {
    /**
     * -----------------------------------
     *           Static Variables
     * -----------------------------------
     */
    public static final String mediaDirectory = Environment.getExternalStorageDirectory().getPath() + "/WaterMarkCamera/";
    public static final String photoDirectory = mediaDirectory;
    /**
     * Minimum free space in bytes; recording stops below it
     */
    public static long minFreeSpace = 50 * 1024 * 1024;
    /**
     * Raised by clickCaptureWhenRecord to ask for a still frame while recording; this class never
     * sets it back to false.
     */
    public static boolean captureWhileRecording = false;
    /**
     * One static settings object shared by the renderer and this activity; every text setter below
     * writes its value here as well as into its own field and the preferences, and onCreate stores
     * the activity and context in it.
     */
    public static CameraSettings cameraSettings = new CameraSettings();
    public static int backgroundColor = 0;
    /**
     * Holds the typed custom text followed by "\n" and a 22-character "yyyy-MM-dd hh:mm:ss a"
     * stamp (10 + 1 + 8 + 1 + 2), so the code strips the last 23 characters to get back the typed
     * part.
     */
    public static String customText = "\n";
    public static boolean nineLineEnabled = false;
    public static boolean shutterSoundEnabled = true;
    /**
     * Last fix from onLocationChanged, kept in a static so it outlives this instance; onPause sets
     * it back to null.
     */
    public static Location lastLocation = null;
    public static boolean recordWithVoice = true;
    /**
     * Alpha bits for the overlay text, replaced in onCreate from the "TextAlpha" preference;
     * textShadowColor is then rederived as black at half that alpha, so these defaults only apply
     * before onCreate runs.
     */
    public static int textAlphaMask = 0xff000000;
    public static int textShadowColor = 0x80000000;
    /**
     * -----------------------------------
     *           Member Variables
     * -----------------------------------
     */
    public int previewHeight;
    public int previewWidth;
    public Location currentLocation;
    public FusedLocationProviderClient fusedLocationClient;
    public GLSurfaceView previewSurfaceView;
    public String lastUpdatedTime;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public LocationSettingsRequest locationSettingsRequest;
    /**
     * Current recording state; clickToggleRecording flips it and forwards the new value to the
     * renderer on the GL thread.
     */
    public boolean isRecording;
    public PreviewRenderer previewRenderer;
    public Runnable hideZoomRunnable;
    public GestureDetectorCompat gestureDetector;
    public Runnable focusResetRunnable;
    public Runnable hideExposureRunnable;
    public SensorEventListener orientationSensorListener;
    public SettingsClient settingsClient;
    public ViewScaler viewScaler;
    public Vibrator vibrator;
    public InterstitialAd interstitialAd;
    public ImageView startLocationButton;
    public EditText customTextEdit;
    public String dateSuffix;
    public boolean cameraFailed;
    public WC_DrawingView drawingView;
    public float rotationAngle;
    public Boolean stateFlag;
    public ScaleGestureDetector scaleDetector;
    public ImageView locationIcon;
    public ImageView backButton;
    /**
     * Null while no camera is open; configureCamera opens one, and onPause and clickToggleCamera
     * stop, release and null it, so every user of the camera checks for null first.
     */
    public Camera camera;
    public CameraHandler cameraHandler;
    /**
     * True only after startPreview succeeded and no picture is in flight; capture, recording,
     * zoom, focus and the settings dialog's size list all check it before touching the camera.
     */
    public boolean previewActive = false;
    public RelativeLayout cameraView = null;
    public ImageView captureButton = null;
    public Button captureWhenRecordButton = null;
    public View controlHintLeft = null;
    public View controlHintRight = null;
    public View controlHintTop = null;
    public WC_VerticalTextView controlTextLeft = null;
    public WC_VerticalTextView controlTextRight = null;
    public WC_VerticalTextView controlTextTop = null;
    public View dotViewLeft = null;
    public View dotViewRight = null;
    public View dotViewTop = null;
    public WC_RayMenu rayMenu = null;
    public ImageView settingsIcon = null;
    /**
     * Font file path to font name, filled on a background thread in createSettingsDialog plus a
     * "Default font" entry; it stays null until that scan finishes, which is why setupFontButton
     * runs only from the scan's onPostExecute.
     */
    public HashMap<String, String> fontMap = null;
    /**
     * Reset on each ACTION_DOWN and set by a pinch start or a mode-switching fling, so the
     * following ACTION_UP is not treated as a tap to focus.
     */
    public boolean gestureInProgress = false;
    public CircleImageView galleryButton = null;
    public View galleryLayout = null;
    /**
     * Each location candidate string mapped to the Address field it came from, such as "Locality"
     * or "Degree"; onLocationChanged rebuilds it together with locationList, which keeps the same
     * strings in display order behind a leading "None".
     */
    public HashMap<String, String> locationMap = new HashMap<>();
    /**
     * The Address field kind to fall back to when the saved textLocation is no longer among the
     * candidates; onCreate loads it from preferences with "Locality" as default.
     */
    public String locationType = "";
    public ArrayList<String> locationList = new ArrayList<>();
    public Button toggleRecordingButton = null;
    /**
     * Running pinch factor, clamped by ScaleListener to 1..3 and mapped onto the camera's zoom
     * index range.
     */
    public float zoomScale = 1.0f;
    public int textColorValue = -1;
    public String textFont = "";
    /**
     * Date format key: "systema;d;t" means DateFormat.getDateTimeInstance with date style d and
     * time style t, "systemd;d" means getDateInstance(d), anything else is a SimpleDateFormat
     * pattern; the default asks for MEDIUM date and MEDIUM time.
     */
    public String textFormat = "systema;2;2";
    public String textLocation = "";
    /**
     * Index into the position list built in setupTextStyleButtons, from 0 bottom right to 5 top
     * left, mirrored into cameraSettings.alignment.
     */
    public int textPosition = 0;
    public float textSize = 40;
    public ImageView switchCameraButton = null;
    public View focusGrayLayout = null;
    /**
     * 0 selects the back-facing camera and 1 the front-facing one; configureCamera persists it as
     * "currentWhichCamera" so onCreate reopens the same side.
     */
    public int currentCamera = 0;
    public CameraModePager cameraModePager = null;
    /**
     * Set when a recording starts; while true, getCurrentOrientation returns the frozen
     * recordingViewMode, flings no longer switch mode, location changes stop rebuilding the
     * candidates and the daily limit no longer blocks the record button.
     */
    public boolean recordingStarted = false;
    public int colorValue = -1;
    public int zoomLevel = 0;
    public Dialog settingDialog = null;
    /**
     * Created while the activity is constructed on the main thread, so its messages from the
     * recording Timer's thread are handled on the UI thread where views may be changed.
     */
    public Handler messageHandler = new MainHandler();
    public boolean focusIndicatorEnabled = true;
    public SeekBar exposureSeekBar = null;
    public TextView exposureValueText = null;
    public View exposureLayout = null;
    public boolean settingsDialogCreated;
    /**
     * Screen orientation chosen from the accelerometer: 0 when y > 7, 2 when y < -7, 1 when x > 7,
     * 3 when x < -7; it picks the JPEG rotation and the rotation of the control icons.
     */
    public int displayOrientation;
    /**
     * 0 is photo mode and 1 is video mode, loaded from the "cameraMode" preference; it decides
     * which size list, focus mode, recording hint and shutter button are used.
     */
    public int cameraMode;
    public Handler zoomHandler;
    public Handler focusHandler;
    public Handler exposureHandler;
    public Boolean requestingLocationUpdates;
    public Timer recordingTimer;
    public int maxZoom;
    /**
     * Copy of displayOrientation taken when recording starts, so the elapsed-time label stays on
     * the same edge even if the phone turns during the recording.
     */
    public int recordingViewMode;
    public int sensorOrientation;
    public final Camera.ShutterCallback shutterCallback;
    public SeekBar zoomSeekBar;

    /**
     * The three Handlers created here bind to the looper of the constructing thread, the main
     * thread for an activity, so their delayed hide and reset runnables run on the UI thread.
     */
    public WC_MainActivity() {
        Boolean.valueOf(false);
        settingsDialogCreated = false;
        displayOrientation = 0;
        cameraMode = 0;
        zoomHandler = new Handler();
        focusHandler = new Handler();
        exposureHandler = new Handler();
        requestingLocationUpdates = false;
        recordingTimer = null;
        maxZoom = 0;
        recordingViewMode = 0;
        sensorOrientation = 0;
        shutterCallback = new ShutterSoundCallback();
        zoomSeekBar = null;
    }

    public String getTextLocation() {
        return textLocation;
    }

    public int getTextPosition() {
        return textPosition;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Carries requests from the GL thread's renderer to the UI thread; it holds the activity
     * weakly so a pending message cannot keep a destroyed activity alive, and onDestroy clears the
     * reference so such messages are dropped.
     */
    public static class CameraHandler extends Handler {
        /**
         * Weak reference to the Activity; only access this from the UI thread.
         */
        public WeakReference<WC_MainActivity> activityRef;

        public CameraHandler(WC_MainActivity activity) {
            activityRef = new WeakReference<WC_MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            WC_MainActivity activity = activityRef.get();
            // The activity may already be gone once onDestroy cleared the reference; the message
            // is then ignored.
            if (activity == null) {
                return;
            }
            // 0: attach the preview texture, 1: restart the preview
            switch (what) {
                case 0:
                    activity.startPreviewOnTexture((SurfaceTexture) msg.obj);
                    break;
                case 1:
                    SurfaceTexture surfaceTexture = (SurfaceTexture) msg.obj;
                    activity.restartPreview();
                    break;
                default:
                    // Only codes 0 and 1 are sent; any other code is treated as a programming
                    // error and crashes the UI thread.
                    throw new RuntimeException("unknown msg " + what);
            }
        }
    }

    /**
     * Restarts a preview on the already attached texture: flash, exposure, white balance and focus
     * are set before startPreview and the stored color effect right after; a failure is only
     * logged, leaving previewActive unchanged.
     */
    public void restartPreview() {
        if (camera == null) {
            return;
        }
        try {
            applyFlashMode();
            camera.startPreview();
            applyColorEffect();
            previewActive = true;
        } catch (Exception e) {
            Log.e("Grafika", "restartPreview failed", e);
        }
    }

    /**
     * Asks PackageManager for the package named "torteza.ra.e"; the result stays true unless
     * getPackageInfo throws NameNotFoundException, and it lifts the daily limit checked by
     * clickCapture and clickToggleRecording.
     */
    public boolean isPackageAvailable() {
        boolean installed;
        try {
            PackageManager pm = getPackageManager();
            installed = true;
            pm.getPackageInfo("torteza.ra.e", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public boolean isFrontCamera() {
        return currentCamera == 1;
    }

    /**
     * Checks the device location settings against locationSettingsRequest before subscribing; both
     * branches end in refreshLocationText so the overlay reflects whatever location is already
     * known.
     */
    public void startLocationUpdates() {
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i("Grafika", "All location settings are satisfied.");
                        Toast.makeText(getApplicationContext(), "Started location updates!", Toast.LENGTH_SHORT).show();
                        // Updates go to locationCallback on the calling thread's looper; this
                        // method is called from UI-thread code, so callbacks arrive on the main
                        // thread.
                        fusedLocationClient.requestLocationUpdates(locationRequest,
                                locationCallback, Looper.myLooper());
                        refreshLocationText();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The settings client reports failures as ApiException, whose status code
                        // selects between asking the user and only showing a message.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Log.i("Grafika", "Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // Opens the system dialog to change settings; the answer
                                    // returns to onActivityResult with request code 100, where a
                                    // cancel turns requestingLocationUpdates off.
                                    rae.startResolutionForResult(WC_MainActivity.this, 100);
                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i("Grafika", "PendingIntent unable to execute request.");
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Toast.makeText(WC_MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        refreshLocationText();
                    }
                });
    }

    @SuppressLint("WrongConstant")
    public void startRecordingTimer() {
        // Shows " 00:00:00 " on the label for the orientation frozen at start: modes 0 and 2 share
        // the top label with the dot rotated by 0 or 180 degrees, mode 1 uses the right label and
        // mode 3 the left one.
        if (recordingViewMode == 0) {
            controlTextTop.setText(" 00:00:00 ");
            controlTextTop.invalidate();
            controlHintTop.setVisibility(View.VISIBLE);
            dotViewTop.setRotation(0);
            dotViewTop.setVisibility(View.VISIBLE);
        } else if (recordingViewMode == 1) {
            controlTextRight.setText(" 00:00:00 ");
            controlTextRight.invalidate();
            controlHintRight.setVisibility(View.VISIBLE);
            dotViewRight.setVisibility(View.VISIBLE);
        } else if (recordingViewMode == 2) {
            controlTextTop.setText(" 00:00:00 ");
            controlTextTop.invalidate();
            controlHintTop.setVisibility(View.VISIBLE);
            dotViewTop.setRotation(180);
            dotViewTop.setVisibility(View.VISIBLE);
        } else if (recordingViewMode == 3) {
            controlTextLeft.setText(" 00:00:00 ");
            controlTextLeft.invalidate();
            controlHintLeft.setVisibility(View.VISIBLE);
            dotViewLeft.setVisibility(View.VISIBLE);
        }

        // A new Timer per recording; the first tick comes after 1000 ms and then every 1000 ms,
        // and the task runs on the Timer's own thread, so it posts Messages instead of touching
        // views.
        recordingTimer = new Timer();
        /* set up a task that is called every second */
        TimerTask recordingTimerTask = new TimerTask() {
            /* elapsed seconds for timer task */
            public int elapsed = 0;

            @Override
            public void run() {
                // The storage check runs before the tick, so message 2 (stop) is queued ahead of
                // that second's label update.
                if (getAvailableStorage() < minFreeSpace) {
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
                elapsed++;
                Message message = new Message();
                message.what = 1;
                message.arg1 = elapsed;
                messageHandler.sendMessage(message);
            }
        };
        recordingTimer.schedule(recordingTimerTask, 1000, 1000);
    }

    /**
     * Requires startRecordingTimer to have run first, since recordingTimer is dereferenced without
     * a null check; cancel stops future ticks, and all three dots are hidden whatever the
     * orientation was.
     */
    @SuppressLint("WrongConstant")
    public void stopRecordingTimer() {
        recordingTimer.cancel();
        recordingTimer = null;

        dotViewTop.setVisibility(View.INVISIBLE);
        dotViewLeft.setVisibility(View.INVISIBLE);
        dotViewRight.setVisibility(View.INVISIBLE);
    }

    public void checkUpdatesRequested() {
        if (requestingLocationUpdates) {

        }
    }

    /**
     * Starts a background reverse-geocode only when a location is known, so LocationNameTask never
     * sees a null currentLocation; with no location nothing changes on screen.
     */
    public void refreshLocationText() {
        String stmp;
        if (currentLocation != null) {
            stmp = ":: " + lastUpdatedTime;
            Double lat = currentLocation.getLatitude();
            Double lng = currentLocation.getLongitude();
            new LocationNameTask().execute();
        }
        checkUpdatesRequested();
    }

    /**
     * Wires the color, size and position buttons of the settings dialog view; it runs from the
     * font scan's onPostExecute, after the dialog view exists.
     */
    @SuppressLint("ResourceType")
    public void setupTextStyleButtons(View view) {

        final ImageView colorButton = (ImageView) view.findViewById(R.id.btnColor);
        final ImageView sizeButton = (ImageView) view.findViewById(R.id.btnSize);
        final ImageView positionButton = (ImageView) view.findViewById(R.id.btnPosition);

        // Each color is stored as the decimal string of its signed ARGB int, so 0xFF000000 becomes
        // "-16777216" and ColorSpinnerAdapter turns it back into the same color with
        // Integer.parseInt.
        List<String> list = new ArrayList<String>();
        list.add(String.valueOf(0xFFFFFFFF));
        list.add(String.valueOf(0xFF000000));
        list.add(String.valueOf(0xFFFF0000));
        list.add(String.valueOf(0xFF00FF00));
        list.add(String.valueOf(0xFF0000FF));
        list.add(String.valueOf(0xFFE74C3C));
        list.add(String.valueOf(0xFFC0392B));
        list.add(String.valueOf(0xFF2ECC71));
        list.add(String.valueOf(0xFF27AE60));
        list.add(String.valueOf(0xFF3498DB));
        list.add(String.valueOf(0xFF2980B9));
        list.add(String.valueOf(0xFF1ABC9C));
        list.add(String.valueOf(0xFF16A085));
        list.add(String.valueOf(0xFF9B59B6));
        list.add(String.valueOf(0xFF8E44AD));
        list.add(String.valueOf(0xFFF1C40F));
        list.add(String.valueOf(0xFFF39C12));
        list.add(String.valueOf(0xFFE67E22));
        list.add(String.valueOf(0xFFD35400));
        list.add(String.valueOf(0xFF95A5A6));
        list.add(String.valueOf(0xFF7F8C8D));
        list.add(String.valueOf(0xFFECF0F1));
        list.add(String.valueOf(0xFFBDC3C7));
        list.add(String.valueOf(0xFF34495E));
        list.add(String.valueOf(0xFF2C3E50));
        list.add(String.valueOf(0xFFFFFF00));
        list.add(String.valueOf(0xFF00FFFF));
        list.add(String.valueOf(0xFFFF00FF));
        list.add(String.valueOf(0xFFFF69B4));
        list.add(String.valueOf(0xFFFF1493));

        Spinner spData = (Spinner) view.findViewById(R.id.color_spinner);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Color picker dialog, assembled directly on the picker builder's fields
                ColorPickerDialogBuilder colorbuilder = new ColorPickerDialogBuilder(WC_MainActivity.this);
                colorbuilder.builder.P.mTitle = "Choose color";
                colorbuilder.initialColor[0] = colorValue;
                colorbuilder.colorPickerView.setRenderer(ColorWheelRendererBuilder.getRenderer(ColorPickerView.WHEEL_TYPE.FLOWER));
                colorbuilder.colorPickerView.setDensity(12);
                OnColorChangedListener colorChangedListener = new OnColorChangedListener() {
                    public void onColorChanged(int i) {
                    }
                };
                colorbuilder.colorPickerView.addOnColorChangedListener(colorChangedListener);
                ColorPickerClickListener pickerClickListener = new ColorPickerClickListener() {
                    // setTextColor persists the overlay color and setColorValue makes it the start
                    // color the next time the picker opens.
                    public void onClick(int color) {
                        setTextColor(color);
                        setColorValue(color);
                    }
                };
                colorbuilder.builder.P.mPositiveButtonText = "ok";
                colorbuilder.builder.P.mPositiveButtonListener = new PositiveButtonListener(colorbuilder, pickerClickListener);
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                colorbuilder.builder.P.mNegativeButtonText = "cancel";
                colorbuilder.builder.P.mNegativeButtonListener = negativeListener;
                Context context = colorbuilder.builder.getContext();
                // Start colors are set before the sliders, edit box and preview are built because
                // each of them reads its start color from the same initialColor array.
                colorbuilder.colorPickerView.setInitialColors(colorbuilder.initialColor, colorbuilder.getStartOffset(colorbuilder.initialColor));
                if (colorbuilder.isLightnessSliderEnabled) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ColorPickerDialogBuilder.getDimensionAsPx(context, com.flask.colorpicker.R.dimen.default_slider_height));
                    colorbuilder.lightnessSlider = new LightnessSlider(context);
                    colorbuilder.lightnessSlider.setLayoutParams(params);
                    colorbuilder.pickerContainer.addView(colorbuilder.lightnessSlider);
                    colorbuilder.colorPickerView.setLightnessSlider(colorbuilder.lightnessSlider);
                    colorbuilder.lightnessSlider.setColor(colorbuilder.getStartColor(colorbuilder.initialColor));
                }
                if (colorbuilder.isAlphaSliderEnabled) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ColorPickerDialogBuilder.getDimensionAsPx(context, com.flask.colorpicker.R.dimen.default_slider_height));
                    colorbuilder.alphaSlider = new AlphaSlider(context);
                    colorbuilder.alphaSlider.setLayoutParams(params);
                    colorbuilder.pickerContainer.addView(colorbuilder.alphaSlider);
                    colorbuilder.colorPickerView.setAlphaSlider(colorbuilder.alphaSlider);
                    colorbuilder.alphaSlider.setColor(colorbuilder.getStartColor(colorbuilder.initialColor));
                }
                if (colorbuilder.isColorEditEnabled) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    colorbuilder.colorEdit = (EditText) View.inflate(context, com.flask.colorpicker.R.layout.picker_edit, null);
                    colorbuilder.colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                    colorbuilder.colorEdit.setSingleLine();
                    colorbuilder.colorEdit.setVisibility(View.GONE);
                    // "#AARRGGBB" needs 9 characters when the alpha slider is on and "#RRGGBB" 7
                    // when it is off.
                    int maxLength = colorbuilder.isAlphaSliderEnabled ? 9 : 7;
                    colorbuilder.colorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    colorbuilder.pickerContainer.addView(colorbuilder.colorEdit, params);
                    colorbuilder.colorEdit.setText(Utils.getHexString(colorbuilder.getStartColor(colorbuilder.initialColor), colorbuilder.isAlphaSliderEnabled));
                    colorbuilder.colorPickerView.setColorEdit(colorbuilder.colorEdit);
                }
                if (colorbuilder.isPreviewEnabled) {
                    colorbuilder.colorPreview = (LinearLayout) View.inflate(context, com.flask.colorpicker.R.layout.color_preview, null);
                    colorbuilder.colorPreview.setVisibility(View.GONE);
                    colorbuilder.pickerContainer.addView(colorbuilder.colorPreview);
                    // Adds one preview swatch per start color and stops at the first null entry or
                    // at pickerCount; with colorValue as the only start color that is one swatch.
                    if (colorbuilder.initialColor.length != 0) {
                        int i = 0;
                        while (true) {
                            Integer[] colors = colorbuilder.initialColor;
                            if (i >= colors.length || i >= colorbuilder.pickerCount || colors[i] == null) {
                                break;
                            }
                            LinearLayout layout = (LinearLayout) View.inflate(context, com.flask.colorpicker.R.layout.color_selector, null);
                            ((ImageView) layout.findViewById(com.flask.colorpicker.R.id.image_preview))
                                    .setImageDrawable(new ColorDrawable(colorbuilder.initialColor[i]));
                            colorbuilder.colorPreview.addView(layout);
                            i++;
                        }
                    } else {
                        ((ImageView) View.inflate(context, com.flask.colorpicker.R.layout.color_selector, null))
                                .setImageDrawable(new ColorDrawable(Color.WHITE));
                    }
                    colorbuilder.colorPreview.setVisibility(View.VISIBLE);
                    colorbuilder.colorPickerView.setColorPreview(colorbuilder.colorPreview, colorbuilder.getStartOffset(colorbuilder.initialColor));
                }
                // The dialog is only created and shown here, after all optional parts were added
                // to pickerContainer.
                colorbuilder.builder.create().show();
            }
        });
        ArrayAdapter<String> dataAdapter = new ColorSpinnerAdapter(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Text sizes 20 to 60 pair by index with the five localized names, so "medium" stands for
        // 40, the default textSize; SizeClickListener receives both lists.
        List<String> sizes = new ArrayList<String>();
        sizes.add(String.valueOf(20));
        sizes.add(String.valueOf(30));
        sizes.add(String.valueOf(40));
        sizes.add(String.valueOf(50));
        sizes.add(String.valueOf(60));

        List<String> sizeNames = new ArrayList<String>();

        sizeNames.add(getString(R.string.tiny));
        sizeNames.add(getString(R.string.small));
        sizeNames.add(getString(R.string.medium));
        sizeNames.add(getString(R.string.big));
        sizeNames.add(getString(R.string.huge));

        Spinner spinnerData = (Spinner) view.findViewById(R.id.size_spinner);
        sizeButton.setOnClickListener(new SizeClickListener(this, sizes, sizeNames));

        // The index of each name becomes textPosition and cameraSettings.alignment, so 0 means
        // bottom right and 5 top left; the order must stay in step with the renderer's alignment
        // handling.
        final List<String> positionNames = new ArrayList<String>();
        positionNames.add(getString(R.string.bottomright));
        positionNames.add(getString(R.string.bottomcenter));
        positionNames.add(getString(R.string.bottomleft));
        positionNames.add(getString(R.string.topright));
        positionNames.add(getString(R.string.topcenter));
        positionNames.add(getString(R.string.topleft));

        Spinner spData1 = (Spinner) view.findViewById(R.id.position_spinner);
        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                final Dialog listDialog = new Dialog(WC_MainActivity.this);
                listDialog.setContentView(R.layout.cutom_size);
                listDialog.setTitle("Select Position");
                ListView listView = (ListView) listDialog.findViewById(R.id.listView);
                LinearLayout linerPopupSize = (LinearLayout) listDialog.findViewById(R.id.linerPopupSize);
                TextView tvText = (TextView) listDialog.findViewById(R.id.tvText);
                tvText.setText("Font Position");

                viewScaler.scaleView(linerPopupSize, 1155, 900);

                listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                PositionAdapter adapter = new PositionAdapter(WC_MainActivity.this, positionNames);
                listView.setAdapter(adapter);
                // Scrolls the list to the position in use so the current choice is visible when
                // the dialog opens.
                listView.setSelection(textPosition);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Persists the choice through setTextPosition before closing, so the
                        // overlay moves on the next frame.
                        setTextPosition(position);
                        listDialog.dismiss();
                    }
                });

                listDialog.show();
            }
        });

        // The "systema" and "systemd" entries carry java.text.DateFormat style numbers, 0 FULL, 1
        // LONG, 2 MEDIUM and 3 SHORT; the rest are SimpleDateFormat patterns.
        List<String> listFormats = new ArrayList<String>();

        listFormats.add("None");
        listFormats.add("systema;2;2");
        listFormats.add("systema;3;3");
        listFormats.add("systema;1;1");
        listFormats.add("systema;0;0");

        listFormats.add("systemd;1");
        listFormats.add("systemd;0");
        listFormats.add("systemd;2");
        listFormats.add("systemd;3");

        listFormats.add("MM/dd/yyyy HH:mm:ss");
        listFormats.add("MM/dd/yyyy HH:mm");
        listFormats.add("MM/dd/yyyy");
        listFormats.add("dd/MM/yyyy HH:mm:ss");
        listFormats.add("dd/MM/yyyy HH:mm");
        listFormats.add("dd/MM/yyyy");
        listFormats.add("yyyy-MM-dd HH:mm:ss");
        listFormats.add("yyyy-MM-dd HH:mm");
        listFormats.add("yyyy-MM-dd");
        listFormats.add("yyyy/MM/dd HH:mm:ss");
        listFormats.add("yyyy/MM/dd HH:mm");
        listFormats.add("yyyy/MM/dd");

        listFormats.add("dd MMM yyyy  hh:mm:ss a");
        listFormats.add("MM/dd/yy hh:mmaa");
        listFormats.add("MMM dd, yyyy hh:mmaa");
        listFormats.add("MMMM dd, yyyy hh:mmaa");
        listFormats.add("E, MMMM dd, yyyy hh:mmaa");
        listFormats.add("EEEE, MMMM dd, yyyy hh:mmaa");
        listFormats.add("EEEE, MMMM dd, yyyy HH:mm");
        listFormats.add("EEE, dd MMM yyyy HH:mm:ss");
        listFormats.add("HH:mm:ss");
        listFormats.add("HH:mm");
        listFormats.add("hh:mm:ss a");
        listFormats.add("hh:mmaa");

        List<String> datePreviews = new ArrayList<String>();
        Date date = new Date();
        // Renders every format with the current moment and default locale; for example "systemd;1"
        // splits into ["systemd", "1"] and formats with getDateInstance(DateFormat.LONG).
        for (String format : listFormats) {
            if (format.equalsIgnoreCase("None")) {
                datePreviews.add(getString(R.string.none));
            } else if (format.startsWith("systema")) {
                String[] parts = format.split(";");
                datePreviews.add(DateFormat.getDateTimeInstance(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).format(date));
            } else if (format.startsWith("systemd")) {
                datePreviews.add(DateFormat.getDateInstance(Integer.parseInt(format.split(";")[1])).format(date));
            } else {
                datePreviews.add(new SimpleDateFormat(format).format(date));
            }
        }
    }

    /**
     * Builds the font choices from the scanned fontMap: the localized default-font label first,
     * then every scanned font path except the "Default font" key, in HashMap iteration order
     * rather than sorted.
     */
    @SuppressLint("ResourceType")
    public void setupFontButton(View view) {
        Spinner font = (Spinner) view.findViewById(R.id.cameraFilter_spinner);
        final ImageView fontButton = (ImageView) view.findViewById(R.id.btnFont);
        List<String> fontList = new ArrayList<String>();
        fontList.add(getString(R.string.defaultfont));
        // fontMap is non-null here because this method runs only after the background scan has
        // assigned it.
        for (Map.Entry<String, String> entry : fontMap.entrySet()) {
            String fontPath = entry.getKey();
            String fontName = entry.getValue();
            if (!fontPath.equalsIgnoreCase("Default font")) {
                fontList.add(fontPath);
            }
        }

        fontButton.setOnClickListener(new FontClickListener(this, fontList));
    }

    /**
     * Posts BitmapRunnable to the UI thread so a bitmap produced on a worker thread can be shown
     * without touching views off the main thread.
     */
    public void showBitmap(Bitmap bitmap) {
        runOnUiThread(new BitmapRunnable(this, bitmap));
    }

    /**
     * Saves the latest thumbnail as Base64 text of a quality-100 JPEG in "libraryThumbnail";
     * onCreate decodes that string back into the gallery button, and apply writes the preference
     * asynchronously.
     */
    public void saveLibraryThumbnail(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        String encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putString("libraryThumbnail", encoded);
        editor.apply();
    }

    /**
     * Free bytes equal available blocks times block size on the volume of photoDirectory; 10,000
     * blocks of 4,096 bytes give 40,960,000 bytes, which is below minFreeSpace and stops a
     * recording.
     */
    public long getAvailableStorage() {
        StatFs stat = new StatFs(photoDirectory);
        long availBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();
        return blockSize * availBlocks;
    }

    /**
     * Returns currently correct orientation for recording or photo
     */
    public int getCurrentOrientation() {
        // During a recording the orientation stays the one frozen at its start, so frames keep one
        // orientation even if the phone turns.
        if (recordingStarted) {
            return recordingViewMode;
        }
        return displayOrientation;
    }

    public int getTextColorValue() {
        return textColorValue;
    }

    public void setColorValue(int color) {
        colorValue = color;
    }

    public String getTextFont() {
        return textFont;
    }

    public String getTextFormat() {
        return textFormat;
    }

    /**
     * commit writes synchronously; it is called on every keystroke in the custom text box and once
     * on first run.
     */
    public void saveCustomText(String text) {
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putString("customText", text);
        editor.commit();
    }

    /**
     * Runs CaptureFeedbackRunnable on the UI thread, so a caller on any thread can signal that a
     * capture happened.
     */
    public void showCaptureFeedback() {
        runOnUiThread(new CaptureFeedbackRunnable(this));
    }

    public void vibrate() {
        // Pattern: wait 100 ms, vibrate 400 ms; a repeat index of -1 plays it once.
        vibrator.vibrate(new long[]{100, 400}, -1);
    }

    /**
     * Keeps the widest size whose width equals its height, or null if none; from 480x480 and
     * 720x720 it returns 720x720.
     */
    public final Camera.Size findSquareSize(List<Camera.Size> sizes) {
        Camera.Size ret = null;
        for (Camera.Size sz : sizes) {
            if (sz.width == sz.height) {
                if (ret == null || sz.width > ret.width) {
                    ret = sz;
                }
            }
        }
        return ret;
    }

    public void showPreviewBitmap(Bitmap bitmap) {
        runOnUiThread(new PreviewBitmapRunnable(this, bitmap));
    }

    /**
     * Clears previewActive before reconfiguring so no tap, zoom or capture uses a camera that is
     * being changed; any failure shows an error dialog whose dismissal sets cameraFailed and
     * leaves the screen through onBackPressed.
     */
    public final void applyPreviewSize(int width, int height) {
        try {
            previewActive = false;
            configureCamera(width, height);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Error message: " + e.getMessage());
            builder.setTitle(R.string.cameramalfunction);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cameraFailed = true;
                    onBackPressed();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Integer cross-multiplication tests 16:9 exactly without floating point: 1920x1080 gives 9 *
     * 1920 = 17,280 and 16 * 1080 = 17,280; of all matches the widest wins, or null when none
     * match.
     */
    public final Camera.Size findSize16x9(List<Camera.Size> sizes) {
        Camera.Size ret = null;
        for (Camera.Size sz : sizes) {
            if ((9 * sz.width) == (16 * sz.height)) {
                if (ret == null || sz.width > ret.width) {
                    ret = sz;
                }
            }
        }
        return ret;
    }

    /**
     * Same test for 4:3: 640x480 gives 3 * 640 = 1,920 = 4 * 480; a 4000x3000 size in the same
     * list wins because it is wider.
     */
    public final Camera.Size findSize4x3(List<Camera.Size> sizes) {
        Camera.Size ret = null;
        for (Camera.Size sz : sizes) {
            if ((3 * sz.width) == (4 * sz.height)) {
                if (ret == null || sz.width > ret.width) {
                    ret = sz;
                }
            }
        }
        return ret;
    }

    /**
     * Opens the selected camera if needed and configures picture, preview and fps settings.
     * A width or height of 0 picks a default size.
     */
    @SuppressLint("WrongConstant")
    public final void configureCamera(int width, int height) {

        // Clears any focus square left from an earlier tap before the camera is reconfigured.
        drawingView.showFocusRect(false, new Rect(0, 0, 0, 0));
        drawingView.invalidate();

        // Opens the first camera whose facing matches currentCamera; when none matches,
        // Camera.open() without an index is tried and currentCamera is flipped, and still getting
        // null ends in an exception that applyPreviewSize turns into the error dialog.
        if (camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0, n = Camera.getNumberOfCameras(); i < n; i++) {
                Camera.getCameraInfo(i, info);
                if (currentCamera == 0) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera = Camera.open(i);
                        break;
                    }
                }
                if (currentCamera == 1) {
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        camera = Camera.open(i);
                        break;
                    }
                }
            }
            if (camera == null) {
                camera = Camera.open();
                if (currentCamera == 0) {
                    currentCamera = 1;
                } else {
                    currentCamera = 0;
                }
            }

            if (camera == null) {
                throw new RuntimeException("Unable to open camera");
            }
        }

        // All changes go into this local Parameters copy and reach the hardware only with the
        // single setParameters call further down.
        Camera.Parameters parms = camera.getParameters();
        parms.getSupportedFlashModes();
        // A width or height of 0 is what the saved-resolution getters return when nothing is
        // stored, so this branch picks a default for the current mode.
        if (width == 0 || height == 0) {
            if (cameraMode == 1) {
                // Video candidates are the video sizes that are also preview sizes; when
                // getSupportedVideoSizes returns null the preview sizes themselves are used, so
                // every candidate can be set as preview size.
                List<Camera.Size> videoSizes = new ArrayList<Camera.Size>();
                List<Camera.Size> previewSizes = parms.getSupportedPreviewSizes();
                List<Camera.Size> supportedVideoSizes = parms.getSupportedVideoSizes();
                for (Camera.Size videoSize : supportedVideoSizes != null ? supportedVideoSizes : previewSizes) {
                    for (Camera.Size previewSize : previewSizes) {
                        if (videoSize.width == previewSize.width && videoSize.height == previewSize.height) {
                            videoSizes.add(videoSize);
                            break;
                        }
                    }
                }
                boolean foundIt = false;
                for (Camera.Size sz : videoSizes) {
                    if (sz.width == 1280 && sz.height == 720) {
                        foundIt = true;
                        break;
                    }
                }
                // Default order for video: 1280x720, then 1920x1080, then 640x480, then the widest
                // 16:9, 4:3 or square candidate, then the first candidate; with no candidates
                // width and height stay 0.
                if (foundIt) {
                    width = 1280;
                    height = 720;
                } else {
                    foundIt = false;
                    for (Camera.Size sz : videoSizes) {
                        if (sz.width == 1920 && sz.height == 1080) {
                            foundIt = true;
                            break;
                        }
                    }
                    if (foundIt) {
                        width = 1920;
                        height = 1080;
                    } else {
                        foundIt = false;
                        for (Camera.Size sz : videoSizes) {
                            if (sz.width == 640 && sz.height == 480) {
                                foundIt = true;
                                break;
                            }
                        }
                        if (foundIt) {
                            width = 640;
                            height = 480;
                        } else {
                            Camera.Size largestByArea = findSize16x9(videoSizes);
                            if (largestByArea != null) {
                                width = largestByArea.width;
                                height = largestByArea.height;
                            }
                            if (largestByArea == null) {
                                largestByArea = findSize4x3(videoSizes);
                                if (largestByArea != null) {
                                    width = largestByArea.width;
                                    height = largestByArea.height;
                                }
                            }
                            if (largestByArea == null) {
                                largestByArea = findSquareSize(videoSizes);
                                if (largestByArea != null) {
                                    width = largestByArea.width;
                                    height = largestByArea.height;
                                }
                            }

                            if (largestByArea == null && !videoSizes.isEmpty()) {
                                Camera.Size firstSize = videoSizes.get(0);
                                if (firstSize != null) {
                                    width = firstSize.width;
                                    height = firstSize.height;
                                }
                            }
                        }
                    }
                }
            } else {
                // Photo default: the widest 4:3 picture size, else the widest 16:9, else the
                // widest square, else the first size listed.
                List<Camera.Size> pictureSizes = parms.getSupportedPictureSizes();

                Camera.Size largestByArea = findSize4x3(pictureSizes);
                if (largestByArea != null) {
                    width = largestByArea.width;
                    height = largestByArea.height;
                }
                if (largestByArea == null) {
                    largestByArea = findSize16x9(pictureSizes);
                    if (largestByArea != null) {
                        width = largestByArea.width;
                        height = largestByArea.height;
                    }
                }

                if (largestByArea == null) {
                    largestByArea = findSquareSize(pictureSizes);
                    if (largestByArea != null) {
                        width = largestByArea.width;
                        height = largestByArea.height;
                    }
                }

                if (largestByArea == null) {
                    Camera.Size firstSize = pictureSizes.get(0);
                    if (firstSize != null) {
                        width = firstSize.width;
                        height = firstSize.height;
                    }
                }
            }
        }

        // Video: the preview size is set to exactly the chosen size, plus the "video-size"
        // parameter as a string such as "1280x720"; if no preview size matches, the preferred
        // preview size for video is used, and if that is null the preview size stays as it was.
        if (cameraMode == 1) {
            Camera.Size preferredPreviewSizeForVideo = parms.getPreferredPreviewSizeForVideo();
            if (preferredPreviewSizeForVideo != null) {
                String preferredMsg = "Camera preferred preview size for video is " + preferredPreviewSizeForVideo.width + "x" + preferredPreviewSizeForVideo.height;
            }

            boolean previewSizeFound = false;
            for (Camera.Size size : parms.getSupportedPreviewSizes()) {
                if (size.width == width && size.height == height) {
                    parms.setPreviewSize(width, height);
                    parms.set("video-size", Integer.toString(width) + "x" + Integer.toString(height));
                    previewSizeFound = true;
                    break;
                }
            }

            if (!previewSizeFound) {
                if (preferredPreviewSizeForVideo != null) {
                    parms.setPreviewSize(preferredPreviewSizeForVideo.width, preferredPreviewSizeForVideo.height);
                }
            }

        } else {
            // Photo: among preview sizes with the picture's aspect ratio, the one whose height is
            // closest to the screen width wins; for a 4000x3000 picture on a 1080-pixel-wide
            // screen, 1440x1080 (distance 0) beats 640x480 (distance 600).
            Display display = getWindowManager().getDefaultDisplay();
            Point screenPoint = new Point();
            display.getSize(screenPoint);
            int screenWidth = screenPoint.x;
            int screenHeight = screenPoint.y;
            Camera.Size preferredPreviewSizeForVideo = parms.getPreferredPreviewSizeForVideo();
            if (preferredPreviewSizeForVideo != null) {
                String preferredMsg = "Camera preferred preview size for video is " + preferredPreviewSizeForVideo.width + "x" + preferredPreviewSizeForVideo.height;
            }
            List<Camera.Size> previewSizes = parms.getSupportedPreviewSizes();

            List<Camera.Size> possibleSizes = new ArrayList<Camera.Size>();
            for (Camera.Size size : previewSizes) {
                // Cross-multiplied aspect test: 1440 * 3000 = 4,320,000 = 1080 * 4000, so
                // 1440x1080 counts as the same shape as 4000x3000.
                if ((size.width * height) == (size.height * width)) {
                    possibleSizes.add(size);
                }
            }

            if (possibleSizes.size() > 0) {
                Camera.Size previewSize = possibleSizes.get(0);
                for (Camera.Size size : possibleSizes) {
                    if (Math.abs(size.height - screenWidth) < Math.abs(previewSize.height - screenWidth)) {
                        previewSize = size;
                    }
                }
                parms.setPreviewSize(previewSize.width, previewSize.height);
                // The picture size is set only when a matching preview size exists; otherwise the
                // camera keeps its current picture size.
                parms.setPictureSize(width, height);
            } else {
                if (preferredPreviewSizeForVideo != null) {
                    parms.setPreviewSize(preferredPreviewSizeForVideo.width, preferredPreviewSizeForVideo.height);
                }
            }
        }

        // The recording hint is on only in video mode.
        if (cameraMode == 0) {
            parms.setRecordingHint(false);
        } else {
            parms.setRecordingHint(true);
        }

        // Looks for a fixed range of 30000 to 30000, the API's frames-per-second times 1000, which
        // means a steady 30 fps; without such a range the camera's current range is kept.
        List<int[]> fpsrngs = parms.getSupportedPreviewFpsRange();
        boolean fpsFound = false;
        for (int[] fpsrng : fpsrngs) {
            if (fpsrng[0] == fpsrng[1]) {
                if (fpsrng[0] == 30000) {
                    parms.setPreviewFpsRange(fpsrng[0], fpsrng[1]);
                    fpsFound = true;
                    break;
                }
            }
        }
        String fpsString = "";
        if (!fpsFound) {
            int[] fpsrng = new int[2];
            parms.getPreviewFpsRange(fpsrng);
            if (fpsrng[0] == fpsrng[1]) {
                fpsString = "Couldn't find match for 30000, using " + fpsrng[0];
            } else {
                fpsString = "Couldn't find match for 30000, using " + fpsrng[1] / 2;
            }
        }

        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera errorCamera) {
            }
        });
        // Sends all accumulated changes at once; the preview size is then read back because the
        // values set may not be the ones requested.
        camera.setParameters(parms);
        Camera.Size sizePreview = parms.getPreviewSize();
        previewWidth = sizePreview.width;
        previewHeight = sizePreview.height;

        // Stores the chosen size under one of four keys for camera side and mode, as
        // "width-height" text such as "4000-3000" in "backCameraPhotoResolution"; the matching
        // getter splits on "-" and passes the numbers back here on the next start or camera
        // switch.
        if (cameraMode == 1) {
            if (currentCamera == 0) {
                Point resValue;
                resValue = new Point(width, height);
                SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
                editor.putString("backCameraVideoResolution", resValue.x + "-" + resValue.y);
                editor.commit();
            } else {
                Point resValue;
                resValue = new Point(width, height);
                SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
                editor.putString("frontCameraVideoResolution", resValue.x + "-" + resValue.y);
                editor.commit();
            }
        } else {
            if (currentCamera == 0) {
                Point resValue;
                resValue = new Point(width, height);
                SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
                editor.putString("backCameraPhotoResolution", resValue.x + "-" + resValue.y);
                editor.commit();

            } else {
                Point resValue;
                resValue = new Point(width, height);
                SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
                editor.putString("frontCameraPhotoResolution", resValue.x + "-" + resValue.y);
                editor.commit();

            }
        }
        // Persists the side actually opened, including a flip made by the fallback above, so the
        // next onCreate starts on it.
        int whichCamera = currentCamera;
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putInt("currentWhichCamera", whichCamera);
        editor.commit();

        Display display = getWindowManager().getDefaultDisplay();
        Point screenPoint = new Point();
        display.getSize(screenPoint);
        int screenWidth = screenPoint.x;
        int screenHeight = screenPoint.y;

        int w = 200;
        int h = 720;
        int heightAjusted = (w * screenWidth) / h;
        int padding = heightAjusted / 2;
        // The camera view fills its parent below the toolbar, and the capture button is enabled
        // only once configuration succeeded.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.relToolbar);

        cameraView.setLayoutParams(layoutParams);
        captureButton.setEnabled(true);

    }

    /**
     * Each text setter keeps three copies in step: the activity field, the shared cameraSettings
     * read by the renderer, and the preference loaded by onCreate.
     */
    public void setTextLocation(String profile) {
        textLocation = profile;
        cameraSettings.textLocation = profile;
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putString("textLocation", profile);
        editor.commit();
    }

    public void setTextFont(String f) {
        textFont = f;
        cameraSettings.fontPath = f;
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putString("textFont", f);
        editor.commit();
    }

    /**
     * Attaches the preview texture to the camera and starts the preview.
     *
     * @param surfaceTexture
     */
    public void startPreviewOnTexture(SurfaceTexture surfaceTexture) {
        if (camera != null) {
            surfaceTexture.setOnFrameAvailableListener(this);
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                // Failing to attach the texture is rethrown unchecked, which crashes the UI thread
                // rather than leaving a preview with no output.
                throw new RuntimeException(e);
            }
            try {
                applyFlashMode();
                camera.startPreview();
                applyColorEffect();

                // Reached only if startPreview succeeded; a failure is swallowed, leaving
                // previewActive false and capture blocked.
                previewActive = true;
            } catch (Exception e) {
                e.getMessage().toString();
            }
        }
    }

    public void setTextSize(float f) {
        textSize = f;
        cameraSettings.textSize = f;
        Float size = f;
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putFloat("textSize", size);
        editor.commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String s = "onItemSelected: " + ((Spinner) parent).getSelectedItemPosition();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The key is today's date as eight digits in "yyyyMMdd" form, so each day counts from 0 under
     * a fresh key; keys from earlier days stay in the preferences.
     */
    public void incrementTodayPhotoCount() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String key = dateFormat.format(new Date());
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        int today = prefs.getInt(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, today + 1);
        editor.commit();
    }

    /**
     * Runs on the main looper and turns Timer-thread messages into UI work: 1 updates the
     * elapsed-time label and 2 stops the recording for lack of space.
     */
    public class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: recording time tick, 2: storage running out
            switch (msg.what) {
                case 1:
                    int elapsed;
                    elapsed = msg.arg1;

                    updateRecordingTimer(elapsed);
                    break;
                case 2:
                    onStorageFull();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only during a recording; it stops it through the same path as the button, passing a
     * null view, and then shows a message.
     */
    @SuppressLint("WrongConstant")
    public void onStorageFull() {
        // No space stop recording
        if (recordingStarted) {
            clickToggleRecording(null);
            Toast.makeText(this, R.string.nospace, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns (0, 0) when nothing was stored, which makes configureCamera pick a default size;
     * otherwise "4000-3000" becomes x 4000 and y 3000.
     */
    public final Point getBackPhotoResolution() {
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        String strResolution = prefs.getString("backCameraPhotoResolution", "");
        if (strResolution == null || strResolution.isEmpty()) {
            return (new Point(0, 0));
        }
        String parts[] = strResolution.split("-");
        Point resolution = new Point(0, 0);
        resolution.x = Integer.parseInt(parts[0]);
        resolution.y = Integer.parseInt(parts[1]);
        return resolution;
    }

    public final Point getBackVideoResolution() {
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        String strResolution = prefs.getString("backCameraVideoResolution", "");
        if (strResolution == null || strResolution.isEmpty()) {
            return (new Point(0, 0));
        }
        String parts[] = strResolution.split("-");
        Point resolution = new Point(0, 0);
        resolution.x = Integer.parseInt(parts[0]);
        resolution.y = Integer.parseInt(parts[1]);
        return resolution;
    }

    /**
     * The stored flash mode for the back camera, "auto" if never set; applyFlashMode and the
     * recording torch logic read it.
     */
    public final String getBackFlashMode() {
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        String flashMode = prefs.getString("backFlashMode", "auto");
        return flashMode;
    }

    public final Point getFrontPhotoResolution() {
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        String strResolution = prefs.getString("frontCameraPhotoResolution", "");
        if (strResolution == null || strResolution.isEmpty()) {
            return (new Point(0, 0));
        }
        String parts[] = strResolution.split("-");
        Point resolution = new Point(0, 0);
        resolution.x = Integer.parseInt(parts[0]);
        resolution.y = Integer.parseInt(parts[1]);
        return resolution;
    }

    public final Point getFrontVideoResolution() {
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        String strResolution = prefs.getString("frontCameraVideoResolution", "");
        if (strResolution == null || strResolution.isEmpty()) {
            return (new Point(0, 0));
        }
        String parts[] = strResolution.split("-");
        Point resolution = new Point(0, 0);
        resolution.x = Integer.parseInt(parts[0]);
        resolution.y = Integer.parseInt(parts[1]);
        return resolution;
    }

    public final String getFrontFlashMode() {
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        String flashMode = prefs.getString("frontFlashMode", "auto");
        return flashMode;
    }

    public final int getTodayPhotoCount() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String key = dateFormat.format(new Date());
        SharedPreferences prefs = getSharedPreferences("prefName", MODE_PRIVATE);
        int today = prefs.getInt(key, 0);
        return today;
    }

    /**
     * Requests the next interstitial; clickGallery shows it only once isLoaded reports true.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reverse-geocodes currentLocation off the UI thread, takes only the first address and posts
     * the locality to LocationTextRunnable on the UI thread; with no Geocoder or no result it
     * returns without posting.
     */
    public class LocationNameTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            Geocoder geocoder = new Geocoder(WC_MainActivity.this, Locale.getDefault());
            try {
                List<Address> list = null;
                if (Geocoder.isPresent()) {
                    list = geocoder.getFromLocation(latitude, longitude, 1);
                }
                if (list == null || list.isEmpty()) {
                    return null;
                }
                list.get(0).getMaxAddressLineIndex();
                // LocationPrepareRunnable runs before the locality is read, so the UI side is
                // prepared before the text arrives.
                runOnUiThread(new LocationPrepareRunnable(this));

                String address_line_1 = list.get(0).getAddressLine(0);
                list.get(0).getAddressLine(1);
                list.get(0).getAddressLine(2);
                String locality = list.get(0).getLocality();
                list.get(0).getFeatureName();
                list.get(0).getPostalCode();
                // getLocality can return null, which is passed on unchanged.
                runOnUiThread(new LocationTextRunnable(this, locality));
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A geocoder IOException is reported with a toast on the UI thread instead
                        // of being rethrown.
                        Toast.makeText(WC_MainActivity.this, "pls Restart Device...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void address) {
            super.onPostExecute(address);
        }
    }

    /* photo capture click handler from xml */
    public void clickCapture(View view) {
        // A capture needs a running preview, an open camera and either a package match from
        // isPackageAvailable or a count of 0 through 4 for today.
        if (previewActive && camera != null && (isPackageAvailable() || getTodayPhotoCount() <= 4)) {
            flashCaptureAnimation();
            // The button is disabled and previewActive cleared before takePicture, so a second tap
            // or a volume key cannot start another capture while the picture is being taken.
            captureButton.setEnabled(false);

            Camera.ShutterCallback shutterCb = null;
            if (shutterSoundEnabled) {
                // A null shutter callback means no shutter sound is played; ShutterSoundCallback
                // is passed only when the sound is enabled.
                shutterCb = shutterCallback;
            }

            previewActive = false;

            camera.takePicture(shutterCb, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera pictureCamera) {
                    int rotation = 0;
                    // Maps screen orientation to JPEG rotation: 0 to 90, 1 to 0, 2 to 270, 3 to
                    // 180 degrees; SaveImageTask receives it with the raw bytes.
                    if (displayOrientation == 0) {
                        rotation = 90;
                    } else if (displayOrientation == 1) {
                        rotation = 0;
                    } else if (displayOrientation == 2) {
                        rotation = 270;
                    } else if (displayOrientation == 3) {
                        rotation = 180;
                    }

                    // File names carry the capture time to the second,
                    // "TimePhoto_yyyyMMdd_HHmmss.jpg"; the same Date is also passed to the task.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date now = new Date();
                    AsyncTask<String, Void, String> saveImageTask = new SaveImageTask(data,
                            photoDirectory + "/TimePhoto_" + dateFormat.format(now) + ".jpg", WC_MainActivity.this, "",
                            rotation, now);
                    if (shutterSoundEnabled) {
                        vibrate();
                    }

                    // The thread-pool executor lets saves run in parallel instead of queuing
                    // behind other AsyncTasks on the serial executor.
                    saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    // The preview stops after takePicture, so it is restarted here before
                    // previewActive and the button are turned back on.
                    camera.startPreview();
                    previewActive = true;
                    captureButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Flashes the screen and raises captureWhileRecording for the recording pipeline; the button
     * stays disabled until clickToggleRecording enables it when the next recording starts.
     */
    public void clickCaptureWhenRecord(View view) {
        flashCaptureAnimation();
        captureWhenRecordButton.setEnabled(false);

        captureWhileRecording = true;

    }

    /**
     * Opens the album, showing the interstitial ad first when ads are enabled and one is loaded.
     *
     * @param view
     */
    public void clickGallery(View view) {
        // With ads on, a loaded interstitial is shown and its onAdClosed listener from onCreate
        // opens the album; otherwise the album opens at once, and in both cases this activity
        // finishes.
        if (AdConfig.enabled) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(new Intent(this, WC_MyAlbumActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(this, WC_MyAlbumActivity.class));
            finish();
        }

    }

    @SuppressLint("WrongViewCast")
    public void clickToggleCamera(View view) {
        // Switching needs at least two cameras; the open camera is stopped and released before the
        // other side is opened, because the old Camera API gives out one open camera at a time.
        if (Camera.getNumberOfCameras() >= 2) {
            try {
                if (camera != null) {
                    previewActive = false;
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                if (currentCamera == 0) {
                    currentCamera = 1;
                } else if (currentCamera == 1) {
                    currentCamera = 0;
                }

                // The other side reopens with its own saved size for the current mode, or a
                // default when none was saved.
                if (cameraMode == 0) {
                    Point defaultResolution = new Point(0, 0);
                    Point resolution;
                    if (currentCamera == 0) {
                        resolution = getBackPhotoResolution();
                    } else {
                        resolution = getFrontPhotoResolution();
                    }
                    applyPreviewSize(resolution.x, resolution.y);
                } else {
                    Point defaultResolution = new Point(0, 0);
                    Point resolution;
                    if (currentCamera == 0) {
                        resolution = getBackVideoResolution();
                    } else {
                        resolution = getFrontVideoResolution();
                    }
                    applyPreviewSize(resolution.x, resolution.y);
                }
                setupZoomControl();
                // The renderer's existing SurfaceTexture is reattached to the new camera, so no
                // new GL texture is needed.
                camera.setPreviewTexture(previewRenderer.surfaceTexture);
                WC_AspectFrameLayout layout = (WC_AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
                // The ratio is preview height over width, e.g. 1080 / 1440 = 0.75 for a 1440x1080
                // preview.
                double multi = previewHeight;
                multi /= previewWidth;
                // When setAspectRatio returns true, only the swapped size is queued to the
                // renderer and startPreview is not called here; otherwise the preview starts at
                // once with flash, focus and color effect applied.
                if (layout.setAspectRatio(multi)) {

                    previewSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            PreviewRenderer renderer = previewRenderer;
                            // Width and height are swapped because the camera delivers landscape
                            // frames while the view is laid out in portrait.
                            renderer.incomingWidth = previewHeight;
                            renderer.incomingHeight = previewWidth;
                            renderer.incomingSizeUpdated = true;
                        }
                    });

                } else {
                    applyFlashMode();
                    camera.startPreview();
                    applyColorEffect();

                    previewActive = true;
                }
            } catch (Exception e) {
            }

        }

    }

    /* create a button click handler from xml */
    @SuppressLint("WrongConstant")
    public void clickToggleRecording(View view) {

        // Once a recording has started the daily limit no longer blocks the button, so a recording
        // can always be stopped.
        if ((previewActive && camera != null && (recordingStarted || isPackageAvailable() || getTodayPhotoCount() <= 4))) {
            if (shutterSoundEnabled) {
                // The start and stop sound is played only when the shutter sound is enabled, and
                // each player releases itself when it finishes.
                MediaPlayer recordSound = MediaPlayer.create(this, R.raw.audio2);
                recordSound.setVolume(0.5f, 0.5f);
                recordSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                recordSound.start();
            }

            isRecording = !isRecording;

            // The renderer's recording state belongs to the GL thread, so the new value is queued
            // there rather than set from the UI thread.
            previewSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    previewRenderer.changeRecordingState(isRecording);
                }
            });

            // On stop, the record button is disabled and the saved flash mode put back in place of
            // the torch used while recording; devices listing fewer than two flash modes are left
            // alone.
            if (!isRecording) {
                toggleRecordingButton.setEnabled(false);
                captureWhenRecordButton.setVisibility(View.INVISIBLE);
                Camera.Parameters parms = camera.getParameters();
                List<String> supportedFlashModes = parms.getSupportedFlashModes();
                if (supportedFlashModes != null && supportedFlashModes.size() >= 2) {
                    String flashMode;
                    if (currentCamera == 0) {
                        flashMode = getBackFlashMode();
                    } else {
                        flashMode = getFrontFlashMode();
                    }
                    parms.setFlashMode(flashMode);
                    camera.setParameters(parms);
                }
            }

            if (isRecording) {
                recordingStarted = true;
                // Freezes the orientation for the whole recording; getCurrentOrientation and the
                // timer labels use this copy.
                recordingViewMode = displayOrientation;
                startRecordingTimer();
                galleryLayout.setVisibility(View.INVISIBLE);
                captureWhenRecordButton.setVisibility(View.VISIBLE);
                captureWhenRecordButton.setEnabled(true);
                cameraModePager.setVisibility(View.INVISIBLE);
                switchCameraButton.setAlpha(0);
                toggleRecordingButton.setBackgroundResource(R.drawable.recordingbutton_selector);
                // disable the record button for 1 sec
                toggleRecordingButton.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleRecordingButton.setEnabled(true);
                    }
                }, 1000);

                Camera.Parameters parms = camera.getParameters();
                List<String> supportedFlashModes = parms.getSupportedFlashModes();
                if (supportedFlashModes != null && supportedFlashModes.size() >= 2) {
                    String flashMode;
                    if (currentCamera == 0) {
                        flashMode = getBackFlashMode();
                    } else {
                        flashMode = getFrontFlashMode();
                    }
                    // A saved flash mode of "on" becomes the continuous torch during recording, if
                    // the camera supports torch mode.
                    if (flashMode.equalsIgnoreCase("on")) {
                        for (String flash : supportedFlashModes) {
                            if (flash.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                                parms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(parms);
                                break;
                            }
                        }
                    }
                }

            } else {
                stopRecordingTimer();
            }
        }

    }

    public void setTextColor(int color) {
        textColorValue = color;
        cameraSettings.textColor = color;
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putInt("textColor", color);
        editor.commit();
    }

    /**
     * Volume keys act as a shutter: the action runs on key release, in photo mode as capture and
     * in video mode as record toggle, and both press and release are consumed so the volume does
     * not change.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    if (cameraMode == 0) {
                        if (captureButton.isEnabled()) {
                            clickCapture(null);
                        }
                    } else {
                        if (toggleRecordingButton.isEnabled()) {
                            clickToggleRecording(null);
                        }
                    }

                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    if (cameraMode == 0) {
                        if (captureButton.isEnabled()) {
                            clickCapture(null);
                        }
                    } else {
                        if (toggleRecordingButton.isEnabled()) {
                            clickToggleRecording(null);
                        }
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    public void setTextPosition(int tp) {
        textPosition = tp;
        cameraSettings.alignment = tp;
        SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
        editor.putInt("textPosition", tp);
        editor.commit();
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 3725 / 3600 = 1, (3725 % 3600) /
     * 60 = 2 and 3725 % 60 = 5, shown as " 01:02:05 ".
     */
    @SuppressLint("WrongConstant")
    public void updateRecordingTimer(int seconds) {
        // update the text in the on screen window
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        String timerString = String.format(" %02d:%02d:%02d ", hours, minutes, seconds);

        // Each tick flips the hint view's visibility, so it blinks with a two-second cycle on the
        // label chosen by recordingViewMode; modes 0 and 2 share the top label.
        if ((recordingViewMode == 0) || (recordingViewMode == 2)) {
            controlTextTop.setText(timerString);
            controlTextTop.invalidate();
            if (controlHintTop.getVisibility() == View.VISIBLE) {
                controlHintTop.setVisibility(View.INVISIBLE);
            } else {
                controlHintTop.setVisibility(View.VISIBLE);
            }
        } else if (recordingViewMode == 1) {
            controlTextRight.setText(timerString);
            controlTextRight.invalidate();
            if (controlHintRight.getVisibility() == View.VISIBLE) {
                controlHintRight.setVisibility(View.INVISIBLE);
            } else {
                controlHintRight.setVisibility(View.VISIBLE);
            }
        } else if (recordingViewMode == 3) {
            controlTextLeft.setText(timerString);
            controlTextLeft.invalidate();
            if (controlHintLeft.getVisibility() == View.VISIBLE) {
                controlHintLeft.setVisibility(View.INVISIBLE);
            } else {
                controlHintLeft.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Applies the "colorEffect" preference, EFFECT_NONE by default, only if the camera lists it
     * among its supported effects; otherwise the effect is left unchanged.
     */
    public final void applyColorEffect() {
        if (camera != null) {
            Camera.Parameters parms = camera.getParameters();
            List<String> supportedEffects = parms.getSupportedColorEffects();
            if (supportedEffects != null && supportedEffects.indexOf(getSharedPreferences("prefName", MODE_PRIVATE).getString("colorEffect", Camera.Parameters.EFFECT_NONE)) >= 0) {
                parms.setColorEffect(getSharedPreferences("prefName", MODE_PRIVATE).getString("colorEffect", Camera.Parameters.EFFECT_NONE));
                camera.setParameters(parms);
            }
        }
    }

    /**
     * Prepares parameters before a preview starts: the stored flash mode for the current side when
     * the camera lists it (matched ignoring case), auto exposure and white balance unlocked where
     * lockable, and continuous picture or video focus by mode, all sent in one setParameters call.
     */
    public final void applyFlashMode() {
        if (camera != null) {

            Camera.Parameters parms = camera.getParameters();
            List<String> supportedFlashModes = parms.getSupportedFlashModes();

            if (supportedFlashModes != null) {
                if (currentCamera != 0) {
                    String flashMode = getFrontFlashMode();

                    for (String flash : supportedFlashModes) {
                        if (flash.equalsIgnoreCase(flashMode)) {
                            parms.setFlashMode(flashMode);
                            break;
                        }
                    }
                } else {
                    String flashMode = getBackFlashMode();

                    for (String flash : supportedFlashModes) {
                        if (flash.equalsIgnoreCase(flashMode)) {
                            parms.setFlashMode(flashMode);
                            break;
                        }
                    }
                }

            }
            {
                if (parms.isAutoExposureLockSupported()) {
                    parms.setAutoExposureLock(false);
                }
                if (parms.isAutoWhiteBalanceLockSupported()) {
                    parms.setAutoWhiteBalanceLock(false);
                }
                {
                    List<String> supportedFocusModes = parms.getSupportedFocusModes();
                    if (supportedFocusModes != null) {
                        for (String focus : supportedFocusModes) {
                            if (cameraMode == 0) {
                                if (focus.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                    parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                    break;
                                }
                            } else {
                                if (focus.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                    parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                    break;
                                }
                            }
                        }
                    }
                }
                camera.setParameters(parms);
            }
        }
    }

    /**
     * Request code 100 is the location-settings dialog started in startLocationUpdates; a cancel
     * turns requestingLocationUpdates off so onResume will not ask again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        requestingLocationUpdates = false;
                        break;
                }
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Keeps the screen on for as long as this window is visible.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setColorValue(colorValue);
        viewScaler = new ViewScaler(this);

        Toast.makeText(WC_MainActivity.this, "Time will be updated when click ok of setting button", Toast.LENGTH_LONG).show();

        currentCamera = getSharedPreferences("prefName", MODE_PRIVATE).getInt("currentWhichCamera", 0);
        cameraMode = getSharedPreferences("prefName", MODE_PRIVATE).getInt("cameraMode", 0);
        locationType = getSharedPreferences("prefName", MODE_PRIVATE).getString("locationType", "Locality");
        // These switches are stored inverted: 0 means on, so voice and shutter sound default to on
        // and the nine-line grid, stored with default 1, defaults to off.
        recordWithVoice = (getSharedPreferences("prefName", MODE_PRIVATE).getInt("RecordWithVoice", 0) == 0);
        shutterSoundEnabled = (getSharedPreferences("prefName", MODE_PRIVATE).getInt("EnableShutter", 0) == 0);
        nineLineEnabled = (getSharedPreferences("prefName", MODE_PRIVATE).getInt("EnableNineLine", 1) == 0);
        textAlphaMask = (getSharedPreferences("prefName", MODE_PRIVATE).getInt("TextAlpha", 0xff000000));
        // Shadow alpha is half the text alpha, clamped to 0..255: a mask of 0xFF000000 gives 255 /
        // 2 = 127, a black shadow at alpha 0x7F.
        textShadowColor = Color.argb(Math.min(255, Math.max(textAlphaMask >>> 24, 0)) / 2, 0, 0, 0);
        backgroundColor = (getSharedPreferences("prefName", MODE_PRIVATE).getInt("BackgroundAlpha", 0));
        cameraSettings.m_context = this;
        toggleRecordingButton = (Button) findViewById(R.id.toggleRecording_button);
        textSize = getSharedPreferences("prefName", MODE_PRIVATE).getFloat("textSize", 40);
        cameraSettings.textSize = textSize;
        textFont = getSharedPreferences("prefName", MODE_PRIVATE).getString("textFont", "Default font");
        cameraSettings.fontPath = textFont;
        textColorValue = getSharedPreferences("prefName", MODE_PRIVATE).getInt("textColor", 0xFFFFFFFF);
        cameraSettings.textColor = textColorValue;
        textPosition = getSharedPreferences("prefName", MODE_PRIVATE).getInt("textPosition", 0);
        cameraSettings.alignment = textPosition;
        textFormat = getSharedPreferences("prefName", MODE_PRIVATE).getString("textFormat", "systema;2;2");
        cameraSettings.alignment = textPosition;
        textLocation = getSharedPreferences("prefName", MODE_PRIVATE).getString("textLocation", "");
        cameraSettings.textLocation = textLocation;

        TextView cTxt = (TextView) findViewById(R.id.date);

        // "HavingRun" is 0 only before the first launch completes; that launch sets it to 1 and
        // stores the tip text as the custom text.
        int nCount = getSharedPreferences("prefName", MODE_PRIVATE).getInt("HavingRun", 0);
        boolean blnRun = (nCount != 0);
        if (!blnRun) {
            // First Time
            SharedPreferences.Editor editor = getSharedPreferences("prefName", MODE_PRIVATE).edit();
            editor.putInt("HavingRun",
                    1);// Save that we have been having run
            editor.commit();
            try {
                String q = "abcdefghijklmnopqrstuvwxyz";
                q = q.toUpperCase();
                int l = q.length() / 2;
                byte[] r = new byte[l];
                char[] ch = q.toCharArray();
                String hex = "0123456789ABCDEF";
                for (int i = 0; i < l; i++) {
                    int v1 = hex.indexOf(ch[i * 2]) << 4;
                    int v2 = hex.indexOf(ch[i * 2 + 1]);
                    r[i] = (byte) (v1 | v2);
                }
                new String(r, "UTF-8");
            } catch (Exception efe) {
            }
            saveCustomText(getString(R.string.custom_text_tip));
        }
        // Unless the custom text is still the tip, the old 23-character date line is cut off and
        // the current time appended, so "Site A\n<old stamp>" becomes "Site A\n<new stamp>".
        customText = getSharedPreferences("prefName", MODE_PRIVATE).getString("customText", "");
        if (!customText.equalsIgnoreCase(getString(R.string.custom_text_tip))) {
            String savedText = WC_MainActivity.customText;
            String typedText = savedText.substring(0, savedText.length() - 23);
            String dateTime1 = WC_MainActivity.customText.substring(WC_MainActivity.customText.length() - 22, WC_MainActivity.customText.length());

            dateSuffix = "\n" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(new Date());
            WC_MainActivity.customText = typedText + dateSuffix;
        }
        zoomSeekBar = (SeekBar) findViewById(R.id.CAMERA_ZOOM_CONTROLS);
        exposureSeekBar = (SeekBar) findViewById(R.id.CAMERA_EXPOSURE_CONTROLS);
        exposureValueText = (TextView) findViewById(R.id.CAMERA_EXPOSURE_CONTROLS_right);
        exposureLayout = findViewById(R.id.CAMERA_EXPOSURE_CONTROLS_layout);
        focusGrayLayout = findViewById(R.id.ui_view);
        // Hide runnables are kept in fields so each gesture can remove the pending one before
        // posting a new three-second hide.
        hideZoomRunnable = new ZoomHideRunnable();
        zoomSeekBar.setVisibility(View.INVISIBLE);
        hideExposureRunnable = new ExposureHideRunnable();
        exposureLayout.setVisibility(View.INVISIBLE);
        drawingView = (WC_DrawingView) findViewById(R.id.drawing_surface);
        drawingView.setShowNineLine(nineLineEnabled);
        drawingView.invalidate();

        toggleRecordingButton = (Button) findViewById(R.id.toggleRecording_button);
        captureButton = (ImageView) findViewById(R.id.capture);
        settingsIcon = (ImageView) findViewById(R.id.ivSetting);
        galleryButton = (CircleImageView) findViewById(R.id.gallery);
        galleryLayout = findViewById(R.id.galleryLayout);
        switchCameraButton = (ImageView) findViewById(R.id.togglecamera_button);
        rayMenu = (WC_RayMenu) findViewById(R.id.ray_menu);
        Button upgradeButton = (Button) findViewById(R.id.upgrade_button);
        captureWhenRecordButton = (Button) findViewById(R.id.captureWhenRecord);
        captureWhenRecordButton.setVisibility(View.INVISIBLE);
        cameraModePager = (CameraModePager) findViewById(R.id.camera_mode_pager);

        /* Set up control text views */
        dotViewTop = findViewById(R.id.dot_view_top);
        controlHintTop = dotViewTop.findViewById(R.id.control_hint_top);
        controlTextTop = (WC_VerticalTextView) dotViewTop.findViewById(R.id.control_text_top);
        dotViewLeft = findViewById(R.id.dot_view_left);
        controlHintLeft = dotViewLeft.findViewById(R.id.control_hint_left);
        controlTextLeft = (WC_VerticalTextView) dotViewLeft.findViewById(R.id.control_text_left);
        dotViewRight = findViewById(R.id.dot_view_right);

        controlHintRight = dotViewRight.findViewById(R.id.control_hint_right);
        controlTextRight = (WC_VerticalTextView) dotViewRight.findViewById(R.id.control_text_right);
        dotViewTop.setVisibility(View.INVISIBLE);
        dotViewLeft.setVisibility(View.INVISIBLE);
        dotViewRight.setVisibility(View.INVISIBLE);

        cameraView = (RelativeLayout) findViewById(R.id.camera_view);
        View captureFlash = findViewById(R.id.capture_shuffle);
        captureFlash.setAlpha(1);
        /* starts with flash disabled */
        captureFlash.setVisibility(View.INVISIBLE);
        {
            // Shows the last saved thumbnail on the gallery button; an empty preference means
            // nothing was saved yet and the default image stays.
            String photoThumb = getSharedPreferences("prefName", MODE_PRIVATE).getString("libraryThumbnail", "");
            if (!photoThumb.equalsIgnoreCase("")) {
                byte[] photoToShow = Base64.decode(photoThumb, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(photoToShow, 0, photoToShow.length);
                galleryButton.setImageBitmap(bitmap);
            }
        }
        if (Camera.getNumberOfCameras() >= 2) {
            // the switch button shows only when there are two cameras
            switchCameraButton.setVisibility(View.VISIBLE);

        } else {
            switchCameraButton.setVisibility(View.INVISIBLE);
        }
        settingsIcon.setOnClickListener(new SettingsClickListener());
        /* create handler to handle UI requests from other threads */
        cameraHandler = new CameraHandler(this);
        isRecording = cameraSettings.isRecording();
        previewSurfaceView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
        // A GLES 2.0 context is required by the renderer, and RENDERMODE_WHEN_DIRTY draws only
        // when onFrameAvailable calls requestRender.
        previewSurfaceView.setEGLContextClientVersion(2);
        previewRenderer = new PreviewRenderer(cameraHandler, cameraSettings);
        previewSurfaceView.setRenderer(previewRenderer);
        previewSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 10, 0, 20);
        previewSurfaceView.setLayoutParams(params);

        // The preview's touch listener feeds every event to both the pinch and fling detectors
        // before handling taps.
        ScaleListener scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(this, scaleListener);
        gestureDetector = new GestureDetectorCompat(this, new FlingGestureListener());
        focusResetRunnable = new FocusResetRunnable();
        previewSurfaceView.setOnTouchListener(new PreviewTouchListener());
        cameraSettings.activity = this;
        final SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        orientationSensorListener = new OrientationSensorListener();
        // The accelerometer drives orientation at game rate; onDestroy unregisters the listener.
        sensorManager.registerListener(orientationSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        // The settings dialog is built here so the font scan starts early; the flag keeps
        // SettingsClickListener from building it a second time.
        if (!settingsDialogCreated) {
            createSettingsDialog();
            settingsDialogCreated = true;
        }
        // Photo mode shows only the capture button and video mode only the record button.
        if (cameraMode == 0) {
            toggleRecordingButton.setVisibility(View.INVISIBLE);
            captureButton.setVisibility(View.VISIBLE);
        } else {
            toggleRecordingButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.INVISIBLE);
        }
        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationUpdateCallback(this);
        requestingLocationUpdates = false;

        // Requests fixes about every 10 s and at most every 5 s with high accuracy; the settings
        // request wraps it for checkLocationSettings.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000 * 10);
        locationRequest.setFastestInterval(1000 * 5);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
        // Restores the three keys written by onSaveInstanceState, each only if present.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("is_requesting_updates")) {
                requestingLocationUpdates = savedInstanceState.getBoolean("is_requesting_updates");
            }

            if (savedInstanceState.containsKey("last_known_location")) {
                currentLocation = savedInstanceState.getParcelable("last_known_location");
            }

            if (savedInstanceState.containsKey("last_updated_on")) {
                lastUpdatedTime = savedInstanceState.getString("last_updated_on");
            }
        }
        refreshLocationText();
        viewScaler.scaleView(backButton, 90, 90, 30, 0, 0, 0);
        viewScaler.scaleView(settingsIcon, 90, 90, 0, 0, 30, 0);
        viewScaler.scaleView(captureButton, 235, 235, 0, 20, 0, 0);
        viewScaler.scaleView(switchCameraButton, 146, 146, 0, 0, 50, 20);
        viewScaler.scaleView(galleryButton, 146, 146, 50, 0, 0, 20);
        // With ads on, the listener opens the album when the ad closes, finishes this activity and
        // loads the next ad; any exception during setup is swallowed so the camera screen still
        // works.
        interstitialAd = new InterstitialAd(this);
        try {
            if (AdConfig.enabled) {
                interstitialAd.setAdUnitId(AdConfig.adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(WC_MainActivity.this, WC_MyAlbumActivity.class));
                        finish();
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
                // load ad
                loadInterstitialAd();
            }
        } catch (Exception e1) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the weak reference makes CameraHandler ignore messages still queued after
        // destruction.
        cameraHandler.activityRef.clear();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(orientationSensorListener);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // requestRender may be called from any thread, so it is safe to use from whatever thread
        // delivers the frame.
        previewSurfaceView.requestRender();
    }

    /**
     * Rebuilds the location candidates, "None", the coordinates and each non-empty Address field,
     * then keeps the saved text location if still listed, else takes an entry of the preferred
     * kind, else clears it; nothing changes while a recording is running.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (!recordingStarted) {

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            locationList.clear();
            locationList.add(getString(R.string.none));
            locationMap.clear();
            String coordinates;
            // Coordinates are written as absolute degrees with a hemisphere letter: latitude -33.5
            // and longitude 151.2 give "33.5S 151.2E"; exactly 0 counts as S or W because the
            // tests use > 0.
            coordinates = String.valueOf(Math.abs(latitude));
            if (latitude > 0) {
                coordinates += "N";
            } else {
                coordinates += "S";
            }
            coordinates += " ";
            coordinates += Math.abs(longitude);
            if (longitude > 0) {
                coordinates += "E";
            } else {
                coordinates += "W";
            }
            locationList.add(coordinates);
            locationMap.put(coordinates, "Degree");

            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // The Geocoder runs on the calling thread; an IOException or NullPointerException
                // is swallowed, leaving the candidates built so far and the text location
                // unchanged.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address bestAddress = addresses.get(0);
                    if (bestAddress.getCountryName() != null && !bestAddress.getCountryName().isEmpty()) {
                        locationList.add(bestAddress.getCountryName());
                        locationMap.put(bestAddress.getCountryName(), "CountryName");
                    }
                    if (bestAddress.getAdminArea() != null && !bestAddress.getAdminArea().isEmpty()) {
                        locationList.add(bestAddress.getAdminArea());
                        locationMap.put(bestAddress.getAdminArea(), "AdminArea");
                    }
                    if (bestAddress.getSubAdminArea() != null && !bestAddress.getSubAdminArea().isEmpty()) {
                        locationList.add(bestAddress.getSubAdminArea());
                        locationMap.put(bestAddress.getSubAdminArea(), "SubAdminArea");
                    }
                    if (bestAddress.getLocality() != null && !bestAddress.getLocality().isEmpty()) {
                        locationList.add(bestAddress.getLocality());
                        locationMap.put(bestAddress.getLocality(), "Locality");
                    }
                    if (bestAddress.getSubLocality() != null && !bestAddress.getSubLocality().isEmpty()) {
                        locationList.add(bestAddress.getSubLocality());
                        locationMap.put(bestAddress.getSubLocality(), "SubLocality");
                    }
                    if (bestAddress.getThoroughfare() != null && !bestAddress.getThoroughfare().isEmpty()) {
                        locationList.add(bestAddress.getThoroughfare());
                        locationMap.put(bestAddress.getThoroughfare(), "Thoroughfare");
                    }
                    if (bestAddress.getSubThoroughfare() != null && !bestAddress.getSubThoroughfare().isEmpty()) {
                        locationList.add(bestAddress.getSubThoroughfare());
                        locationMap.put(bestAddress.getSubThoroughfare(), "SubThoroughfare");
                    }
                    if (bestAddress.getFeatureName() != null && !bestAddress.getFeatureName().isEmpty()) {
                        locationList.add(bestAddress.getFeatureName());
                        locationMap.put(bestAddress.getFeatureName(), "FeatureName");
                    }
                    int maxAddressLineIndex = bestAddress.getMaxAddressLineIndex();
                    // The loop is inclusive of maxAddressLineIndex, and getMaxAddressLineIndex
                    // returns -1 when there are no lines, so then it adds none; a string already
                    // in the map gets the kind added last.
                    for (int i = 0; i <= maxAddressLineIndex; i++) {
                        String addr = bestAddress.getAddressLine(i);
                        locationList.add(addr);
                        locationMap.put(addr, "Address");

                    }

                    boolean found = false;
                    // The saved choice survives a new fix when the same string, ignoring case, is
                    // still a candidate.
                    for (String value : locationList) {
                        if (value.equalsIgnoreCase(textLocation)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // Falls back to the first map entry whose kind equals locationType;
                        // HashMap order decides which entry that is when several share one kind.
                        for (Map.Entry<String, String> entry : locationMap.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (value.equalsIgnoreCase(locationType)) {
                                setTextLocation(key);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        setTextLocation("");
                    }
                }

            } catch (IOException exception) {

            } catch (NullPointerException exception) {

            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Suspending all activity related to camera
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onPause() {
        super.onPause();
        if (camera != null) {
            previewActive = false;
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Release the renderer's GL resources before the surface goes away
                PreviewRenderer renderer = previewRenderer;
                SurfaceTexture surfaceTexture = renderer.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    renderer.surfaceTexture = null;
                }
                OverlayTexture fullFrame = renderer.fullFrame;
                if (fullFrame != null) {
                    fullFrame.release(false);
                    renderer.fullFrame = null;
                }
                int frameBuffer = renderer.frameBuffer;
                // The framebuffer handle is reset to -1 and the incoming sizes to -1 so the
                // renderer rebuilds everything on the next resume.
                if (frameBuffer > 0) {
                    GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
                    renderer.frameBuffer = -1;
                }
                TextureProgram textureProgram = renderer.textureProgram;
                if (textureProgram != null) {
                    textureProgram.release();
                    renderer.textureProgram = null;
                }
                renderer.frameBufferTexture = null;
                renderer.incomingHeight = -1;
                renderer.incomingWidth = -1;
            }
        });
        previewSurfaceView.onPause();
        lastLocation = null;
        // Updates are removed only when they were requested; requestingLocationUpdates stays as it
        // was so onResume can subscribe again.
        if (requestingLocationUpdates) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Resume all activity related to camera.
     */
    @SuppressLint({"WrongConstant", "WrongViewCast"})
    @Override
    public void onResume() {
        super.onResume();
        if (cameraMode == 0) {
            Point defaultResolution = new Point(0, 0);
            Point resolution;
            if (currentCamera == 0) {
                resolution = getBackPhotoResolution();
            } else {
                resolution = getFrontPhotoResolution();
            }
            applyPreviewSize(resolution.x, resolution.y);
        } else {
            Point defaultResolution = new Point(0, 0);
            Point resolution;
            if (currentCamera == 0) {
                resolution = getBackVideoResolution();
            } else {
                resolution = getFrontVideoResolution();
            }
            applyPreviewSize(resolution.x, resolution.y);
        }
        setupZoomControl();
        WC_AspectFrameLayout layout = (WC_AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        double ratio = previewHeight;
        ratio /= previewWidth;
        layout.setAspectRatio(ratio);
        previewSurfaceView.onResume();
        previewSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PreviewRenderer renderer = previewRenderer;
                renderer.incomingWidth = previewHeight;
                renderer.incomingHeight = previewWidth;
                renderer.incomingSizeUpdated = true;
            }
        });

        // Both paths are the same folder, so the second check normally finds it already created.
        File fileBase = new File(mediaDirectory);
        if (!fileBase.exists()) {
            fileBase.mkdirs();
        }
        File fileMiv = new File(photoDirectory);
        if (!fileMiv.exists()) {
            fileMiv.mkdirs();
        }
        // Location updates restart only if the user turned them on and fine location permission is
        // granted.
        if (requestingLocationUpdates && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
        refreshLocationText();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys are read back in onCreate when the activity is recreated.
        savedInstanceState.putBoolean("is_requesting_updates", requestingLocationUpdates);
        savedInstanceState.putParcelable("last_known_location", currentLocation);
        savedInstanceState.putString("last_updated_on", lastUpdatedTime);

    }

    /**
     * Inflates the text-settings dialog, wires the done and location controls and the show and
     * dismiss listeners, then scans font files in the background and wires the style and font
     * buttons once the scan finishes.
     */
    public void createSettingsDialog() {
        // Create dialog
        final View view = getLayoutInflater().inflate(R.layout.dialog_text_setting, (ViewGroup) findViewById(R.id.dialog_text_setting_view));
        settingDialog = new Dialog(this);
        settingDialog.setContentView(view);
        settingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LinearLayout focusLayout = (LinearLayout) settingDialog.findViewById(R.id.view_tosetfocus);

        final LinearLayout linerPopup = (LinearLayout) settingDialog.findViewById(R.id.linerPopup);
        ImageView ivDone = (ImageView) settingDialog.findViewById(R.id.ivDone);
        startLocationButton = (ImageView) settingDialog.findViewById(R.id.btnStart);
        locationIcon = (ImageView) settingDialog.findViewById(R.id.imgloc);

        viewScaler.scaleView(startLocationButton, 2 * 31, 2 * 31);
        customTextEdit = (EditText) settingDialog.findViewById(R.id.custom_editText);
        viewScaler.scaleView(linerPopup, 970, 900);
        viewScaler.scaleView(ivDone, 100, 100, 0, 0, 30, 0);

        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                settingDialog.dismiss();
            }
        });
        startLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                // The check button toggles location updates: the first tap checks settings and
                // subscribes, the next tap unsubscribes, and the icon follows the state.
                if (!requestingLocationUpdates) {
                    requestingLocationUpdates = true;
                    startLocationUpdates();
                    startLocationButton.setImageResource(R.drawable.checked);
                    return;
                }
                requestingLocationUpdates = false;
                fusedLocationClient.removeLocationUpdates(locationCallback);
                startLocationButton.setImageResource(R.drawable.uncheck);
            }
        });

        locationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Tapping the location icon behaves like tapping the check button.
                startLocationButton.performClick();
            }
        });
        settingDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onShow(DialogInterface dialog) {

                // The date line is stamped when the dialog opens, so every edit made during that
                // showing ends with the same timestamp.
                dateSuffix = "\n" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").format(new Date());
                focusGrayLayout.setVisibility(View.INVISIBLE);
                // the typed part, without the date line (the first-run tip has none)
                customTextEdit.setText(customText.equalsIgnoreCase(getString(R.string.custom_text_tip)) ? ""
                        : customText.substring(0, (customText.length() - 23)));
                customTextEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every change is saved immediately with the dialog's date line appended,
                        // keeping the 23-character tail that onCreate and onShow strip.
                        customText = s.toString() + dateSuffix;
                        saveCustomText(customText);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                if (previewActive) {
                    Camera previewCamera = camera;
                    if (previewCamera != null) {
                        Camera.Parameters parms = previewCamera.getParameters();
                        List<Camera.Size> sizes = new ArrayList<Camera.Size>();
                        if (cameraMode == 0) {
                            sizes = parms.getSupportedPictureSizes();
                            parms.getPictureSize();
                        } else {
                            List<Camera.Size> previewSizes = parms.getSupportedPreviewSizes();
                            List<Camera.Size> supportedVideoSizes = parms.getSupportedVideoSizes();
                            for (Camera.Size videoSize : supportedVideoSizes != null ? supportedVideoSizes : previewSizes) {
                                for (Camera.Size previewSize : previewSizes) {
                                    if (videoSize.width == previewSize.width && videoSize.height == previewSize.height) {
                                        sizes.add(videoSize);
                                        break;
                                    }
                                }
                            }
                            parms.getPreviewSize();
                        }
                        List<String> sizeNames = new ArrayList<String>();
                        for (Camera.Size sz : sizes) {
                            sizeNames.add(sz.width + " x " + sz.height);
                            String sizeName = "Width " + sz.width + "Height " + sz.height;
                        }
                    }
                }
            }
        });
        settingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss listener brings back the gray layout that onShow hid and moves focus
                // onto a layout view.
                focusGrayLayout.setVisibility(View.VISIBLE);
                focusLayout.requestFocus();
            }
        });

        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... params) {

                // Looks in three system font folders; missing folders and unlistable ones are
                // skipped.
                String fontDirs[] = new String[] {
                        "/system/fonts",
                        "/system/font",
                        "/data/fonts"
                };
                HashMap<String, String> fonts = new HashMap<>();
                FontFileReader fontFileReader = new FontFileReader();
                for (String fontDir : fontDirs) {
                    File dir = new File(fontDir);
                    if (dir.exists()) {
                        final File[] fontFiles = dir.listFiles();
                        if (fontFiles != null) {
                            for (File fontFile : fontFiles) {
                                String fontName = null;
                                String path = fontFile.getAbsolutePath();
                                // Reads the full font name (name ID 4, Mac platform) from the TrueType "name" table
                                try {
                                    // A new RandomAccessFile is opened for every file and closed
                                    // in finally, so one bad font does not leak handles or stop
                                    // the scan.
                                    fontFileReader.file = new RandomAccessFile(path, "r");
                                    int version = fontFileReader.readInt();
                                    // Only the two version values tested are accepted; any other
                                    // file is skipped and gets no name.
                                    if (version == 0x74727565 || version == 0x00010000) {
                                        // After the table count come three shorts that are
                                        // skipped; each table record is then 16 bytes: tag,
                                        // checksum, offset and length.
                                        int numTables = fontFileReader.readShort();
                                        fontFileReader.readShort(); // searchRange
                                        fontFileReader.readShort(); // entrySelector
                                        fontFileReader.readShort(); // rangeShift
                                        tables:
                                        for (int i = 0; i < numTables; ++i) {
                                            int tag = fontFileReader.readInt();
                                            /* int checksum = */
                                            fontFileReader.readInt();
                                            int offset = fontFileReader.readInt();
                                            int length = fontFileReader.readInt();
                                            if (tag == 0x6e616d65) {
                                                // name
                                                byte[] table = new byte[length];
                                                fontFileReader.file.seek(offset);
                                                if (fontFileReader.file.read(table) != table.length) {
                                                    throw new IOException();
                                                }
                                                // The table header holds the record count at byte 2
                                                // and the string area start at byte 4; records are
                                                // 12 bytes starting at byte 6, so record 2 starts at
                                                // 2 * 12 + 6 = 30, with platform at +0, name ID at
                                                // +6, length at +8 and string offset at +10.
                                                int count = fontFileReader.readUnsignedShort(table, 2);
                                                int stringOffset = fontFileReader.readUnsignedShort(table, 4);
                                                for (int j = 0; j < count; ++j) {
                                                    int recordOffset = j * 12 + 6;
                                                    int platformID = fontFileReader.readUnsignedShort(table, recordOffset);
                                                    int nameID = fontFileReader.readUnsignedShort(table, recordOffset + 6);
                                                    if (4 == nameID && platformID == 1) {
                                                        int nameLength = fontFileReader.readUnsignedShort(table, recordOffset + 8);
                                                        int fontNameOffset = fontFileReader.readUnsignedShort(table, recordOffset + 10) + stringOffset;
                                                        // The bounds check keeps a damaged table from
                                                        // reading past the buffer; a name that fails it is
                                                        // skipped and the search goes on.
                                                        if (fontNameOffset >= 0 && fontNameOffset + nameLength < table.length) {
                                                            fontName = new String(table, fontNameOffset, nameLength);
                                                            // The labeled break leaves both loops on the first
                                                            // matching name, so later tables are not read.
                                                            break tables;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    fontName = null;
                                } finally {
                                    fontFileReader.close();
                                }
                                // Only fonts with a readable name enter the map, keyed by absolute
                                // path with the name as value.
                                if (fontName != null) {
                                    fonts.put(fontFile.getAbsolutePath(), fontName);
                                }
                            }
                        }
                    }
                }
                // fontMap is assigned on the background thread; onPostExecute then runs on the UI
                // thread, where the buttons that read it are wired.
                fontMap = fonts;
                fontMap.put("Default font", "Default font");
                return "";
            }

            @Override
            public void onPostExecute(String name) {

                setupTextStyleButtons(view);
                setupFontButton(view);
            }
        }.execute();
    }

    /**
     * Needs an open camera; the seek bar then sets the zoom index directly, only when it changed
     * and is within the camera's maximum, and hides itself three seconds after the finger lifts.
     */
    public final void setupZoomControl() {
        if (camera != null) {
            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (previewActive && camera != null) {
                        if (camera.getParameters().isZoomSupported()) {
                            Camera.Parameters params = camera.getParameters();
                            int currentZoom = params.getZoom();
                            int maxZoom = params.getMaxZoom();
                            if (currentZoom != progress && maxZoom >= progress) {
                                params.setZoom(progress);
                                camera.setParameters(params);
                            }
                        }
                    }
                }

                @Override
                @SuppressLint("WrongConstant")
                public void onStartTrackingTouch(SeekBar seekBar) {
                    zoomHandler.removeCallbacks(hideZoomRunnable);
                    zoomSeekBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    zoomHandler.removeCallbacks(hideZoomRunnable);
                    zoomHandler.postDelayed(hideZoomRunnable, 3000);
                }
            });
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                // maxZoom is also what ScaleListener maps the pinch factor onto.
                maxZoom = params.getMaxZoom();
                zoomSeekBar.setMax(maxZoom);
            }
        }
    }

    public void incrementTodayPhotoCountPlaceholder() {
    }

    @SuppressLint("WrongConstant")
    public final void flashCaptureAnimation() {
        final View view = findViewById(R.id.capture_shuffle);
        AlphaAnimation flash = new AlphaAnimation(0, 0.8f);
        flash.setDuration(100);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount(1);
        flash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        /* set to visible and run animation */
        view.setVisibility(View.VISIBLE);
        view.startAnimation(flash);

    }

    @SuppressLint({"ResourceType", "WrongConstant"})
    public static class ColorSpinnerAdapter extends ArrayAdapter<String> {

        public List<String> colors;
        public Context context;

        public ColorSpinnerAdapter(Context ctx, int txtViewResourceId, List<String> colors) {
            super(ctx, txtViewResourceId, colors);
            this.colors = colors;
            context = ctx;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            CheckedTextView mySpinner = (CheckedTextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(android.R.layout.simple_spinner_dropdown_item, prnt, false);
            mySpinner.setBackgroundColor(Integer.parseInt(colors.get(position)));
            return mySpinner;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            TextView mySpinner = (TextView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(android.R.layout.simple_spinner_item, prnt, false);
            mySpinner.setBackgroundColor(Integer.parseInt(colors.get(pos)));
            return mySpinner;
        }
    }

    /**
     * Multiplies the running factor by each step of the pinch and clamps it to 1..3, then maps it
     * to a zoom index with (scale - 1) * maxZoom / 2, so with maxZoom 60 a factor of 2 gives 30
     * and 3 reaches 60; the seek bar is moved to match.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (previewActive && camera != null) {
                zoomScale *= detector.getScaleFactor();
                zoomScale = Math.max(1, Math.min(zoomScale, 3.0f));
                Camera.Parameters params = camera.getParameters();
                if (params.isZoomSupported()) {
                    float maxZoomValue = maxZoom;
                    int zoom = (int) ((zoomScale - 1) * maxZoomValue / 2);
                    zoomLevel = zoom;
                    params.setZoom(zoomLevel);
                    camera.setParameters(params);
                    zoomSeekBar.setProgress(zoomLevel);
                }
            }
            return true;
        }

        @Override
        @SuppressLint("WrongConstant")
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch marks the gesture so the finger lift that ends it does not trigger
            // tap-to-focus.
            gestureInProgress = true;
            zoomHandler.removeCallbacks(hideZoomRunnable);
            zoomSeekBar.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            zoomHandler.removeCallbacks(hideZoomRunnable);
            zoomHandler.postDelayed(hideZoomRunnable, 3000);
        }
    }

    /* listener to handle orientation changes and rotate controls */
    public class OrientationSensorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            /*
             * raw sensor data, need to interpret this correctly to determine
             * orientation
             */
            float ax = event.values[0];
            float ay = event.values[1];
            float az = event.values[2];
            // A reading must exceed 7 on one axis to count; between the thresholds the previous
            // sensorOrientation stays, so tilted positions do not flicker.
            if (ay > 7) {
                sensorOrientation = 0;
            } else if (ay < -7) {
                sensorOrientation = 2;
            } else if (ax > 7) {
                sensorOrientation = 1;
            } else if (ax < -7) {
                sensorOrientation = 3;
            }
            // Converts old and new orientation to 0, 90, 180 or 270 degrees and animates the icons
            // over 200 ms, setting the final rotation when each animation ends.
            if (sensorOrientation != displayOrientation) {
                float tmp0 = 0.0f, tmp1 = 0.0f;
                if (displayOrientation == 0) {
                    tmp0 = 0.0f;
                } else if (displayOrientation == 2) {
                    tmp0 = 180.0f;
                } else if (displayOrientation == 1) {
                    tmp0 = 90.0f;
                } else if (displayOrientation == 3) {
                    tmp0 = 270.0f;
                }
                if (sensorOrientation == 0) {
                    tmp1 = 0.0f;
                } else if (sensorOrientation == 2) {
                    tmp1 = 180.0f;
                } else if (sensorOrientation == 1) {
                    tmp1 = 90.0f;
                } else if (sensorOrientation == 3) {
                    tmp1 = 270.0f;
                }
                // rotate the short way round
                if (tmp1 - tmp0 > 180) {
                    tmp1 -= 360;
                } else if (tmp0 - tmp1 > 180) {
                    tmp1 += 360;
                }
                String s = "Rotate change from: " + tmp0 + " to: " + tmp1;
                displayOrientation = sensorOrientation;
                final float finalTmp = tmp1;
                RotateAnimation rotate = new RotateAnimation(tmp0, tmp1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        settingsIcon.setRotation(finalTmp);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rotate.setDuration(200);
                rotate.setFillEnabled(true);
                settingsIcon.startAnimation(rotate);

                // Photo mode turns the capture button and video mode the record button, because
                // only that one is visible.
                if (cameraMode == 0) {
                    Animation captureRotate = new RotateAnimation(tmp0, tmp1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);
                    captureRotate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            captureButton.setRotation(finalTmp);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    captureRotate.setDuration(200);
                    captureRotate.setFillEnabled(true);
                    captureButton.startAnimation(captureRotate);
                } else {
                    Animation recordRotate = new RotateAnimation(tmp0, tmp1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);
                    // rotationAngle is one shared field read when each animation ends; every
                    // assignment in this pass stores the same tmp1, so all buttons end on the same
                    // angle.
                    rotationAngle = tmp1;
                    recordRotate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggleRecordingButton.setRotation(rotationAngle);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    recordRotate.setDuration(200);
                    recordRotate.setFillEnabled(true);
                    toggleRecordingButton.startAnimation(recordRotate);
                }
                Animation galleryRotate = new RotateAnimation(tmp0, tmp1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                rotationAngle = tmp1;
                galleryRotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        galleryButton.setRotation(rotationAngle);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                galleryRotate.setDuration(200);
                galleryRotate.setFillEnabled(true);
                galleryButton.startAnimation(galleryRotate);

                Animation toggleCameraRotate = new RotateAnimation(tmp0, tmp1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                rotationAngle = tmp1;
                toggleCameraRotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        switchCameraButton.setRotation(rotationAngle);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                toggleCameraRotate.setDuration(200);
                toggleCameraRotate.setFillEnabled(true);
                switchCameraButton.startAnimation(toggleCameraRotate);

                if (!isPackageAvailable()) {
                    Animation unusedRotate = new RotateAnimation(tmp0, tmp1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            0.5f);
                    rotationAngle = tmp1;
                    unusedRotate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    unusedRotate.setDuration(200);
                    unusedRotate.setFillEnabled(true);
                }
                Animation spareRotate = new RotateAnimation(tmp0, tmp1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                rotationAngle = tmp1;
                spareRotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                spareRotate.setDuration(200);
                spareRotate.setFillEnabled(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Returning true from onDown is required for the detector to report the fling that follows.
     */
    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            String flingMsg = "onFling: " + e1.toString() + e2.toString();
            // Flings are ignored during a recording so the mode cannot change mid-recording.
            if (recordingStarted) {
                return false;
            }
            try {
                // A swipe is rejected if it drifts more than 250 pixels vertically; it must move
                // more than 120 pixels horizontally at over 200 pixels per second.
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    gestureInProgress = true;
                    // Right to left moves to the next mode, photo 0 to video 1; left to right
                    // moves back; the mode stays within 0..1.
                    if (cameraMode < 1) {
                        cameraModePager.setCurrentMode((cameraMode + 1), true);
                    }
                    return true;
                }
                // left to right swipe
                if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                    gestureInProgress = true;
                    if (cameraMode > 0) {
                        cameraModePager.setCurrentMode((cameraMode - 1), true);
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public class PreviewTouchListener implements View.OnTouchListener {
        public float downX = 0.0f;
        public float downY = 0.0f;

        /**
         * Shows an exposure slider over the camera's compensation range; a minimum and maximum of
         * both 0 mean compensation is unsupported, so nothing is shown.
         */
        @SuppressLint("WrongConstant")
        public final void applyExposureCompensation() {
            Camera.Parameters parms = camera.getParameters();
            final int minExposureCompensation = parms.getMinExposureCompensation();
            int maxExposureCompensation = parms.getMaxExposureCompensation();
            if (maxExposureCompensation != 0 || minExposureCompensation != 0) {
                final int currentCompensation = parms.getExposureCompensation();
                // The seek bar starts at 0, so the range is shifted: min -12, max 12 and current 0
                // give a maximum of 24 and progress 12, and moving to 18 sets compensation +6.
                exposureSeekBar.setMax(maxExposureCompensation - minExposureCompensation);
                exposureSeekBar.setProgress(currentCompensation - minExposureCompensation);
                exposureValueText.setText(String.valueOf(currentCompensation));
                exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int newCompensation = progress + minExposureCompensation;
                        Camera.Parameters parms = camera.getParameters();
                        parms.setExposureCompensation(newCompensation);
                        camera.setParameters(parms);
                        exposureValueText.setText(String.valueOf(newCompensation));
                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        exposureHandler.removeCallbacks(hideExposureRunnable);
                        exposureLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        exposureHandler.removeCallbacks(hideExposureRunnable);
                        exposureHandler.postDelayed(hideExposureRunnable, 3000);
                    }
                });
                exposureLayout.setVisibility(View.VISIBLE);
                exposureHandler.removeCallbacks(hideExposureRunnable);
                exposureHandler.postDelayed(hideExposureRunnable, 3000);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both detectors see every event before tap handling, so a pinch or fling can set
            // gestureInProgress before the ACTION_UP check.
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Tap to focus only when no scale or fling gesture happened and the finger barely moved
                if (!gestureInProgress && camera != null && previewActive) {
                    float newX = event.getX();
                    float newY = event.getY();
                    // A tap moved less than 10 pixels on each axis between down and up; longer
                    // moves do nothing here.
                    if (Math.abs(downX - newX) < 10 && Math.abs(downY - newY) < 10) {
                        boolean canFocus = false;
                        List<String> supportedFocus = camera.getParameters().getSupportedFocusModes();
                        if (supportedFocus != null) {
                            for (String focus : supportedFocus) {
                                if (focus.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                    canFocus = true;
                                    break;
                                }
                            }
                        }
                        if (canFocus) {
                            // A 200x200 square centered on the tap, shifted to stay inside the
                            // view: a tap at x 50 gives left -50, which becomes 0..200.
                            Rect rect = new Rect((int) (newX - 100), (int) (newY - 100), (int) (newX + 100),
                                    (int) (newY + 100));
                            if (rect.left < 0) {
                                rect.left = 0;
                                rect.right = rect.left + 200;
                            }
                            if (rect.top < 0) {
                                rect.top = 0;
                                rect.bottom = rect.top + 200;
                            }
                            if (rect.right > v.getWidth()) {
                                rect.right = v.getWidth();
                                rect.left = rect.right - 200;
                            }
                            if ((rect.bottom) > v.getHeight()) {
                                rect.bottom = v.getHeight();
                                rect.top = rect.bottom - 200;
                            }
                            if (focusIndicatorEnabled) {
                                drawingView.setColor(0xEED7D7D7);
                                drawingView.showFocusRect(true, rect);
                                drawingView.invalidate();
                                focusHandler.removeCallbacks(focusResetRunnable);
                            }
                            /* process the focus area in camera coordinates */
                            float x2 = newY / v.getHeight() - 0.5f;
                            float y2 = 1 - (newX / v.getWidth()) - 0.5f;
                            String s = "onTouch x: " + x2 + " y: " + y2;
                            Camera.Parameters parms = camera.getParameters();
                            if (parms.getMaxNumFocusAreas() != 0) {
                                Rect focusArea = new Rect();
                                // Camera areas use a -1000..1000 grid; the half-width scales with
                                // the preview shape, 1080 * 200 / 1440 = 150 for a 1440x1080
                                // preview, against a fixed half-height of 200.
                                int areaSize = previewHeight * 200 / previewWidth;
                                int left = (int) (x2 * 2000);
                                int top = (int) (y2 * 2000);
                                focusArea.set(left - areaSize, top - 200, left + areaSize, top + 200);
                                // Out-of-range sides are shifted back inside, not cropped: a tap
                                // at the bottom edge gives x2 0.5 and left 1000, so the area spans
                                // 850..1150 and becomes 700..1000.
                                if (focusArea.left < -1000) {
                                    focusArea.left = -1000;
                                    focusArea.right = areaSize * 2 + focusArea.left;
                                }
                                if (focusArea.top < -1000) {
                                    focusArea.top = -1000;
                                    focusArea.bottom = focusArea.top + 400;
                                }
                                if (focusArea.right > 1000) {
                                    focusArea.right = 1000;
                                    focusArea.left = focusArea.right - areaSize * 2;
                                }
                                if (focusArea.bottom > 1000) {
                                    focusArea.bottom = 1000;
                                    focusArea.top = focusArea.bottom - 400;
                                }
                                ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                                // A weight of 1000 is the maximum; the same single area is used
                                // for metering when the camera supports metering areas.
                                focusAreas.add(new Camera.Area(focusArea, 1000));
                                List<String> focusModes = parms.getSupportedFocusModes();
                                if (focusModes != null) {
                                    for (String focus : focusModes) {
                                        if (focus.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                            parms.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                            break;
                                        }
                                    }
                                }
                                parms.setFocusAreas(focusAreas);
                                if (parms.getMaxNumMeteringAreas() != 0) {
                                    parms.setMeteringAreas(focusAreas);
                                }
                                camera.setParameters(parms);
                                applyExposureCompensation();
                                // Auto focus runs after the new areas and exposure slider are in
                                // place; AutoFocusListener then colors the square and goes back to
                                // continuous focus.
                                camera.autoFocus(new AutoFocusListener());
                            }
                        } else {
                            applyExposureCompensation();
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                gestureInProgress = false;
                downX = event.getX();
                downY = event.getY();
            }
            return true;
        }

        public class AutoFocusListener implements Camera.AutoFocusCallback {
            @Override
            public void onAutoFocus(boolean success, Camera focusCamera) {
                // Green means focus succeeded and red that it failed; in both cases the square is
                // cleared one second later by FocusResetRunnable.
                if (success) {
                    drawingView.setColor(0xEE00FF00);
                    drawingView.invalidate();
                    /* remove focus indications after 1 second */
                    focusHandler.postDelayed(focusResetRunnable, 1000);
                } else {
                    drawingView.setColor(0xEEFF0000);
                    drawingView.invalidate();
                    /* remove focus indications after 1 second */
                    focusHandler.postDelayed(focusResetRunnable, 1000);
                }
                // Continuous picture or video focus, by mode, is restored so the camera keeps
                // focusing on its own after the tap.
                Camera.Parameters parms = camera.getParameters();
                List<String> supportedFocusModes = parms.getSupportedFocusModes();
                if (supportedFocusModes != null) {
                    for (String focus : supportedFocusModes) {
                        if (cameraMode == 0) {
                            if (focus.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                break;
                            }
                        } else {
                            if (focus.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                break;
                            }
                        }
                    }
                }
                camera.setParameters(parms);
            }
        }
    }

    public class FocusResetRunnable implements Runnable {
        @Override
        public void run() {
            drawingView.showFocusRect(false, new Rect(0, 0, 0, 0));
            drawingView.invalidate();
        }
    }

    public class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Builds the dialog only if onCreate has not done so, then shows it; onShow then
            // refreshes its contents.
            if (!settingsDialogCreated) {
                createSettingsDialog();
                settingsDialogCreated = true;
            }
            settingDialog.show();
        }
    }

    public class ExposureHideRunnable implements Runnable {
        @Override
        @SuppressLint("WrongConstant")
        public void run() {
            exposureLayout.setVisibility(View.INVISIBLE);
        }
    }

    public class ZoomHideRunnable implements Runnable {
        @Override
        @SuppressLint("WrongConstant")
        public void run() {
            zoomSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the default shutter sound with a system click; clickCapture passes this callback
     * only when the shutter sound is enabled.
     */
    public class ShutterSoundCallback implements Camera.ShutterCallback {
        @Override
        @SuppressLint("WrongConstant")
        public void onShutter() {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
        }
    }
}
