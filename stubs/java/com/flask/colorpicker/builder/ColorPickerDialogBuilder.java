// Stand-in for the colour picker library's ColorPickerDialogBuilder: the dialog's parts as fields.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

/**
 * Parts are public fields with no with(), setters or build(), unlike the library, which hides them
 * behind a fluent builder.
 */
public class ColorPickerDialogBuilder {
    public AlertDialog.Builder builder;
    public LinearLayout pickerContainer;
    public ColorPickerView colorPickerView;
    public LightnessSlider lightnessSlider;
    public AlphaSlider alphaSlider;
    public EditText colorEdit;
    public LinearLayout colorPreview;
    public boolean isLightnessSliderEnabled = true;
    public boolean isAlphaSliderEnabled = true;
    public boolean isColorEditEnabled = false;
    public boolean isPreviewEnabled = false;
    public int pickerCount = 5;
    public Integer[] initialColor = new Integer[5];

    /**
     * Public here and with no padding or theme, unlike the library's private constructor.
     */
    public ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.VERTICAL);
        colorPickerView = new ColorPickerView(context);
        pickerContainer.addView(colorPickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.P.mView = pickerContainer;
    }

    // index of the last colour set, the selected one
    public Integer getStartOffset(Integer[] colors) {
        int index = 0;
        for (int x = 0; x < colors.length && colors[x] != null; x++) {
            index = x;
        }
        return index;
    }

    public int getStartColor(Integer[] colors) {
        return colors[getStartOffset(colors)];
    }

    public static int getDimensionAsPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
