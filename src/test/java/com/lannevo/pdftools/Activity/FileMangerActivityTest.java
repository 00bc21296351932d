/*
 * Tests the PDF picker, either built directly or reached by tapping home tile 0 or 1 and then its
 * select button. Files are written with set modification times, so the list order and the date
 * text are fixed. rows, tap and search read and drive the list, and done presses Done and collects
 * the paths returned in the SelectedItem extra. The cases cover newest-first listing, toggled
 * multi selection against single selection, name search, the empty list, a recreation, permission
 * results, and the all-files access dialog with its trip to settings.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FileMangerActivityTest {

    /**
     * Fixed base time in milliseconds; the tests add steps of 60000, one minute, so each file gets
     * its own time.
     */
    private static final long T = 1710511500000L;
    private Activity picker;

    @Before
    public void setUp() {
        setUpHost();
    }

    @Test
    public void theListSurvivesARecreationAndADeniedPermissionExplainsItself() throws Exception {
        pdf("Download/a.pdf", T);
        // setup() takes the picker all the way to resumed, and recreate() below rebuilds it, so
        // the list is checked both after the first start and after a recreation.
        ActivityController<FileMangerActivity> controller = Robolectric.buildActivity(FileMangerActivity.class).setup();
        picker = controller.get();
        assertEquals(Arrays.asList("a.pdf"), rows(list()));

        picker = controller.recreate().get();
        assertEquals(Arrays.asList("a.pdf"), rows(list()));

        // Empty arrays, as Android gives when a request is interrupted, must neither show a dialog
        // nor close the screen.
        picker.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(picker.isFinishing());

        // Two denials bring up the explanation dialog, which has a single "ok" button.
        picker.onRequestPermissionsResult(1001, new String[2], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.txtPermissionMsg)).getText().toString().startsWith("Storage permission is required"));
        assertEquals("ok", ((TextView) dialog.findViewById(R.id.txtCancel)).getText().toString());
    }

    private static String pdf(String path, long modified) throws IOException {
        File file = writePdf(path, 1);
        // The modified time sets both the row order and the date shown on the row.
        file.setLastModified(modified);
        return file.getAbsolutePath();
    }

    /** Taps a home tile and then the select button of the tool it opens. */
    private void openPicker(int tool) {
        Activity screen = openTool(tool);
        screen.findViewById(R.id.select_pdf).performClick();
        picker = next(screen);
        assertEquals(FileMangerActivity.class, picker.getClass());
    }

    private RecyclerView list() {
        RecyclerView list = picker.findViewById(R.id.rvChoosePdfList);
        // Waits until the adapter has been set before the list is read.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private void tap(String... names) {
        RecyclerView list = list();
        for (String name : names) {
            // The row to tap is found by where its name stands in the shown rows, and the looper
            // is idled after each tap, so the next lookup sees the list as it is now.
            list.getChildAt(rows(list).indexOf(name)).findViewById(R.id.card_parent).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Presses Done; returns the paths handed back. */
    private List<String> done() {
        shadowOf(picker).clickMenuItem(R.id.menu_Done);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only the paths of the returned PdfModel items are compared.
        return shadowOf(picker).getResultIntent().<PdfModel>getParcelableArrayListExtra("SelectedItem").stream()
                .map(PdfModel::getFilepath).collect(Collectors.toList());
    }

    private void search(String query, String... expected) {
        RecyclerView list = list();
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        // Opens the search view, types the query into its text field, then waits until the shown
        // rows equal exactly the expected names in that order.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        ((EditText) toolbar.findViewById(R.id.search_src_text)).setText(query);
        idleUntil(() -> rows(list).equals(Arrays.asList(expected)));
    }

    private static void allFilesAccess(int mode) {
        // Grants or withholds all-files access by setting that app-op for this package.
        shadowOf(context().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context().getApplicationInfo().uid, context().getPackageName(), mode);
    }

    @Test
    public void mergeListsPdfsNewestFirstAndTapsToggleRows() throws Exception {
        String a = pdf("Download/a.pdf", T);
        String c = pdf("Documents/c.pdf", T + 60000);
        String b = pdf("Download/b.pdf", T + 120000);
        storage("Download/empty.pdf").createNewFile();
        Files.write(storage("Download/notes.txt").toPath(), "text".getBytes());
        openPicker(0);

        // Newest first: b (T + 2 min), c (T + 1 min), then a (T), whatever their folder; the empty
        // empty.pdf and notes.txt are not listed.
        assertEquals(Arrays.asList("b.pdf", "c.pdf", "a.pdf"), rows(list()));
        assertEquals(View.GONE, picker.findViewById(R.id.nodata).getVisibility());
        // Row 2 is a.pdf: its date in the list format, three spaces, then its size, which the test
        // expects in bytes, such as "100B".
        assertEquals(new SimpleDateFormat("MM/dd/yyyy HH:mm").format(T) + "   " + new File(a).length() + "B",
                ((TextView) list().getChildAt(2).findViewById(R.id.txtFileDate)).getText().toString());
        // a is tapped twice, so it ends up unselected, leaving b and c.
        tap("a.pdf", "b.pdf", "a.pdf", "c.pdf");
        assertEquals(Arrays.asList(b, c), done());
    }

    @Test
    public void splitsSingleSelectionKeepsOnlyTheLastTappedRow() throws Exception {
        pdf("Download/a.pdf", T);
        String b = pdf("Download/b.pdf", T + 60000);
        openPicker(1);

        // In single selection, a second tap on the picked row keeps it picked, and picking b
        // dropped a.
        tap("a.pdf", "b.pdf", "b.pdf");
        assertEquals(Arrays.asList(b), done());
    }

    @Test
    public void searchFiltersByNameAndATapPicksFromTheFilteredRows() throws Exception {
        String invoice = pdf("Download/Invoice.pdf", T);
        pdf("Download/letter.pdf", T + 60000);
        pdf("Download/invitation.pdf", T + 120000);
        openPicker(1);

        // Matching ignores case and looks anywhere in the name: "INV" finds invitation and
        // Invoice, "  " shows every file and "voice" only Invoice.
        search("INV", "invitation.pdf", "Invoice.pdf");
        search("  ", "invitation.pdf", "letter.pdf", "Invoice.pdf");
        search("voice", "Invoice.pdf");
        tap("Invoice.pdf");
        assertEquals(Arrays.asList(invoice), done());
    }

    @Test
    public void emptyStorageShowsNoDataAndDoneWithNoneChosenStays() {
        openPicker(0);
        list();

        // With no PDFs the no-data view shows; Done with nothing chosen gives a toast and leaves
        // the picker open.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.nodata).getVisibility());
        shadowOf(picker).clickMenuItem(R.id.menu_Done);
        assertEquals("Select 0 Items.", toast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void withoutAccessCancelClosesAndSaveOpensSettingsUntilAccessIsGranted() throws Exception {
        pdf("Download/a.pdf", T);
        // With access withheld the picker shows its dialog instead of the list, and Cancel closes
        // the picker.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        openPicker(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.cardCancel).performClick();
        assertTrue(picker.isFinishing());

        openPicker(0);
        // On the first pass access is still withheld after the return from settings, so the dialog
        // comes back; on the second pass it is granted, and the list loads.
        for (int mode : new int[]{AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            assertNull(((RecyclerView) picker.findViewById(R.id.rvChoosePdfList)).getAdapter());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.cardSave).performClick();
            Intent settings = shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
            // Settings is opened for this package alone, through a "package:" URI.
            assertEquals("package:com.lannevo.pdftools", settings.getDataString());
            allFilesAccess(mode);
            // The result code is CANCELED both times, so the picker checks access again whatever
            // code comes back.
            shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        }
        assertEquals(Arrays.asList("a.pdf"), rows(list()));
    }

    @Test
    public void singleSelectionFollowsThePickedFileThroughSearches() throws Exception {
        String one = pdf("Download/one.pdf", T);
        pdf("Download/two.pdf", T + 60000);
        pdf("Download/three.pdf", T + 120000);
        openPicker(1);

        // The earlier pick sat past the end of the shorter list, then is hidden by the next query.
        tap("one.pdf");
        // "t" keeps three and two; one drops out.
        search("t", "three.pdf", "two.pdf");
        tap("two.pdf");
        search("e", "three.pdf", "one.pdf");
        for (int i = 0; i < 2; i++) {
            // two, the current pick, is filtered out, so neither shown row has the colorPrimary
            // stroke.
            assertNotEquals("the hidden pick marks no row", context().getColor(R.color.colorPrimary),
                    ((MaterialCardView) list().getChildAt(i).findViewById(R.id.card_parent)).getStrokeColor());
        }
        tap("one.pdf");
        // Only one.pdf comes back, since the new tap replaced the hidden pick.
        assertEquals(Arrays.asList(one), done());
    }
}
