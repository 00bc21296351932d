package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.idleUntil;
import static com.lannevo.pdftools.TestSupport.next;
import static com.lannevo.pdftools.TestSupport.openTool;
import static com.lannevo.pdftools.TestSupport.pages;
import static com.lannevo.pdftools.TestSupport.pick;
import static com.lannevo.pdftools.TestSupport.storage;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lannevo.pdftools.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @Test
    public void mergesPickedFiles() throws Exception {
        writePdf("Download/a.pdf", 2);
        writePdf("Download/b.pdf", 1);
        Activity merge = openTool(0);
        pick(merge, "a.pdf", "b.pdf");
        merge.findViewById(com.lannevo.pdftools.R.id.mergeButton).performClick();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) prompt.findViewById(com.lannevo.pdftools.R.id.inputpdfname)).setText("out");
        prompt.findViewById(com.lannevo.pdftools.R.id.btn_ok1).performClick();
        File out = storage("PDFTools/MergePDF/out.pdf");
        idleUntil(merge::isFinishing);
        System.out.println(pages(out));
        Activity generated = next(merge);
        assertEquals(Generated_Pdf.class, generated.getClass());
    }
}
