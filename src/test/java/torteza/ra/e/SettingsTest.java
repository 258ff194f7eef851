/*
 * Robolectric tests that drive the camera activity's settings dialog. Setup copies two real DejaVu
 * fonts into /data/fonts. Each test starts the activity through Host and waits for its font scan
 * to fill fontMap and wire the font button. It then types, picks list rows or taps the colour
 * picker, and checks the static customText and cameraSettings and the "prefName" preferences.
 * Every file and folder a test creates goes into made, which teardown deletes.
 */
package torteza.ra.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.flask.colorpicker.ColorPickerView;

import java.awt.Font;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Cameras.class)
public class SettingsTest {
    static final File FONTS = new File("/data/fonts");
    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");
    /**
     * Everything this class created, parents before children, so deleting from the end removes
     * files before their folders.
     */
    final List<File> made = new ArrayList<>();
    File sans;
    File serif;

    /** One of the folders the app scans gets two real TrueType fonts before the activity starts. */
    @Before
    public void fontFolder() throws Exception {
        // Walks up to the first existing ancestor, inserting each missing folder at the front: if
        // only /data exists, made gets [/data/fonts]; if neither exists, [/data, /data/fonts].
        for (File d = FONTS; !d.exists(); d = d.getParentFile()) {
            made.add(0, d);
        }
        assertTrue(FONTS.isDirectory() || FONTS.mkdirs());
        sans = put("settingstest-sans.ttf", Files.readAllBytes(new File(DEJAVU, "DejaVuSans.ttf").toPath()));
        serif = put("settingstest-serif.ttf", Files.readAllBytes(new File(DEJAVU, "DejaVuSerif-Bold.ttf").toPath()));
    }

    @After
    public void removeMade() {
        // Reverse order deletes the fonts before /data/fonts and that before /data; a failed
        // delete only returns false, so cleanup never fails a test.
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
    }

    /**
     * Files.write creates or overwrites the file in FONTS; recording it in made gets it deleted
     * after the test.
     */
    File put(String name, byte[] data) throws Exception {
        File f = new File(FONTS, name);
        Files.write(f.toPath(), data);
        made.add(f);
        return f;
    }

    /** Starts the screen, waits for the font scan to wire the buttons, opens the settings dialog. */
    static WC_MainActivity openSettings() throws Exception {
        WC_MainActivity a = Host.start();
        View font = a.settingDialog.findViewById(R.id.btnFont);
        // Polls until SystemClock.uptimeMillis passes start plus 10000, sleeping 2 ms and calling
        // Host.idle each round, until fontMap is set and the font button has a listener.
        long end = SystemClock.uptimeMillis() + 10000;
        while (a.fontMap == null || !font.hasOnClickListeners()) {
            assertTrue("font scan did not finish", SystemClock.uptimeMillis() < end);
            Thread.sleep(2);
            Host.idle();
        }
        a.settingsIcon.performClick();
        Host.idle();
        assertSame(a.settingDialog, ShadowDialog.getLatestDialog());
        assertTrue(a.settingDialog.isShowing());
        return a;
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("prefName", Context.MODE_PRIVATE);
    }

    static void assertTypedWithFreshDate(String typed, String text) throws Exception {
        // The text must be the typed part, a newline and 22 more characters, the length of that
        // date pattern when AM/PM is two letters; e.g. 'Main St 5' (9 chars) gives 32.
        assertTrue(text, text.startsWith(typed + "\n") && text.length() == typed.length() + 23);
        // Parsed in the default locale and time zone; a date more than 60 seconds from now, like a
        // stored old one, fails.
        long at = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a").parse(text.substring(typed.length() + 1)).getTime();
        assertTrue(text, Math.abs(System.currentTimeMillis() - at) < 60000);
    }

    @Test
    public void typedTextWithTheDateLineBecomesTheOverlayTextAndIsKept() throws Exception {
        WC_MainActivity a = openSettings();
        ((EditText) a.settingDialog.findViewById(R.id.custom_editText)).setText("Main St 5");
        // Only setText, with no confirm button, must already update the static text and the stored
        // value.
        assertTypedWithFreshDate("Main St 5", WC_MainActivity.customText);
        assertEquals(WC_MainActivity.customText, prefs(a).getString("customText", null));

        // reopening the dialog shows the typed part and keeps it
        a.settingDialog.dismiss();
        a.settingsIcon.performClick();
        Host.idle();
        // The reopened field holds just the typed part; the date line is not shown in it.
        assertEquals("Main St 5", ((EditText) a.settingDialog.findViewById(R.id.custom_editText)).getText().toString());
        assertTypedWithFreshDate("Main St 5", WC_MainActivity.customText);

        // kept on a later day: the restart keeps the typed part and puts today's date line under it
        prefs(a).edit().putString("customText", "Main St 5\n2001-02-03 04:05:06 AM").commit();
        Host.start();
        assertTypedWithFreshDate("Main St 5", WC_MainActivity.customText);
    }

