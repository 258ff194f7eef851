package torteza.ra.e;

import java.util.ArrayList;
import java.util.List;

/**
 * The font dialog: shows the font names, sets the chosen font file (the first entry is the default font).
 */
public class FontClickListener extends ChoiceClickListener {
    public final List<String> fonts;

    public FontClickListener(WC_MainActivity activity, List<String> fonts) {
        super(activity, new ArrayList<String>(), "Select Font", "Font");
        this.fonts = fonts;
        names.add(fonts.get(0));
        for (String path : fonts.subList(1, fonts.size())) {
            names.add(activity.fontMap.get(path));
        }
    }

    @Override
    public int current() {
        return fonts.indexOf(activity.getTextFont());
    }

    @Override
    public void choose(int position) {
        activity.setTextFont(fonts.get(position));
    }
}
