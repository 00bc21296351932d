/*
 * Tests the watermark screen, opened directly without going through home. The first test checks
 * that the four spinners hold their item lists, and that the radio groups set the page field's
 * visibility, the rotation value and a private over/under flag. The second walks through the
 * checks run when the button is pressed, from a missing file through the message and the page
 * list.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.context;
import static com.lannevo.pdftools.TestSupport.pick;
import static com.lannevo.pdftools.TestSupport.start;
import static com.lannevo.pdftools.TestSupport.toast;
import static com.lannevo.pdftools.TestSupport.writePdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkPagesTest {

    /**
     * Kept as WaterMark_Pages so the test can read its rotationValue field.
     */
    private WaterMark_Pages screen;

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        screen = (WaterMark_Pages) start(new Intent(context(), WaterMark_Pages.class));
    }

    /**
     * Reads the text of each adapter item, by position, from the spinner with this id.
     */
    private List<String> items(int spinner) {
        Spinner view = screen.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            items.add(view.getItemAtPosition(i).toString());
        }
        return items;
    }

    private List<String> array(int id) {
        return Arrays.asList(screen.getResources().getStringArray(id));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void fillsTheSpinnersAndFollowsTheRadioGroups() {
        assertEquals(array(R.array.color_array), items(R.id.fontcolor_spinner));
        assertEquals(array(R.array.fontfamily_array), items(R.id.fontfamily_spinner));
        assertEquals(array(R.array.fontstyle_array), items(R.id.fontstyle_spinner));
        assertEquals(Arrays.asList("6", "8", "9", "10", "11", "12", "14", "18", "24", "30", "36", "48", "60", "72", "100"),
                items(R.id.fontsize_spinner));

        View pageNumbers = screen.findViewById(R.id.page_no_layout);
        // rb2 shows the page-number field and rb1 hides it again.
        click(R.id.rb2);
        assertEquals(View.VISIBLE, pageNumbers.getVisibility());
        click(R.id.rb1);
        assertEquals(View.GONE, pageNumbers.getVisibility());

        // buttons and degrees pair by index; rotation0 comes last, so the value is seen changing
        // back from 135 to 0.
        int[] buttons = {R.id.rotation45, R.id.rotation90, R.id.rotation135, R.id.rotation0};
        int[] degrees = {45, 90, 135, 0};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(degrees[i], screen.rotationValue);
        }
        click(R.id.undercontent);
        // The flag has no accessor here, so it is read by reflection: under content gives false,
        // over content gives true.
        assertFalse(ReflectionHelpers.<Boolean>getField(screen, "watermark_overlay"));
        click(R.id.overcontent);
        assertTrue(ReflectionHelpers.<Boolean>getField(screen, "watermark_overlay"));
    }

    @Test
    public void showsThePickedFileAndChecksEachSetting() throws Exception {
        File pdf = writePdf("Download/a.pdf", 1);
        // Pressed before any file is picked.
        click(R.id.rotatefButton);
        assertEquals("Please Select Files", toast());

        pick(screen, "a.pdf");
        // This screen shows the file's full path, where Split shows only the name.
        assertEquals(pdf.getPath(), ((TextView) screen.findViewById(R.id.name_of_pdf)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pdf_name_layout).getVisibility());
        click(R.id.rotatefButton);
        assertEquals("Please Enter Watermark Message", toast());

        type(R.id.watermark_message_edittext, "DRAFT");
        click(R.id.rb2);
        click(R.id.rotatefButton);
        assertEquals("Please Enter Page Numbers", toast());
        // A range is not an accepted page list here.
        type(R.id.page_no_edittext, "1-3");
        click(R.id.rotatefButton);
        assertEquals("Enter valid string format", toast());

        // A space after the comma is accepted here: pressing again adds no toast.
        int shown = ShadowToast.shownToastCount();
        type(R.id.page_no_edittext, "1, 3");
        click(R.id.rotatefButton);
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
