package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.Activity.TermsServicesActivity;
import com.lannevo.pdftools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of PDF Tools, with Robolectric as its Android host: it starts the activity that the
 * manifest names as MAIN/LAUNCHER and follows every screen that one opens, printing each, until
 * home. The first start accepts the terms; a second start goes straight to home. It writes
 * target/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.addExternalDir("storage");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Activity home = launch();
        RecyclerView tools = home.findViewById(R.id.home_list);
        for (int i = 0; i < tools.getChildCount(); i++) {
            System.out.println("  tool: " + ((TextView) tools.getChildAt(i).findViewById(R.id.home_text)).getText());
        }
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/home.png");
        System.out.println("Second start:");
        launch();
    }

    /** Starts the launcher activity and each activity it opens in turn; returns the last one. */
    private static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, intent).setup().get();
            System.out.println("Screen: " + next.getSimpleName());
            if (screen instanceof TermsServicesActivity) {
                System.out.println("  accepting the terms");
                screen.findViewById(R.id.accept_button).performClick();
            }
            // Past the splash's timers: its 3 s wait after the ad fails and its 15 s fallback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            intent = shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }
}
