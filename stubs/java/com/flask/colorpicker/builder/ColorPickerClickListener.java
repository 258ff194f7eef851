// Stand-in for the colour picker library's ColorPickerClickListener: gets the chosen colour.
package com.flask.colorpicker.builder;

public interface ColorPickerClickListener {
    void onClick(int color);
}
