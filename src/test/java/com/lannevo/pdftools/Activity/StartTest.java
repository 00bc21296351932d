/*
 * Follows the app from its launcher entry through the splash and, on first launch, the terms
 * screen, to the home list of seven tool tiles. The splash waits on the main looper's clock, so
 * waitPastSplash advances that clock to just short of and just past three seconds. Other tests
 * check each tile's screen and the mode extra it passes, and that the back-press ad helper calls
 * straight through when there is no ad. One more checks that home's list still has seven tiles
 * after its view is rebuilt.
 */
package com.lannevo.pdftools.Activity;

import static com.lannevo.pdftools.TestSupport.next;
import static com.lannevo.pdftools.TestSupport.openTool;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.R;
import com.lannevo.pdftools.TestSupport;
import com.lannevo.pdftools.Utility.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /** Starts the activity that the manifest names as the launcher. */
    private static Activity launch() {
        // Finds the launcher by asking the package manager, so the test follows the manifest
        // instead of naming the splash class.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        String launcher = TestSupport.context().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return TestSupport.start(intent.setClassName(TestSupport.context(), launcher));
    }

    private static void waitPastSplash(Activity splash) {
        // At 2.9 s nothing may have started yet; at 3.1 s the splash must have moved on and
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull("the splash waits 3 s after the ad fails", shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchAcceptsTermsAndShowsTheSevenTools() {
        Activity splash = launch();
        assertEquals(Splash_Activity.class, splash.getClass());
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        waitPastSplash(splash);

        Activity terms = next(splash);
        assertEquals(TermsServicesActivity.class, terms.getClass());
        terms.findViewById(R.id.accept_button).performClick();
        // Accepting stores the choice, which laterLaunchGoesStraightHome sets directly instead.
        assertTrue(AppPref.IsTermsAccept(terms));
        assertTrue(terms.isFinishing());

        Activity home = next(terms);
        assertEquals(MainActivity.class, home.getClass());
        RecyclerView tools = home.findViewById(R.id.home_list);
        // Reads the laid-out rows, so this is what the list shows on screen.
        String[] names = new String[tools.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) tools.getChildAt(i).findViewById(R.id.home_text)).getText().toString();
        }
        assertArrayEquals(new String[]{"Merge PDF", "Split PDF", "Delete Page", "Extract Page", "Lock PDF", "Unlock PDF", "Rotate Page"}, names);
        // Home's start creates the PDFTools folder under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PDFTools").isDirectory());
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        // With the terms already accepted, the splash skips the terms screen.
        AppPref.setTermsAccept(TestSupport.context(), true);
        Activity splash = launch();
        waitPastSplash(splash);
        assertEquals(MainActivity.class, next(splash).getClass());
    }

    @Test
    public void eachTileOpensItsScreenWithItsMode() {
        Class<?>[] screens = {Merge_Pdf.class, Split_Pdf.class, ManipulatePages.class, ManipulatePages.class,
                Lock_pdf.class, Lock_pdf.class, RotatePdfPages.class};
        // Indexed like screens, with null where the tool gets no mode extra.
        String[] modes = {null, null, "Delete", "Extract", "Lock", "Unlock", null};
        for (int i = 0; i < screens.length; i++) {
            Activity tool = openTool(i);
            assertEquals(screens[i], tool.getClass());
            Intent intent = tool.getIntent();
            // The mode comes under either of two keys depending on the tool, so both are tried.
            String mode = intent.hasExtra("FindActivity") ? intent.getStringExtra("FindActivity") : intent.getStringExtra("FindActivitys");
            assertEquals(modes[i], mode);
        }
    }

    @Test
    public void backPressedAdWithNoAdGoesBackAtOnce() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda record the call.
        boolean[] back = {false};
        MainActivity.BackPressedAd(home, () -> back[0] = true);
        // Checked without idling, so the callback must have run during the call itself.
        assertTrue(back[0]);
    }

    @Test
    public void homeListKeepsSevenToolsWhenItsViewIsRecreated() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Another screen part on the back stack destroys home's view; back recreates it.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = home.findViewById(R.id.home_list);
        // Still seven items, neither lost nor doubled when the list is rebuilt, and the last one
        // still opens the rotate screen.
        assertEquals(7, tools.getAdapter().getItemCount());
        tools.getChildAt(6).findViewById(R.id.card_view).performClick();
        assertEquals(RotatePdfPages.class, next(home).getClass());
    }
}
