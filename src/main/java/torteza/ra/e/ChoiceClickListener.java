/*
 * Base for buttons that pop up a list of names and apply the one picked. Subclasses report the
 * current index through current and apply a pick through choose. Each click builds a fresh dialog
 * from the cutom_size layout, scales its panel, highlights and scrolls to the current entry, and
 * after a pick calls choose and then dismisses.
 */
package torteza.ra.e;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import lib.camera.core.PositionAdapter;

/**
 * Opens the cutom_size list dialog like the position button does and hands the pick on.
 */
public abstract class ChoiceClickListener implements View.OnClickListener {
    public final WC_MainActivity activity;
    /**
     * The list position handed to choose indexes this list, so a subclass keeps its own values in
     * the same order.
     */
    public final List<String> names;
    public final String title;
    public final String header;

    public ChoiceClickListener(WC_MainActivity activity, List<String> names, String title, String header) {
        this.activity = activity;
        this.names = names;
        this.title = title;
        this.header = header;
    }

    /**
     * @return the index of the current choice
     */
    public abstract int current();

    public abstract void choose(int position);

    @Override
    public void onClick(View clickedView) {
        final Dialog listDialog = new Dialog(activity);
        // The layout must contain the listView, linerPopupSize and tvText ids looked up below.
        listDialog.setContentView(R.layout.cutom_size);
        listDialog.setTitle(title);
        ListView listView = (ListView) listDialog.findViewById(R.id.listView);
        LinearLayout linerPopupSize = (LinearLayout) listDialog.findViewById(R.id.linerPopupSize);
        TextView tvText = (TextView) listDialog.findViewById(R.id.tvText);
        tvText.setText(header);

        // 1155 by 900 in 1080-wide design pixels, scaled to the real screen.
        activity.viewScaler.scaleView(linerPopupSize, 1155, 900);

        // A transparent window background leaves only the layout's own drawing visible.
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // current is read once per click, so the highlight shows the value at the moment the
        // dialog opens.
        int current = current();
        listView.setAdapter(new PositionAdapter(activity, names, current));
        listView.setSelection(current);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                choose(position);
                listDialog.dismiss();
            }
        });

        listDialog.show();
    }
}
