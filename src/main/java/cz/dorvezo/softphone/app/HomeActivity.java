package cz.dorvezo.softphone.app;

import cz.dorvezo.app.Activity;

/** The app's main screen, opened once the welcome wizard is done. */
public class HomeActivity extends Activity {
}
