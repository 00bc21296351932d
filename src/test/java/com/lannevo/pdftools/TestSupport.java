package com.lannevo.pdftools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lannevo.pdftools.Activity.FileMangerActivity;
import com.lannevo.pdftools.Activity.Generated_Pdf;
import com.lannevo.pdftools.Activity.MainActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.MediaStoreStandIn;

/**
 * What the tests share: external storage with the media stand-in registered, PDFs with their page
 * number written on each page, and the steps a person takes between the app's screens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Gives the app external storage and the host's media index, as the start does. */
    public static void setUpHost() {
        ShadowEnvironment.addExternalDir("storage");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        PDFBoxResourceLoader.init(context());
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Writes a PDF under external storage whose page i shows the text "Page i". */
    public static File writePdf(String path, int pages) throws IOException {
        File file = storage(path);
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.newLineAtOffset(100, 700);
                    content.showText("Page " + i);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** The page numbers that a PDF shows, in its page order. */
    public static List<Integer> pages(File file) throws IOException {
        return pages(file, "");
    }

    public static List<Integer> pages(File file, String password) throws IOException {
        List<Integer> pages = new ArrayList<>();
        try (PDDocument document = PDDocument.load(file, password)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 1; i <= document.getNumberOfPages(); i++) {
                stripper.setStartPage(i);
                stripper.setEndPage(i);
                pages.add(Integer.parseInt(stripper.getText(document).trim().replace("Page ", "")));
            }
        }
        return pages;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds, starts and shows the activity that `from` started last; fails when there is none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Shows home and taps the tile at this position; returns the screen that the tile opens. */
    public static Activity openTool(int position) {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = home.findViewById(R.id.home_list);
        tools.getChildAt(position).findViewById(R.id.card_view).performClick();
        return next(home);
    }

    /** The rows that a picker shows, by file name. */
    public static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtFilename)).getText().toString());
        }
        return names;
    }

    /**
     * Presses the tool's select button, taps the named files in the picker that opens, presses
     * Done and hands the picker's result back to the tool.
     */
    public static void pick(Activity tool, String... names) {
        tool.findViewById(R.id.select_pdf).performClick();
        Intent request = shadowOf(tool).peekNextStartedActivityForResult().intent;
        Activity picker = next(tool);
        assertEquals(FileMangerActivity.class, picker.getClass());
        RecyclerView list = picker.findViewById(R.id.rvChoosePdfList);
        idleUntil(() -> list.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : names) {
            int row = rows(list).indexOf(name);
            View card = list.getChildAt(row).findViewById(R.id.card_parent);
            card.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(picker).clickMenuItem(R.id.menu_Done);
        shadowOf(tool).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the screen's background work to show a Snackbar with this text. */
    public static void awaitSnackbar(Activity activity, String text) {
        idleUntil(() -> snackbars(activity.getWindow().getDecorView()).contains(text));
    }

    private static List<String> snackbars(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(snackbars(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The tool finishes and starts Generated_Pdf on this tab, whose list shows these files. */
    public static void assertGenerated(Activity tool, int tab, String... files) {
        idleUntil(tool::isFinishing);
        assertEquals(tab, shadowOf(tool).peekNextStartedActivity().getIntExtra("PagerPosition", -1));
        AppCompatActivity generated = (AppCompatActivity) next(tool);
        assertEquals(Generated_Pdf.class, generated.getClass());
        ViewPager2 pager = generated.findViewById(R.id.viewpager);
        idleUntil(() -> generated.getSupportFragmentManager().findFragmentByTag("f" + tab) != null);
        assertEquals(tab, pager.getCurrentItem());
        Fragment page = generated.getSupportFragmentManager().findFragmentByTag("f" + tab);
        RecyclerView list = page.requireView().findViewById(R.id.pdflist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.pdfname)).getText().toString());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList(files), names);
    }
}
