/*
 * Starts Compress_pdf fresh for each test, once the storage volumes are set up, and checks both
 * ways the screen can go: a PDF chosen through the folder browser is shown by its full path, and
 * pressing compress with nothing chosen only asks for a file.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.Activity.SelectFileClickTest.choose;
import static com.lannevo.pdftools.TestSupport.context;
import static com.lannevo.pdftools.TestSupport.start;
import static com.lannevo.pdftools.TestSupport.toast;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lannevo.pdftools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CompressPdfTest {

    private Activity compress;

    @Before
    public void setUp() {
        // Volumes are set up first, so the screen starts with them already in place.
        SelectFileClickTest.setUpVolumes();
        compress = start(new Intent(context(), Compress_pdf.class));
    }

    @Test
    public void showsTheFileChosenInTheFolderBrowser() throws Exception {
        File pdf = writePdf("Download/a.pdf", 1);
        choose(compress, "Internal Storage", "Download/", "a.pdf");
        TextView name = compress.findViewById(R.id.name_of_pdf);
        // The label holds the whole path, not only a.pdf.
        assertEquals(pdf.getPath(), name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        // view2 becomes visible together with the name.
        assertEquals(View.VISIBLE, compress.findViewById(R.id.view2).getVisibility());
    }

    @Test
    public void compressWithNoFileAsksForOne() {
        // No file has been chosen in this test, so the button only shows a toast.
        compress.findViewById(R.id.compressButton).performClick();
        assertEquals("Please Select Files", toast());
    }
}
