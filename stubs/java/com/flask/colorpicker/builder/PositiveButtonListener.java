// Stand-in for the colour picker library's positive-button listener: hands the picked colour on.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public class PositiveButtonListener implements DialogInterface.OnClickListener {
    private final ColorPickerDialogBuilder builder;
    private final ColorPickerClickListener listener;

    public PositiveButtonListener(ColorPickerDialogBuilder builder, ColorPickerClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(builder.colorPickerView.getSelectedColor());
    }
}
