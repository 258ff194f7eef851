package lib.camera.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import torteza.ra.e.WC_MainActivity;

/**
 * Rows of a choice dialog, the current choice checked.
 */
public class PositionAdapter extends ArrayAdapter<String> {
    public final int current;

    /**
     * For the text position dialog: the activity's text position is the current choice.
     */
    public PositionAdapter(WC_MainActivity activity, List<String> items) {
        this(activity, items, activity.getTextPosition());
    }

    public PositionAdapter(Context context, List<String> items, int current) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
        this.current = current;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setTextColor(Color.BLACK);
        row.setChecked(position == current);
        return row;
    }
}
