/*
 * Tests the delete-pages and extract-pages tools, opened as tools 2 and 3, which share one
 * page-number field and one button. Tests type comma-separated page numbers, then check the pages
 * of the written file, each refusal message, and that a cancelled job writes nothing. The cancel
 * test swaps RxJava's io scheduler for a TestScheduler, and tearDown resets the plugins so that
 * swap does not carry into later tests.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.assertGenerated;
import static com.lannevo.pdftools.TestSupport.awaitSnackbar;
import static com.lannevo.pdftools.TestSupport.idleUntil;
import static com.lannevo.pdftools.TestSupport.openTool;
import static com.lannevo.pdftools.TestSupport.pages;
import static com.lannevo.pdftools.TestSupport.pick;
import static com.lannevo.pdftools.TestSupport.storage;
import static com.lannevo.pdftools.TestSupport.toast;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ManipulatePagesTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Types the page numbers and presses the tool's button. */
    private static void run(Activity tool, String pageNumbers) {
        ((EditText) tool.findViewById(R.id.page_no_edittext)).setText(pageNumbers);
        // Both tools use these ids, so one helper serves both.
        tool.findViewById(R.id.splitButton).performClick();
    }

    @Test
    public void deleteRemovesTheListedPages() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(2);
        pick(tool, "four.pdf");
        run(tool, "1,3");
        // Tool 2 saves as "Del_" plus the picked name under DeletePages.
        assertGenerated(tool, 2, "Del_four.pdf");
        // Deleting pages 1 and 3 of four leaves pages 2 and 4.
        assertEquals(Arrays.asList(2, 4), pages(storage("PDFTools/DeletePages/Del_four.pdf")));
    }

    @Test
    public void extractKeepsTheListedPagesInFileOrder() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(3);
        pick(tool, "four.pdf");
        // Listed in reverse, yet the result keeps file order: 1 then 3.
        run(tool, "3,1");
        assertGenerated(tool, 3, "Ext_four.pdf");
        assertEquals(Arrays.asList(1, 3), pages(storage("PDFTools/ExtractPages/Ext_four.pdf")));
    }

    @Test
    public void refusesNoFileNoPagesBadListsAPagePastTheEndAndAOnePageFile() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(2);
        // Pressed before any file is picked.
        run(tool, "1");
        assertEquals("Please Select Files", toast());

        pick(tool, "four.pdf");
        run(tool, "");
        assertEquals("Please Enter Page Numbers", toast());
        for (String list : new String[] {"1 3", "1/3", "1,,3"}) {
            // Clears earlier toasts so each round's assert sees only the toast its own input
            // raised.
            ShadowToast.reset();
            run(tool, list);
            assertEquals("Enter valid string format", toast());
        }
        // Eleven digits, above Integer.MAX_VALUE (2147483647); its refusal arrives as a generic
        // error toast from background work, with the progress dialog closed.
        run(tool, "99999999999");
        idleUntil(() -> "Error When Creating".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        run(tool, "2,5");
        // Page 5 of a four-page file is reported in a snackbar, and nothing is written.
        awaitSnackbar(tool, "PDF does not contain Page No. 5");
        assertFalse(storage("PDFTools/DeletePages/Del_four.pdf").exists());
        assertFalse(tool.isFinishing());
        assertNull(shadowOf(tool).peekNextStartedActivity());

        writePdf("Download/one.pdf", 1);
        pick(tool, "one.pdf");
        run(tool, "1");
        // A one-page file is refused even with a valid page number.
        awaitSnackbar(tool, "PDF does not have sufficient pages.");
        assertFalse(storage("PDFTools/DeletePages/Del_one.pdf").exists());
    }

    @Test
    public void cancelSavesNothingAndOpensNoScreen() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(3);
        pick(tool, "four.pdf");
        // The job waits on this scheduler, so the cancel lands before its first page.
        TestScheduler io = new TestScheduler();
        // Every request for the io scheduler now gets this one, so the job runs only when
        // triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        run(tool, "1,3");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling finishes the tool without writing or opening anything.
        assertTrue(tool.isFinishing());
        assertFalse(storage("PDFTools/ExtractPages/Ext_four.pdf").exists());
        assertNull(shadowOf(tool).peekNextStartedActivity());
    }
}
