/*
 * Tests the two-list file browser that tools open to choose one PDF, and holds the helpers that
 * other tests use to drive it. The browser first shows its volumes in one list, then a tapped
 * volume's folder in a second list. tap acts on whichever list is visible, and choose opens the
 * browser from a tool, taps through it and passes the browser's result back with receiveResult. A
 * tapped PDF finishes the browser with result code 3 and its path in the "Filepath" extra; backing
 * out of the volumes does the same with an empty path.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.context;
import static com.lannevo.pdftools.TestSupport.next;
import static com.lannevo.pdftools.TestSupport.start;
import static com.lannevo.pdftools.TestSupport.storage;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SelectFileClickTest {

    /**
     * The host as in TestSupport, with the volume that getExternalFilesDirs reports rooted at
     * external storage, as on a device (Robolectric roots it in a folder of its own otherwise).
     */
    static void setUpVolumes() {
        TestSupport.setUpHost();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Idles first, so a folder change posted by the last tap is in the adapter before the rows are
     * read.
     */
    static List<String> labels(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(list.getItemAtPosition(i).toString());
        }
        return labels;
    }

    /** Taps the rows with these labels, one after another, in whichever list is showing. */
    static void tap(Activity browser, String... rows) {
        for (String row : rows) {
            ListView volumes = browser.findViewById(R.id.listview);
            // The volumes list stays visible until a volume is opened; after that the folder list
            // holds the rows.
            ListView list = volumes.getVisibility() == View.VISIBLE ? volumes : browser.findViewById(R.id.listview1);
            int position = labels(list).indexOf(row);
            // The message names the rows that were there, so a missing label is easy to see.
            assertTrue(row + " is not in " + labels(list), position >= 0);
            shadowOf(list).performItemClick(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Presses the tool's select button, taps through the browser it opens, hands its answer back. */
    static void choose(Activity tool, String... rows) {
        tool.findViewById(R.id.select_pdf).performClick();
        // Peeking leaves the intent queued for next() and keeps the request, whose request code
        // receiveResult must match.
        Intent request = shadowOf(tool).peekNextStartedActivityForResult().intent;
        Activity browser = next(tool);
        assertEquals(select_file_click.class, browser.getClass());
        tap(browser, rows);
        // Tapping a PDF row must finish the browser, so the last of the rows should name a file.
        assertTrue(browser.isFinishing());
        shadowOf(tool).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        setUpVolumes();
    }

    @Test
    public void opensFoldersFromTheVolumesAndReturnsTheTappedPdf() throws Exception {
        // Sets up a hidden PDF, a non-PDF file, a hidden folder, an empty folder and the app's own
        // PDFTools tree, to see which of them the browser lists.
        File pdf = writePdf("Download/a.pdf", 1);
        writePdf("top.pdf", 1);
        writePdf(".hidden.pdf", 1);
        storage("Download/notes.txt").createNewFile();
        storage("Download/.cache").mkdirs();
        storage("Download/Old").mkdirs();
        storage("PDFTools/MergePDF").mkdirs();
        Activity browser = start(new Intent(context(), select_file_click.class));
        ListView volumes = browser.findViewById(R.id.listview);
        ListView folder = browser.findViewById(R.id.listview1);
        assertEquals(List.of("Internal Storage"), labels(volumes));

        tap(browser, "Internal Storage");
        // Of these, the folders, marked with a trailing slash, and top.pdf show; .hidden.pdf and
        // PDFTools do not. Order is not checked, hence the set.
        assertEquals(Set.of("Android/", "Download/", "top.pdf"), new HashSet<>(labels(folder)));

        tap(browser, "Download/");
        // Inside a folder the up row comes first. Old shows though it is empty, while notes.txt
        // and .cache do not.
        assertEquals("../", labels(folder).get(0));
        assertEquals(Set.of("../", "Old/", "a.pdf"), new HashSet<>(labels(folder)));
        // Up from the top of a volume goes back to the volumes list.
        tap(browser, "../");
        assertEquals(View.VISIBLE, volumes.getVisibility());
        assertEquals(View.GONE, folder.getVisibility());

        tap(browser, "Internal Storage", "Download/", "a.pdf");
        assertTrue(browser.isFinishing());
        assertEquals(3, shadowOf(browser).getResultCode());
        assertEquals(pdf.getPath(), shadowOf(browser).getResultIntent().getStringExtra("Filepath"));
    }

    @Test
    public void listsAndReturnsAPdfWhoseExtensionIsUpperCase() throws Exception {
        // The extension check ignores case.
        File pdf = writePdf("Download/X.PDF", 1);
        Activity browser = start(new Intent(context(), select_file_click.class));
        tap(browser, "Internal Storage", "Download/", "X.PDF");
        assertTrue(browser.isFinishing());
        assertEquals(pdf.getPath(), shadowOf(browser).getResultIntent().getStringExtra("Filepath"));
    }

    @Test
    public void backFromAFolderShowsTheVolumesAndBackAgainReturnsNoPath() {
        Activity browser = start(new Intent(context(), select_file_click.class));
        tap(browser, "Internal Storage");
        // The first back goes up a level rather than leaving.
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.listview).getVisibility());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(3, shadowOf(browser).getResultCode());
        assertEquals("", shadowOf(browser).getResultIntent().getStringExtra("Filepath"));
    }
}
