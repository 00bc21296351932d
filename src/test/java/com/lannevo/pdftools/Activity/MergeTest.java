/*
 * Tests the merge tool, opened as tool 0, through its list of picked files, the drag and swipe
 * callback attached to that list, and the name prompt shown on merge. Rows show each picked file's
 * absolute path, so path() builds the expected row text the same way. Tests that must catch the
 * job mid-way route RxJava's io scheduler to the io TestScheduler, so the work waits until
 * triggerActions. tearDown undoes that with RxJavaPlugins.reset().
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.assertGenerated;
import static com.lannevo.pdftools.TestSupport.idleUntil;
import static com.lannevo.pdftools.TestSupport.openTool;
import static com.lannevo.pdftools.TestSupport.pages;
import static com.lannevo.pdftools.TestSupport.pick;
import static com.lannevo.pdftools.TestSupport.storage;
import static com.lannevo.pdftools.TestSupport.toast;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void mergesTheListInItsOrderAfterADragAndASwipe() throws Exception {
        // The picker lists newest first: a, b, c.
        writePdf("Download/a.pdf", 1).setLastModified(3_000_000);
        writePdf("Download/b.pdf", 2).setLastModified(2_000_000);
        writePdf("Download/c.pdf", 3).setLastModified(1_000_000);
        Activity merge = openTool(0);
        pick(merge, "a.pdf", "b.pdf", "c.pdf");
        RecyclerView list = merge.findViewById(R.id.filepathlistview);
        // Rows follow the picker's order: a, b, c.
        assertEquals(asList(path("a"), path("b"), path("c")), rows(list));

        ItemTouchHelper.Callback touch = attachedCallback(list);
        // Drags row 2 onto row 0; the later assert shows this moves c to the top, giving c, a, b
        // rather than swapping c and a.
        touch.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(0));
        shadowOf(merge.getMainLooper()).idle();
        // Swiping row 1 then drops a, leaving c, b.
        touch.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        shadowOf(merge.getMainLooper()).idle();
        assertEquals(asList(path("c"), path("b")), rows(list));

        mergeAs(merge, "joined");
        idleUntil(merge::isFinishing);
        // The merged file holds c's three pages, then b's two, in list order: 1, 2, 3, 1, 2.
        assertEquals(asList(1, 2, 3, 1, 2), pages(storage("PDFTools/MergePDF/joined.pdf")));
        assertGenerated(merge, 0, "joined.pdf");
    }

    @Test
    public void refusesLockedFilesFewerThanTwoFilesAndBadNames() throws Exception {
        writePdf("Download/a.pdf", 1);
        writePdf("Download/b.pdf", 2);
        // An existing output that the name check must not overwrite.
        File taken = writePdf("PDFTools/MergePDF/taken.pdf", 1);
        try (PDDocument locked = new PDDocument()) {
            locked.addPage(new PDPage());
            // User password "user", so the file cannot be opened without one.
            locked.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            locked.save(storage("Download/locked.pdf"));
        }
        Activity merge = openTool(0);
        RecyclerView list = merge.findViewById(R.id.filepathlistview);

        pick(merge, "a.pdf", "locked.pdf");
        // The encrypted file is refused and left out, so only a stays listed.
        assertEquals("Password protected file not acceptable..!", toast());
        assertEquals(asList(path("a")), rows(list));
        merge.findViewById(R.id.mergeButton).performClick();
        // One file is not enough to merge.
        assertEquals("Please Select atleast 2 Files", toast());

        pick(merge, "b.pdf");
        mergeAs(merge, "");
        assertEquals("Name cannot be blank", toast());
        mergeAs(merge, "taken");
        assertEquals("File name already exists", toast());
        // Idles so any write the refused name might have queued has run before taken.pdf is
        // checked to still hold one page.
        shadowOf(merge.getMainLooper()).idle();
        assertEquals(asList(1), pages(taken));
        assertFalse(merge.isFinishing());
    }

    @Test
    public void aFailedWriteIsReportedAndNothingOpens() throws Exception {
        writePdf("Download/a.pdf", 1);
        writePdf("Download/b.pdf", 2);
        Activity merge = openTool(0);
        pick(merge, "a.pdf", "b.pdf");
        // There is no folder "May" under the merge folder, so the merged file cannot be written.
        mergeAs(merge, "May/June");
        idleUntil(() -> "Error When Creating".equals(toast()));
        // The progress dialog is closed and the tool stays open after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(merge.isFinishing());
        assertNull(shadowOf(merge).peekNextStartedActivity());
    }

    @Test
    public void cancellingTheMergeWritesNothingAndOpensNothing() throws Exception {
        // A fresh activity from setup(); heldMerge starts the job and leaves it queued on io.
        Activity merge = heldMerge(Robolectric.buildActivity(Merge_Pdf.class).setup().get());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // The job runs only after the cancel has been pressed.
        io.triggerActions();
        shadowOf(merge.getMainLooper()).idle();
        assertFalse(storage("PDFTools/MergePDF/joined.pdf").exists());
        assertNull(shadowOf(merge).peekNextStartedActivity());
    }

    @Test
    public void leavingTheScreenDuringAMergeStopsIt() throws Exception {
        ActivityController<Merge_Pdf> controller = Robolectric.buildActivity(Merge_Pdf.class).setup();
        Activity merge = heldMerge(controller.get());
        // Tears the screen down while the job is still queued.
        controller.pause().stop().destroy();
        io.triggerActions();
        shadowOf(merge.getMainLooper()).idle();
        assertFalse(storage("PDFTools/MergePDF/joined.pdf").exists());
        assertNull(shadowOf(merge).peekNextStartedActivity());
    }

    /**
     * The scheduler that heldMerge installs and the tests trigger; JUnit makes a new test instance
     * per test, so each test gets its own.
     */
    private final TestScheduler io = new TestScheduler();

    /** Starts merging two files as "joined" with the background work held until io is triggered. */
    private Activity heldMerge(Activity merge) throws Exception {
        writePdf("Download/a.pdf", 1);
        writePdf("Download/b.pdf", 2);
        pick(merge, "a.pdf", "b.pdf");
        // Set after picking and before the merge starts, so the merge job is queued on io.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        mergeAs(merge, "joined");
        return merge;
    }

    private static String path(String name) {
        // Rows display absolute paths, so expected rows are built the same way.
        return storage("Download/" + name + ".pdf").getAbsolutePath();
    }

    /** The merge list's rows in adapter order. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for rows not laid out, so this relies
            // on every row being on screen.
            TextView row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.list_item_tv);
            rows.add(row.getText().toString());
        }
        return rows;
    }

    /** The callback of the ItemTouchHelper that the activity attached to the list. */
    private static ItemTouchHelper.Callback attachedCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // attachToRecyclerView adds the helper as an item decoration, which is how it is found
            // here.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // mCallback is private in ItemTouchHelper; reflection throws NoSuchFieldException
                // if the library renames it.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    /** Presses merge, types the name into the prompt and presses OK. */
    private static void mergeAs(Activity merge, String name) {
        // The newest dialog after this click is taken as the name prompt.
        merge.findViewById(R.id.mergeButton).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.inputpdfname)).setText(name);
        prompt.findViewById(R.id.btn_ok1).performClick();
    }
}
