package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.idleUntil;
import static com.lannevo.pdftools.TestSupport.next;
import static com.lannevo.pdftools.TestSupport.openTool;
import static com.lannevo.pdftools.TestSupport.pages;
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManipulatePagesTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /** Types the page numbers and presses the tool's button. */
    private static void run(Activity tool, String pageNumbers) {
        ((EditText) tool.findViewById(R.id.page_no_edittext)).setText(pageNumbers);
        tool.findViewById(R.id.splitButton).performClick();
    }

    /**
     * Checks that the finished tool opened Generated_Pdf on this tab and that the list shown on
     * that tab names the file.
     */
    static void assertLandsOn(Activity tool, int tab, String file) {
        idleUntil(tool::isFinishing);
        assertEquals(tab, shadowOf(tool).peekNextStartedActivity().getIntExtra("PagerPosition", -1));
        Activity generated = next(tool);
        assertEquals(Generated_Pdf.class, generated.getClass());
        ViewPager2 pager = generated.findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tab, pager.getCurrentItem());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView list = pages.findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.pdflist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.pdfname)).getText().toString());
        }
        assertEquals(Arrays.asList(file), names);
    }

    /** Waits for the tool's background work to show a Snackbar and returns its text. */
    static String snackbar(Activity tool) {
        idleUntil(() -> tool.findViewById(R.id.snackbar_text) != null);
        return ((TextView) tool.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void deleteRemovesTheListedPages() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(2);
        pick(tool, "four.pdf");
        run(tool, "1,3");
        assertLandsOn(tool, 2, "Del_four.pdf");
        assertEquals(Arrays.asList(2, 4), pages(storage("PDFTools/DeletePages/Del_four.pdf")));
    }

    @Test
    public void extractKeepsTheListedPagesInFileOrder() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(3);
        pick(tool, "four.pdf");
        run(tool, "3,1");
        assertLandsOn(tool, 3, "Ext_four.pdf");
        assertEquals(Arrays.asList(1, 3), pages(storage("PDFTools/ExtractPages/Ext_four.pdf")));
    }

    @Test
    public void refusesNoFileNoPagesAPagePastTheEndAndAOnePageFile() throws Exception {
        writePdf("Download/four.pdf", 4);
        Activity tool = openTool(2);
        run(tool, "1");
        assertEquals("Please Select Files", toast());

        pick(tool, "four.pdf");
        run(tool, "");
        assertEquals("Please Enter Page Numbers", toast());

        run(tool, "2,5");
        assertEquals("PDF does not contain Page No. 5", snackbar(tool));
        assertFalse(storage("PDFTools/DeletePages/Del_four.pdf").exists());
        assertFalse(tool.isFinishing());
        assertNull(shadowOf(tool).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        writePdf("Download/one.pdf", 1);
        pick(tool, "one.pdf");
        run(tool, "1");
        assertEquals("PDF does not have sufficient pages.", snackbar(tool));
        assertFalse(storage("PDFTools/DeletePages/Del_one.pdf").exists());
    }
}
