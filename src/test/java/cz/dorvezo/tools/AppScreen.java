package cz.dorvezo.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the manifest's MAIN/LAUNCHER activity (an activity-alias too) in the Robolectric host,
 * after copying the provisioning given by the system property app.provisioning, if any, to where
 * the app keeps it (provisioning.xml in its data folder),
 * follows it while it finishes and starts another, prints the visible texts of the activity on
 * screen and writes a PNG of its window (system property app.screenshot, default
 * target/screens/launcher.png). Not part of the test suite (its name does not end in Test): run
 * it through {@link ShowApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real rendering; fine here, ShowApp runs in its own JVM
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppScreen {

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String provisioning = System.getProperty("app.provisioning", "");
        if (!provisioning.isEmpty()) {
            // Copied before the first activity is built, so that activity already finds it.
            // Without REPLACE_EXISTING, the copy throws FileAlreadyExistsException when the file
            // is already there.
            Files.copy(Paths.get(provisioning), new File(app.getDir("data", Context.MODE_PRIVATE), "provisioning.xml").toPath());
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Activity a = start(app, intent);
        // At most five hand-overs. An activity still finishing after that is dumped and drawn as
        // it is.
        for (int hops = 0; a.isFinishing() && hops < 5; hops++) {
            // Takes the oldest start not yet taken from the application's queue, and removes it.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) throw new IllegalStateException(a + " finished and started nothing");
            a = start(app, next);
        }
        System.out.println("== app running: " + cz.dorvezo.app.Application.isRunning()
                + ", accounts: " + cz.dorvezo.libsoftphone.Instance.Registration.getAccountCount());
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        dump(root, 1);
        File png = new File(System.getProperty("app.screenshot", "target/screens/launcher.png"));
        // Uses the absolute form, since a bare file name has a null parent.
        png.getAbsoluteFile().getParentFile().mkdirs();
        // The qualifiers give 411x891 dp at xhdpi, 2 px per dp, so 822x1782 px. A zero width or
        // height would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /** Builds the activity that the intent resolves to; for an alias, its target with the alias intent. */
    private static Activity start(Application app, Intent intent) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri == null) throw new IllegalStateException("no activity for " + intent);
        // An alias names no class of its own, so its targetActivity is the class to build.
        String cls = ri.activityInfo.targetActivity != null ? ri.activityInfo.targetActivity : ri.activityInfo.name;
        System.out.println("== start " + ri.activityInfo.name + (cls.equals(ri.activityInfo.name) ? "" : " -> " + cls));
        Activity a = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
        // Runs work posted during startup, so the loop in show sees any finish() or start posted
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + idName(v) + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
