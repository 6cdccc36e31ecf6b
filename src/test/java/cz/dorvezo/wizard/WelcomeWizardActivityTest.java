/*
 * Drives the welcome wizard under Robolectric. With a Google manufacturer it finishes to
 * HomeActivity at once. On a Xiaomi device with a MIUI version property it shows a device-settings
 * page, confirms through dialogs, opens the app's details settings for a result, and after a
 * cancelled result finishes to HomeActivity. A last test follows which activity
 * AndroidUtil.getContext returns as HomeActivity instances are resumed and destroyed.
 */
package cz.dorvezo.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.AppTest;
import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.R;
import cz.dorvezo.softphone.app.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

public class WelcomeWizardActivityTest extends AppTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private void assertHomeOpened(Activity wizard) {
        // getNextStartedActivity consumes the recorded intent. If nothing was started it returns
        // null, and the test fails on the null.
        assertEquals(HomeActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        // Both must hold: the wizard is finishing and the static done flag is set.
        assertTrue(wizard.isFinishing() && WelcomeWizardActivity.isWizardDone());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void click(Button button) {
        button.performClick();
        // Idling the main looper runs the work the click posted, such as showing a dialog, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(String negative) {
        // The latest dialog is the one the preceding click produced.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative label tells the two dialogs apart: "Skip" before the settings screen,
        // "Continue" after it.
        assertEquals(negative, text(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));
        return dialog;
    }

    @Test
    public void withoutPagesTheWizardIsDoneAtOnce() {
        ShadowBuild.setManufacturer("Google");
        // The flag is false before the activity runs, so it is the wizard that sets it.
        assertFalse(WelcomeWizardActivity.isWizardDone());
        assertHomeOpened(Robolectric.setupActivity(WelcomeWizardActivity.class));
    }

    @Test
    public void miuiPageLeadsToTheAppSettingsThenFinishes() {
        ShadowBuild.setManufacturer("Xiaomi");
        // Together with the Xiaomi manufacturer, this property makes the device-settings page
        // appear, as asserted below.
        ShadowSystemProperties.override("ro.miui.ui.version.code", "14");
        WelcomeWizardActivity wizard = Robolectric.setupActivity(WelcomeWizardActivity.class);
        assertEquals("Device settings", text(wizard.findViewById(R.id.title)));
        assertTrue(text(wizard.findViewById(R.id.text)).startsWith("Your device stops apps"));
        assertNotNull(((ImageView) wizard.findViewById(R.id.image)).getDrawable());

        Button next = wizard.findViewById(R.id.wizard_next);
        assertEquals("Next", text(next));
        click(next);
        AlertDialog first = dialog("Skip");
        // A second click on Next dismisses the open dialog and shows a new one, which is again a
        // "Skip" dialog.
        click(next);
        assertTrue(shadowOf(first).hasBeenDismissed());
        click(dialog("Skip").getButton(AlertDialog.BUTTON_POSITIVE));

        Intent settings = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mApp.getPackageName(), settings.getDataString());
        // A cancelled result from settings leads to the "Continue" dialog, whose negative button
        // finishes the wizard.
        shadowOf(wizard).receiveResult(settings, Activity.RESULT_CANCELED, null);

        click(dialog("Continue").getButton(AlertDialog.BUTTON_NEGATIVE));
        assertHomeOpened(wizard);
    }

    @Test
    public void contextIsTheLastResumedLiveActivityElseTheApp() {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        // The second activity is only created, not resumed, so the first stays the context at the
        // next check.
        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).create();
        assertSame(first.get(), AndroidUtil.getContext());
        second.start().resume();
        assertSame(second.get(), AndroidUtil.getContext());
        // Destroying the resumed activity falls back to the earlier live one. Once none is live,
        // the application is returned.
        second.pause().stop().destroy();
        assertSame(first.get(), AndroidUtil.getContext());
        first.pause().stop().destroy();
        assertSame(mApp, AndroidUtil.getContext());
    }
}
