/*
 * Text size chooser: sizes holds numeric strings in the same order as the display names. The
 * current size is found by rounding the activity's float size and looking up its string form, so
 * 24.4 matches "24".
 */
package torteza.ra.e;

import java.util.List;

/**
 * The text size dialog: shows the size names, sets the matching size.
 */
public class SizeClickListener extends ChoiceClickListener {
    public final List<String> sizes;

    public SizeClickListener(WC_MainActivity activity, List<String> sizes, List<String> names) {
        super(activity, names, "Select Size", "Font Size");
        this.sizes = sizes;
    }

    @Override
    public int current() {
        return sizes.indexOf(String.valueOf(Math.round(activity.getTextSize())));
    }

    @Override
    public void choose(int position) {
        // Each entry in sizes must parse as a float.
        activity.setTextSize(Float.parseFloat(sizes.get(position)));
    }
}