    /** Opens a list dialog with a settings button and clicks the row that reads {@code label}. */
    static void pick(WC_MainActivity a, int button, String label) {
        a.settingDialog.findViewById(button).performClick();
        Host.idle();
        Dialog list = ShadowDialog.getLatestDialog();
        assertNotEquals(a.settingDialog, list);
        ListView rows = list.findViewById(R.id.listView);
        // No bound check: a label missing from the rows makes the scan run past the last row.
        int i = 0;
        while (!label.equals(rows.getAdapter().getItem(i))) {
            i++;
        }
        rows.performItemClick(null, i, i);
        Host.idle();
        assertFalse(list.isShowing());
    }

    @Test
    public void sizePositionAndFontPicksReachTheEncoderAndThePreferences() throws Exception {
        WC_MainActivity a = openSettings();
        pick(a, R.id.btnSize, a.getString(R.string.huge));
        pick(a, R.id.btnPosition, a.getString(R.string.topleft));
        pick(a, R.id.btnFont, a.fontMap.get(serif.getAbsolutePath()));
        // Huge becomes size 60 and top left alignment 5, the same values as in the textSize and
        // textPosition keys.
        assertEquals(60f, WC_MainActivity.cameraSettings.textSize, 0f);
        assertEquals(5, WC_MainActivity.cameraSettings.alignment);
        assertEquals(serif.getAbsolutePath(), WC_MainActivity.cameraSettings.fontPath);
        SharedPreferences p = prefs(a);
        assertEquals(60f, p.getFloat("textSize", 0), 0f);
        assertEquals(5, p.getInt("textPosition", 0));
        assertEquals(serif.getAbsolutePath(), p.getString("textFont", null));

        // back to the default font, the first row
        pick(a, R.id.btnFont, a.getString(R.string.defaultfont));
        // The first row stores the literal 'Default font' in fontPath, not a file path.
        assertEquals("Default font", WC_MainActivity.cameraSettings.fontPath);
    }

    @Test
    public void fontNamesAreTheFullNamesFromTheNameTable() throws Exception {
        WC_MainActivity a = openSettings();
        for (File f : new File[] {sans, serif}) {
            // AWT reads the same file; its Locale.ROOT font name is the label expected under the
            // file's absolute path.
            String name = Font.createFont(Font.TRUETYPE_FONT, f).getFontName(Locale.ROOT);
            assertEquals(name, a.fontMap.get(f.getAbsolutePath()));
        }
    }

    @Test
    public void filesWithoutAMacFullNameAreNotListed() throws Exception {
        byte[] font = Files.readAllBytes(sans.toPath());
        // the font's Mac full-name record (platform 1, name 4) turned into a Unicode-platform one
        ByteBuffer b = ByteBuffer.wrap(font.clone());
        // Table records follow the 12-byte sfnt header, 16 bytes each (tag, checksum, offset,
        // length); the search has no bound, so a name table must exist.
        int t = 12;
        while (b.getInt(t) != 0x6e616d65) {
            t += 16;
        }
        int name = b.getInt(t + 8);
        // Name table: record count at +2, then 12-byte records from +6, platform at +0 and name ID
        // at +6; a count of 3 puts records at name+6, +18, +30.
        for (int r = name + 6; r < name + 6 + 12 * b.getShort(name + 2); r += 12) {
            if (b.getShort(r) == 1 && b.getShort(r + 6) == 4) {
                // Only the platform becomes 0; name ID and string stay, so only the missing
                // platform-1 full name can keep the file out.
                b.putShort(r, (short) 0);
            }
        }
        File noMacName = put("settingstest-nomac.ttf", b.array());
        // A real font cut to 4096 bytes, so data past that point is gone; the third file is plain
        // text.
        File cut = put("settingstest-cut.ttf", Arrays.copyOf(font, 4096));
        File text = put("settingstest-text.ttf", "not a font, just some text\n".getBytes());
        WC_MainActivity a = openSettings();
        assertTrue(a.fontMap.containsKey(sans.getAbsolutePath()));
        for (File f : new File[] {noMacName, cut, text}) {
            assertFalse(f.getName(), a.fontMap.containsKey(f.getAbsolutePath()));
        }
    }

    static ColorPickerView findPicker(View v) {
        if (v instanceof ColorPickerView) {
            return (ColorPickerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ColorPickerView p = findPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void colourPickedInThePickerBecomesTheTextColourOnOk() throws Exception {
        WC_MainActivity a = openSettings();
        int before = WC_MainActivity.cameraSettings.textColor;
        a.settingDialog.findViewById(R.id.btnColor).performClick();
        Host.idle();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(colours.isShowing());
        ColorPickerView picker = findPicker(colours.getWindow().getDecorView());
        float x = picker.getWidth() * 0.85f, y = picker.getHeight() * 0.3f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        int picked = picker.getSelectedColor();
        assertNotEquals(before, picked);
        // The positive button passes the picker's current colour on; the checks below look for it
        // in three places and for the dialog closed.
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(picked, WC_MainActivity.cameraSettings.textColor);
        assertEquals(picked, prefs(a).getInt("textColor", 0));
        assertEquals(picked, a.colorValue);
        assertFalse(colours.isShowing());
    }
}
