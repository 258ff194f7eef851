/*
 * Lists the .jpg and .mp4 files directly inside the main activity's media directory, newest first
 * by last-modified time. Each row shows a 64 dp thumbnail and the file name. A tap hands the file
 * to an ACTION_VIEW handler for its MIME type, and Back reopens the camera screen and finishes
 * this one.
 */
package torteza.ra.e;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.thumbnail.ThumbnailLoader;

/**
 * The album: the photos and videos in the media folder, newest first; a tap opens one.
 */
public class WC_MyAlbumActivity extends Activity {
    /**
     * Filled once in onCreate and shared by the adapter and the click listener, so a row position
     * indexes the same file in both.
     */
    public final List<File> files = new ArrayList<File>();
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles returns null for a missing or unreadable folder, which leaves the album empty.
        File[] found = new File(WC_MainActivity.mediaDirectory).listFiles();
        if (found != null) {
            for (File file : found) {
                String name = file.getName();
                // The match is case-sensitive, so ".JPG" files are not listed.
                if (name.endsWith(".jpg") || name.endsWith(".mp4")) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts newest first, and Long.compare avoids the overflow a
                // subtraction could hit.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // 64 dp in pixels; at density 2 that is 128 px, with 32 px side and 16 px vertical
        // padding.
        final int size = (int) (64 * getResources().getDisplayMetrics().density);
        listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row is built here, so a recycled row always has the image at child 0 and
                // the name at child 1.
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(WC_MyAlbumActivity.this);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(size / 4, size / 8, size / 4, size / 8);
                    row.addView(new ImageView(WC_MyAlbumActivity.this), size, size);
                    TextView name = new TextView(WC_MyAlbumActivity.this);
                    name.setPadding(size / 4, 0, 0, 0);
                    row.addView(name);
                }
                File file = getItem(position);
                ((ImageView) row.getChildAt(0)).setImageBitmap(ThumbnailLoader.createThumbnail(file.getPath(), size, size));
                ((TextView) row.getChildAt(1)).setText(file.getName());
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                File file = files.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type comes from the extension alone; anything not ending in .mp4 is
                // sent as a JPEG.
                intent.setDataAndType(Uri.fromFile(file), file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    @Override
    public void onBackPressed() {
        // Starts the camera screen explicitly instead of relying on the back stack, then removes
        // the album.
        startActivity(new Intent(this, WC_MainActivity.class));
        finish();
    }
}
