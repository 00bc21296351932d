/*
 * Tests the lock and unlock tools, opened as tools 4 and 5, on PDFs written under Download. Each
 * test picks a file, fills the two password fields and presses the button. It then checks either
 * the generated file and the screen opened for it, or the message shown, with no file written and
 * no screen started. The unlock tests start from a file encrypted with the user password "secret".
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockPdfTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /** Fills the password fields and presses the tool's button. */
    private static void run(Activity tool, String password, String repeat) {
        ((EditText) tool.findViewById(R.id.pass_edittext)).setText(password);
        ((EditText) tool.findViewById(R.id.rpass_edittext)).setText(repeat);
        // Unlock uses the same field and button ids, so this helper drives both tools; unlock
        // tests leave the repeat field empty.
        tool.findViewById(R.id.lockButton).performClick();
    }

    /** A two-page PDF under Download that opens only with the user password "secret". */
    private static void writeLockedPdf(String name) throws Exception {
        // Written unencrypted first, then encrypted in place below.
        File file = writePdf("Download/" + name, 2);
        try (PDDocument document = PDDocument.load(file)) {
            // Owner password "owner", user password "secret" and default permissions, so the file
            // opens afterwards only with "secret".
            document.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
            document.save(file);
        }
    }

    @Test
    public void lockWritesAFileThatOpensOnlyWithThePassword() throws Exception {
        writePdf("Download/two.pdf", 2);
        Activity tool = openTool(4);
        pick(tool, "two.pdf");
        run(tool, "pw1", "pw1");
        // Tool 4 saves as "Lock_" plus the picked name in the LockPDF folder.
        assertGenerated(tool, 4, "Lock_two.pdf");
        File out = storage("PDFTools/LockPDF/Lock_two.pdf");
        // Loading without a password must fail, which proves the output is encrypted.
        assertThrows(InvalidPasswordException.class, () -> PDDocument.load(out).close());
        // With the password, both pages come through in order.
        assertEquals(Arrays.asList(1, 2), pages(out, "pw1"));
    }

    @Test
    public void lockRefusesEmptyOrUnequalPasswords() throws Exception {
        writePdf("Download/two.pdf", 2);
        Activity tool = openTool(4);
        pick(tool, "two.pdf");
        run(tool, "", "");
        assertEquals("Please Enter Password for PDF", toast());
        // A missing repeat gets the same message as a missing password, before the two are
        // compared at all.
        run(tool, "pw1", "");
        assertEquals("Please Enter Password for PDF", toast());
        run(tool, "pw1", "pw2");
        assertEquals("Password must be same", toast());
        // None of the three refusals wrote a file or started a screen.
        assertFalse(storage("PDFTools/LockPDF/Lock_two.pdf").exists());
        assertNull(shadowOf(tool).peekNextStartedActivity());
    }

    @Test
    public void aNameTheWorkerCannotCutIsReportedNotACrash() throws Exception {
        // Outside a Turkish locale each "İ" lowers to two chars, so the ".pdf" found in the
        // lowered name lies past the end of the real one and the cut throws in the worker.
        writePdf("Download/İZMİR İLİ İŞLERİ.pdf", 2);
        Activity tool = openTool(4);
        pick(tool, "İZMİR İLİ İŞLERİ.pdf");
        run(tool, "pw1", "pw1");
        // The message is "Error " with a trailing space; the test waits because the failure comes
        // from background work.
        idleUntil(() -> "Error ".equals(toast()));
        // The progress dialog is closed and the tool stays open, so the user can try again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tool.isFinishing());
        assertNull(shadowOf(tool).peekNextStartedActivity());
    }

    @Test
    public void unlockWithTheRightPasswordWritesAnOpenFile() throws Exception {
        writeLockedPdf("locked.pdf");
        Activity tool = openTool(5);
        pick(tool, "locked.pdf");
        // Unlock reads only the first password field.
        run(tool, "secret", "");
        assertGenerated(tool, 5, "UnLock_locked.pdf");
        // The output loads without any password and keeps both pages.
        assertEquals(Arrays.asList(1, 2), pages(storage("PDFTools/UnlockPDF/UnLock_locked.pdf")));
    }

    @Test
    public void unlockWithAWrongPasswordWritesNothing() throws Exception {
        writeLockedPdf("locked.pdf");
        Activity tool = openTool(5);
        pick(tool, "locked.pdf");
        run(tool, "wrong", "");
        idleUntil(() -> "Password does not match".equals(toast()));
        // A wrong password leaves no output and keeps the tool open.
        assertFalse(storage("PDFTools/UnlockPDF/UnLock_locked.pdf").exists());
        assertFalse(tool.isFinishing());
        assertNull(shadowOf(tool).peekNextStartedActivity());
    }
}
