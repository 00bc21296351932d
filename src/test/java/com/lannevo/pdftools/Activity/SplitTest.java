/*
 * Tests the split screen, the second home tile, on a five-page PDF. A split writes two files to
 * PDFTools/SplitPDF, "-1" with the listed pages or range and "-2" with the rest, then opens
 * Generated_Pdf on tab 1. The tests also cover the page-list and range checks, the background
 * page-count checks, a one-page file and a cancel. tearDown resets the RxJava scheduler hooks that
 * the cancel test changes.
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
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class SplitTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        writePdf("Download/five.pdf", 5);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void splitsTheListedPagesFromTheRest() throws Exception {
        Activity split = openTool(1);
        pick(split, "five.pdf");
        // The screen shows just the picked file's name.
        assertEquals("five.pdf", ((TextView) split.findViewById(R.id.name_of_pdf)).getText().toString());
        splitWith(split, "2,4");
        idleUntil(split::isFinishing);
        // pages() reads back the "Page i" text, so these are the source page numbers in saved
        // order.
        assertEquals(asList(2, 4), pages(storage("PDFTools/SplitPDF/five-1.pdf")));
        assertEquals(asList(1, 3, 5), pages(storage("PDFTools/SplitPDF/five-2.pdf")));
        assertGenerated(split, 1, "five-1.pdf", "five-2.pdf");
    }

    @Test
    public void rangeModeNeedsBothEndsAndSplitsOffTheRange() throws Exception {
        Activity split = openTool(1);
        pick(split, "five.pdf");
        split.findViewById(R.id.rb2).performClick();
        // An open range is flagged as an error on the field itself, not by a toast.
        EditText numbers = splitWith(split, "4-");
        assertEquals("Enter valid range", numbers.getError().toString());
        // Range mode accepts a single range.
        splitWith(split, "2-3,5");
        assertEquals("Enter valid string format", toast());
        assertFalse(storage("PDFTools/SplitPDF/five-1.pdf").exists());

        splitWith(split, "2-3");
        idleUntil(split::isFinishing);
        assertEquals(asList(2, 3), pages(storage("PDFTools/SplitPDF/five-1.pdf")));
        assertEquals(asList(1, 4, 5), pages(storage("PDFTools/SplitPDF/five-2.pdf")));
    }

    @Test
    public void refusesMissingOrBadInputAndOnePageFiles() throws Exception {
        writePdf("Download/one.pdf", 1);
        Activity split = openTool(1);
        splitWith(split, "2");
        assertEquals("Please Select Files", toast());

        pick(split, "five.pdf");
        splitWith(split, "");
        assertEquals("Please Enter Page Numbers", toast());
        // Unlike the watermark screen, this screen also rejects a space after a comma.
        for (String list : new String[] {"2,a", "2, 4", "2/4", "2,,4"}) {
            // Every input here shows the same text, so clearing the toasts first makes each check
            // see its own toast and not a stale one.
            ShadowToast.reset();
            splitWith(split, list);
            assertEquals("Enter valid string format", toast());
        }
        // Digits only, so the format check passes, yet the number is too large for an int. The
        // test expects the job's error toast and a dismissed progress dialog.
        splitWith(split, "99999999999");
        idleUntil(() -> "Error When Creating".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        splitWith(split, "2,9");
        awaitSnackbar(split, "PDF does not contain Page No. 9");

        // A one-page file is refused in the background with a Snackbar, even when asked for page
        // 1.
        pick(split, "one.pdf");
        splitWith(split, "1");
        awaitSnackbar(split, "PDF File must contain more than 1 pages.");
        assertFalse(split.isFinishing());
        // None of the attempts above left a file.
        assertEquals(0, storage("PDFTools/SplitPDF").list().length);
    }

    @Test
    public void cancelSavesNothingAndOpensNoScreen() throws Exception {
        Activity split = openTool(1);
        pick(split, "five.pdf");
        // The job waits on this scheduler, so the cancel lands before its first page.
        TestScheduler io = new TestScheduler();
        // Installed after pick, so only the split's own work is held. The screen finishes on
        // cancel but writes and opens nothing.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        splitWith(split, "2,4");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(split.isFinishing());
        assertEquals(0, storage("PDFTools/SplitPDF").list().length);
        assertNull(shadowOf(split).peekNextStartedActivity());
    }

    /**
     * Returns the field so a caller can read the error set on it.
     */
    private static EditText splitWith(Activity split, String numbers) {
        EditText field = split.findViewById(R.id.page_no_edittext);
        field.setText(numbers);
        split.findViewById(R.id.splitButton).performClick();
        return field;
    }
}
