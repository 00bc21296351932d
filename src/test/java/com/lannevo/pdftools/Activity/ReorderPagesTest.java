/*
 * Drives the reorder screen by choosing a file in the file browser, typing a comma-separated page
 * order and pressing the button. One test checks that the saved copy under PDFTools/ReorderPages
 * holds the pages in the typed order, and that the screen finishes into Generated_Pdf at tab 0.
 * The other checks that the screen turns away a missing file, an empty list and a page past the
 * end.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.Activity.SelectFileClickTest.choose;
import static com.lannevo.pdftools.TestSupport.context;
import static com.lannevo.pdftools.TestSupport.awaitSnackbar;
import static com.lannevo.pdftools.TestSupport.idleUntil;
import static com.lannevo.pdftools.TestSupport.pages;
import static com.lannevo.pdftools.TestSupport.start;
import static com.lannevo.pdftools.TestSupport.storage;
import static com.lannevo.pdftools.TestSupport.toast;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lannevo.pdftools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReorderPagesTest {

    private Activity reorder;

    @Before
    public void setUp() throws Exception {
        // Roots the browser's volume at external storage, so the "Internal Storage" row lists what
        // writePdf writes.
        SelectFileClickTest.setUpVolumes();
        // The app's start creates the PDFTools root that Reorder_Pages makes its folder in.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Three pages, page i showing "Page i", so pages() can read the saved order back as
        // numbers.
        writePdf("Download/a.pdf", 3);
        reorder = start(new Intent(context(), Reorder_Pages.class));
    }

    private void reorder(String pageList) {
        ((EditText) reorder.findViewById(R.id.reorder_range)).setText(pageList);
        reorder.findViewById(R.id.reorderButton).performClick();
    }

    @Test
    public void writesThePagesInTheOrderTypedAndLeaves() throws Exception {
        choose(reorder, "Internal Storage", "Download/", "a.pdf");
        reorder("3,1,2");
        // The reorder runs off the main thread and finishing is the sign it is done, so the test
        // polls for it for up to 20 s.
        idleUntil(reorder::isFinishing);
        assertEquals(List.of(3, 1, 2), pages(storage("PDFTools/ReorderPages/a.pdf")));
        Intent next = shadowOf(reorder).getNextStartedActivity();
        assertEquals(Generated_Pdf.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("PagerPosition", -1));
    }

    @Test
    public void checksTheFileThePageListAndThePageCount() {
        // Pressed before any file is chosen.
        reorder("3,1,2");
        assertEquals("Please Select Files", toast());
        choose(reorder, "Internal Storage", "Download/", "a.pdf");
        reorder("");
        assertEquals("Please Enter Page Numbers", toast());
        // Page 5 of a three-page file is caught after the work starts. It is shown as a Snackbar
        // rather than a toast and leaves no file behind.
        reorder("2,5,1");
        awaitSnackbar(reorder, "PDF does not contain Page No. 5");
        assertFalse(reorder.isFinishing());
        assertFalse(storage("PDFTools/ReorderPages/a.pdf").exists());
    }
}
