package cz.dorvezo.softphone.app;

import android.os.Bundle;

import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;

/** The launcher's entry: starts the app and opens its first screen. */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.startBaseUI(this);
        // Finishes at once so this entry screen does not stay in the back stack.
        finish();
    }
}
