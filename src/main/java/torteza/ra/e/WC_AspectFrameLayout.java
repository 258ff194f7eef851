package torteza.ra.e;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout measured to the preview's aspect ratio (width / height of the view,
 * i.e. previewHeight / previewWidth of the camera's landscape preview size).
 */
public class WC_AspectFrameLayout extends FrameLayout {
    public double aspectRatio = -1;

    public WC_AspectFrameLayout(Context context) {
        super(context);
    }

    public WC_AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return true when the ratio changed (a new layout is requested)
     */
    public boolean setAspectRatio(double ratio) {
        if (ratio == aspectRatio) {
            return false;
        }
        aspectRatio = ratio;
        requestLayout();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || width < height * aspectRatio) {
                height = (int) Math.round(width / aspectRatio);
            } else {
                width = (int) Math.round(height * aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
