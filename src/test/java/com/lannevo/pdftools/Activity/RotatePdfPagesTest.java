/*
 * Exercises the rotate screen, the seventh home tile, on a four-page PDF and reads each saved
 * page's rotation back from the output file. The tests cover rotating every page, and rotating
 * only listed pages after the list is checked against the page count. They also cover rejecting
 * malformed lists with a toast, a job failure reported without a crash, and a cancel that leaves
 * no file, screen or toast. The cancel test swaps RxJava's io scheduler, so tearDown resets the
 * global hooks after every test.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.assertGenerated;
import static com.lannevo.pdftools.TestSupport.awaitSnackbar;
import static com.lannevo.pdftools.TestSupport.idleUntil;
import static com.lannevo.pdftools.TestSupport.openTool;
import static com.lannevo.pdftools.TestSupport.pick;
import static com.lannevo.pdftools.TestSupport.storage;
import static com.lannevo.pdftools.TestSupport.toast;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotatePdfPagesTest {

    /**
     * The saved name is the source name with "Rot_" in front, in the tool's own folder.
     */
    private static final String OUT = "PDFTools/RotatePDF/Rot_four.pdf";

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Collects each page's rotation in degrees, in page order; an unturned page reports 0.
     */
    private static List<Integer> rotations(File file) throws Exception {
        List<Integer> rotations = new ArrayList<>();
        try (PDDocument document = PDDocument.load(file)) {
            for (PDPage page : document.getPages()) {
                rotations.add(page.getRotation());
            }
        }
        return rotations;
    }

    @Test
    public void unreadablePageListsAreRejectedOrReportedWithoutACrash() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(6);
        EditText pageNumbers = tool.findViewById(R.id.page_no_edittext);
        pick(tool, "four.pdf");
        // rb2 switches to listed pages, which makes the page field take part in the checks.
        tool.findViewById(R.id.rb2).performClick();
        // A space, a slash or an empty entry between commas each fails the format check at once,
        // before any work starts.
        for (String list : new String[]{"1 3", "1/3", "1,,3"}) {
            pageNumbers.setText(list);
            tool.findViewById(R.id.rotatefButton).performClick();
            assertEquals("Enter valid string format", toast());
        }
        // All digits, so it passes the format check, but it is larger than an int can hold. The
        // test expects the job to report by toast, close its progress dialog and keep the screen
        // open.
        pageNumbers.setText("99999999999");
        tool.findViewById(R.id.rotatefButton).performClick();
        idleUntil(() -> "Error When Creating".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tool.isFinishing());
    }

    @Test
    public void cancelSavesNothingAndOpensNoScreen() throws Exception {
        TestScheduler io = new TestScheduler();
        // Io work now waits in this scheduler until triggerActions, so the cancel below lands
        // before the job runs at all.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        writePdf("Download/four.pdf", 4);
        // Home's start makes the PDFTools folder that the tool saves into.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<RotatePdfPages> controller = Robolectric.buildActivity(RotatePdfPages.class).setup();
        Activity tool = controller.get();
        pick(tool, "four.pdf");
        tool.findViewById(R.id.rotatefButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Releases the held work only after the cancel, so any leftover step would run now and
        // show up in the checks below.
        io.triggerActions();
        // Destroying and then idling lets any late result post to the main thread before the file,
        // the next screen and the toast are checked.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storage(OUT).exists());
        assertNull(shadowOf(tool).peekNextStartedActivity());
        assertNull(toast());
    }

    @Test
    public void rotatesAllPages() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(6);
        pick(tool, "four.pdf");
        // With no page mode chosen, all four pages turn.
        tool.findViewById(R.id.degree90).performClick();
        tool.findViewById(R.id.rotatefButton).performClick();
        assertGenerated(tool, 6, "Rot_four.pdf");
        assertEquals(Arrays.asList(90, 90, 90, 90), rotations(storage(OUT)));
    }

    @Test
    public void specificPagesAreCheckedThenOnlyThoseTurn() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(6);
        EditText pageNumbers = tool.findViewById(R.id.page_no_edittext);
        // Pressed before any file is picked.
        tool.findViewById(R.id.rotatefButton).performClick();
        assertEquals("Please Select Files", toast());

        pick(tool, "four.pdf");
        tool.findViewById(R.id.rb2).performClick();
        tool.findViewById(R.id.degree180).performClick();
        tool.findViewById(R.id.rotatefButton).performClick();
        assertEquals("Please Enter Page Numbers", toast());

        // Page 5 is past the end of four pages. The Snackbar comes from the background check, and
        // nothing is saved or opened.
        pageNumbers.setText("2,5");
        tool.findViewById(R.id.rotatefButton).performClick();
        awaitSnackbar(tool, "PDF does not contain Page No. 5");
        assertFalse(storage(OUT).exists());
        assertNull(shadowOf(tool).peekNextStartedActivity());

        pageNumbers.setText("2");
        tool.findViewById(R.id.rotatefButton).performClick();
        assertGenerated(tool, 6, "Rot_four.pdf");
        // Only page 2 turned, by the 180 chosen above; the others keep 0.
        assertEquals(Arrays.asList(0, 180, 0, 0), rotations(storage(OUT)));
    }
}
