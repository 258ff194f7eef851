package lib.camera.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import torteza.ra.e.WC_MainActivity;

/**
 * The two camera modes (0 photo, 1 video); the saved mode is highlighted, a tap switches.
 */
public class CameraModePager extends LinearLayout implements View.OnClickListener {

    public CameraModePager(Context context) {
        this(context, null);
    }

    public CameraModePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the activity reads its cameraMode from this preference after inflating the layout
        int mode = context.getSharedPreferences("prefName", Context.MODE_PRIVATE).getInt("cameraMode", 0);
        String[] names = {"PHOTO", "VIDEO"};
        for (int i = 0; i < names.length; i++) {
            TextView text = new TextView(context);
            text.setText(names[i]);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 20, 0, 20);
            text.setTextColor(i == mode ? Color.YELLOW : Color.WHITE);
            text.setOnClickListener(this);
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onClick(View view) {
        setCurrentMode(indexOfChild(view), true);
    }

    /**
     * Saves the mode and recreates the activity so the camera reopens in it.
     */
    public void setCurrentMode(int mode, boolean animate) {
        WC_MainActivity activity = (WC_MainActivity) getContext();
        if (mode == activity.cameraMode) {
            return;
        }
        activity.getSharedPreferences("prefName", Context.MODE_PRIVATE).edit().putInt("cameraMode", mode).commit();
        activity.cameraMode = mode;
        activity.recreate();
    }
}
