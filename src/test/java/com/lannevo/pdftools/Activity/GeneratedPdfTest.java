/*
 * Drives the screen that lists the tools' saved PDFs, under Robolectric, against real files
 * written into per-tool folders of the test storage. Each test writes files with fixed modified
 * times and opens the screen on a tab through the "PagerPosition" extra. It then reaches that
 * tab's rows through the page fragment tagged "f" plus the tab index. Row actions go through a tap
 * that opens an action dialog and then a tap on one of its entries; selection actions go through
 * the fragment's action mode menu. The helpers that tap or touch idle the main looper afterwards,
 * so asserted views and files already reflect queued work.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lannevo.pdftools.Fragment.PdfDisplayFragment;
import com.lannevo.pdftools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeneratedPdfTest {

    /**
     * Fixed modified time for the written files, so the shown date and the newest-first order do
     * not depend on when the test runs.
     */
    private static final long T = 1710511500000L;
    /**
     * The date text that rows and the info dialog must show for a file modified at T, in this
     * pattern and the default time zone of the test JVM.
     */
    private static final String DATE = new SimpleDateFormat("MM/dd/yyyy HH:mm").format(T);
    /**
     * 100 ms past the platform long-press timeout, so a touch held this long counts as a long
     * press rather than a tap.
     */
    private static final long LONG_PRESS = ViewConfiguration.getLongPressTimeout() + 100;
    private Generated_Pdf screen;

    @Before
    public void setUp() {
        setUpHost();
    }

    /** Writes a one-page PDF into a tool's output folder (the *_folder strings). */
    private static File output(String folder, String name, long modified) throws IOException {
        File file = writePdf("PDFTools/" + folder + "/" + name, 1);
        // Sets the time the list is ordered by and whose date it shows; the boolean result of
        // setLastModified is ignored.
        file.setLastModified(modified);
        return file;
    }

    /** Opens the screen with the intent the tools send after saving. */
    private void open(int pagerPosition) {
        // The extra picks the tab the screen opens on; the first test checks that position 4 ends
        // up selected.
        screen = (Generated_Pdf) start(new Intent(context(), Generated_Pdf.class).putExtra("PagerPosition", pagerPosition));
        // The page fragment and its view exist only after that tab is laid out, so the helper
        // waits for them before returning.
        idleUntil(() -> page(pagerPosition) != null);
    }

    private View page(int tab) {
        // Looks the page up by tag "f" plus the tab index; the result is null while that tab's
        // fragment has not been created.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("f" + tab);
        return fragment == null ? null : fragment.getView();
    }

    private RecyclerView list(int tab) {
        // Idles first so adapter updates posted by a rename or delete are laid out before rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return page(tab).findViewById(R.id.pdflist);
    }

    private List<String> names(int tab) {
        RecyclerView list = list(tab);
        List<String> names = new ArrayList<>();
        // Walks attached child views only, so it sees just the rows that are laid out, which
        // covers the few files each test writes.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.pdfname)));
        }
        return names;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps a row, then an entry of the action dialog that opens. */
    private void rowAction(int tab, int row, int entry) {
        // The tap opens the row's action dialog; the entry is then looked up in the newest dialog,
        // so this relies on that tap having shown one.
        list(tab).getChildAt(row).findViewById(R.id.click_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button, given as a DialogInterface BUTTON_ constant, of the newest dialog, which
     * must be an AlertDialog; the delete test backs out with BUTTON_NEUTRAL and confirms with
     * BUTTON_POSITIVE.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent chosen() {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check the
        // open chooser and then the share chooser.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and the asserts run on that inner
        // intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The file that a content URI of the media index stands for. */
    private static String pathOf(Uri uri) {
        // Reads the DATA column of the row the URI names; moveToFirst fails the test if the URI
        // resolves to no row.
        try (Cursor row = context().getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    /** A finger held on a row for this long, through the list's touch handling. */
    private static void touch(RecyclerView list, int row, long millis) {
        View child = list.getChildAt(row);
        // A point a quarter across and half down the row, so it lies inside the row's bounds.
        float x = child.getLeft() + child.getWidth() / 4f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Both events share this down time, as the events of one gesture must.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock by millis while the finger is down, so a pending long-press
        // callback fires when millis passes the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The event time is read again after the wait, so the up lands millis after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The selection bar of the page on this tab. */
    private ActionMode mode(int tab) {
        // Reads the fragment's mActionMode field directly; it is null when no selection bar is
        // open.
        return ((PdfDisplayFragment) screen.getSupportFragmentManager().findFragmentByTag("f" + tab)).mActionMode;
    }

    private String title(int tab) {
        return mode(tab).getTitle().toString();
    }

    /** Taps an item of the selection bar. */
    private void modeAction(int tab, int id) {
        // Runs the menu item's handler as a tap on it would, without needing the bar's views.
        mode(tab).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnPagerPositionAndEachTabListsItsToolFolderNewestFirst() throws Exception {
        // Seven tab titles but only six folders: the Rotate tab gets no file here and must show as
        // empty.
        String[] titles = {"Merge PDF", "Split PDF", "Delete Page", "Extract Page", "Lock PDF", "Unlock PDF", "Rotate Page"};
        String[] folders = {"MergePDF", "SplitPDF", "DeletePages", "ExtractPages", "LockPDF", "UnlockPDF"};
        for (int tab = 0; tab < folders.length; tab++) {
            output(folders[tab], "out" + tab + ".pdf", T);
        }
        // One minute older than out0.pdf, so it must come second on tab 0.
        output("MergePDF", "earlier.pdf", T - 60000);
        // A folder with no tab of its own; its file must appear on no list.
        output("WaterMark", "marked.pdf", T);
        open(4);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(4, tabs.getSelectedTabPosition());
        View row = list(4).getChildAt(0);
        assertEquals(DATE, text(row.findViewById(R.id.date)));
        long size = storage("PDFTools/LockPDF/out4.pdf").length();
        // Size is shown in whole KB rounded from bytes, e.g. 1500 bytes gives 1500 / 1024.0 =
        // 1.46, shown as "1KB".
        assertEquals(Math.round(size / 1024.0) + "KB", text(row.findViewById(R.id.pdfsize)));

        for (int tab = 0; tab < titles.length; tab++) {
            assertEquals(titles[tab], text(tabs.getTabAt(tab).getCustomView()));
            tabs.getTabAt(tab).select();
            int shown = tab;
            // Selecting a tab creates its page later, so the loop waits for it before reading
            // rows.
            idleUntil(() -> page(shown) != null);
            List<String> expected = tab == 0 ? Arrays.asList("out0.pdf", "earlier.pdf")
                    : tab == 6 ? Arrays.asList() : Arrays.asList("out" + tab + ".pdf");
            assertEquals(expected, names(tab));
            // The empty message must show on the Rotate tab only, which is the one tab listing
            // nothing.
            assertEquals(tab == 6, page(tab).findViewById(R.id.default_msg).getVisibility() == View.VISIBLE);
        }
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openAndShareHandTheFileToAChooserAndInfoShowsIt() throws Exception {
        File file = output("SplitPDF", "part.pdf", T);
        open(1);

        rowAction(1, 0, R.id.open);
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The view intent carries a content URI; pathOf maps it back to prove it names the written
        // file.
        assertEquals(file.getAbsolutePath(), pathOf(view.getData()));

        rowAction(1, 0, R.id.share1);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share intent sends the file as EXTRA_STREAM rather than as its data.
        assertEquals(file.getAbsolutePath(), pathOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));

        list(1).getChildAt(0).findViewById(R.id.info_button).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("part.pdf", text(info.findViewById(R.id.f_name)));
        // matches must fit the whole text, so the shown path has to start with "/PDFTools/" and
        // end in part.pdf.
        assertTrue(text(info.findViewById(R.id.f_path)).matches("/PDFTools/.*part\\.pdf"));
        assertEquals(DATE, text(info.findViewById(R.id.f_date)));
    }

    @Test
    public void renameRefusesABlankNameThenRenamesTheFileAndTheRow() throws Exception {
        File file = output("RotatePDF", "page.pdf", T);
        open(6);

        rowAction(6, 0, R.id.rename1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // OK pressed with the name field still empty.
        prompt.findViewById(R.id.btn_ok1).performClick();
        assertEquals("Name cannot be blank", toast());
        // The prompt stays open after a refused name, so the user can type again.
        assertTrue(prompt.isShowing());

        ((EditText) prompt.findViewById(R.id.inputpdfname)).setText("turned");
        prompt.findViewById(R.id.btn_ok1).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(file.exists());
        // The typed name gets ".pdf" appended and the file stays in its folder.
        assertTrue(new File(file.getParentFile(), "turned.pdf").exists());
        assertEquals(Arrays.asList("turned.pdf"), names(6));
    }

    @Test
    public void deleteAsksThenRemovesFileAndRowAndTheNextRowDeletesItsOwnFile() throws Exception {
        // One minute newer, so first.pdf is row 0 and second.pdf row 1.
        File first = output("DeletePages", "first.pdf", T + 60000);
        File second = output("DeletePages", "second.pdf", T);
        open(2);

        rowAction(2, 0, R.id.delete1);
        // The neutral button backs out of the delete and leaves the file in place.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(first.exists());
        rowAction(2, 0, R.id.delete1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(Arrays.asList("second.pdf"), names(2));

        // After the removal second.pdf sits at row 0; deleting that row must remove second.pdf, so
        // the row must not still point at the file already deleted.
        rowAction(2, 0, R.id.delete1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertEquals(Arrays.asList(), names(2));
    }

    @Test
    public void longPressSelectsRowsAndDeleteRemovesTheSelectedFiles() throws Exception {
        File a = output("ExtractPages", "a.pdf", T + 120000);
        File b = output("ExtractPages", "b.pdf", T + 60000);
        File c = output("ExtractPages", "c.pdf", T);
        open(3);
        RecyclerView list = list(3);

        // A long press opens the selection bar with that row chosen.
        touch(list, 0, LONG_PRESS);
        assertEquals("1 Selected", title(3));
        modeAction(3, R.id.action_selectall);
        assertEquals("3 Selected", title(3));
        // Cancel closes the bar, which also clears the fragment's field.
        modeAction(3, R.id.action_cancle);
        assertNull(mode(3));

        touch(list, 0, LONG_PRESS);
        // With the bar open a short tap toggles a row, so rows 0 and 2, a.pdf and c.pdf, end up
        // chosen.
        touch(list, 2, 50);
        assertEquals("2 Selected", title(3));
        modeAction(3, R.id.action_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting the selection also closes the bar.
        assertNull(mode(3));
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertEquals(Arrays.asList("b.pdf"), names(3));
    }

    /** Renames a row through its action dialog. */
    private void rename(int tab, int row, String name) {
        rowAction(tab, row, R.id.rename1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.inputpdfname)).setText(name);
        prompt.findViewById(R.id.btn_ok1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameChangesOnlyTheRowsOwnFileAndAFailedRenameChangesNothing() throws Exception {
        // Same name as a Rotate file but in the Merge folder; renaming the Rotate one must leave
        // this one alone.
        File merged = output("MergePDF", "report.pdf", T);
        // Differs from scan_1.pdf in one character and lives in another folder; it must survive
        // the rename too.
        File near = output("DeletePages", "scanX1.pdf", T);
        // Newer, so report.pdf is row 0 and scan_1.pdf row 1 on the Rotate tab.
        File report = output("RotatePDF", "report.pdf", T + 60000);
        File scan = output("RotatePDF", "scan_1.pdf", T);
        open(6);

        rename(6, 0, "turned");
        rename(6, 1, "scanned");
        assertTrue(merged.exists() && near.exists());
        assertFalse(report.exists() || scan.exists());
        File turned = new File(report.getParentFile(), "turned.pdf");
        assertTrue(turned.exists() && new File(scan.getParentFile(), "scanned.pdf").exists());
        assertEquals(Arrays.asList("turned.pdf", "scanned.pdf"), names(6));

        // A name that an unlisted (empty) file in the folder holds: the media index refuses it.
        storage("PDFTools/RotatePDF/taken.pdf").createNewFile();
        rename(6, 0, "taken");
        assertEquals("File can't be renamed.", toast());
        assertTrue(turned.exists());
        // A refused rename leaves both the file and the rows as they were.
        assertEquals(Arrays.asList("turned.pdf", "scanned.pdf"), names(6));
    }
}
