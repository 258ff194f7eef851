package torteza.ra.e;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The bottom bar holding the capture, record, gallery and camera switch buttons.
 */
public class WC_RayMenu extends RelativeLayout {

    public WC_RayMenu(Context context) {
        super(context);
    }

    public WC_RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
