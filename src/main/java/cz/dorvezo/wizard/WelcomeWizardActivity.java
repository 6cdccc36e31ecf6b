/*
 * Runs the first-start wizard. On creation it keeps the candidate pages whose shouldBeShown is
 * true and shows them one at a time in a container. It moves on when the current page agrees to
 * the next button or reports that its own flow has finished. Past the last page, or with no page
 * at all, it sets a done flag in the default shared preferences, opens the home screen and
 * finishes. isWizardDone reads that flag.
 */
package cz.dorvezo.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.app.Activity;
import cz.dorvezo.gui.R;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.wizard.fragment.OEMFragment;
import cz.dorvezo.wizard.fragment.WizardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Leads a new user through the wizard pages this device needs, one at a time, then opens the home
 * screen. Once it has finished, the wizard is done for good.
 */
public class WelcomeWizardActivity extends Activity implements WizardFragment.Listener {

    private static final Log LOG = new Log(WelcomeWizardActivity.class);

    /**
     * Nothing in this class ever sets the flag back to false.
     */
    private static final String PREF_WIZARD_DONE = "wizard_done";

    private final List<WizardFragment> mPages = new ArrayList<>();

    /**
     * -1 means no page has been shown yet, so showPage has nothing to deselect.
     */
    private int mCurrent = -1;

    private Button mNextButton;

    public static boolean isWizardDone() {
        return PreferenceManager.getDefaultSharedPreferences(AndroidUtil.getApplicationContext())
                .getBoolean(PREF_WIZARD_DONE, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each page that is kept gets this activity as its listener, so it can report back through
        // the Listener methods.
        for (WizardFragment page : new WizardFragment[] { new OEMFragment() }) {
            if (page.shouldBeShown()) {
                page.setListener(this);
                mPages.add(page);
            }
        }

        // With no pages, no layout is set and mNextButton stays null.
        if (mPages.isEmpty()) {
            finishWizard();
            return;
        }

        setContentView(R.layout.welcome_wizard);
        mNextButton = findViewById(R.id.wizard_next);
        mNextButton.setOnClickListener(v -> {
            // The page's onAgree decides whether to advance; false keeps the current page.
            if (mPages.get(mCurrent).onAgree()) showPage(mCurrent + 1);
        });
        showPage(0);
    }

    private void showPage(int index) {
        if (mCurrent >= 0) mPages.get(mCurrent).onDeselected();

        // An index past the end finishes the wizard, e.g. index 1 when only one page was kept.
        if (index >= mPages.size()) {
            finishWizard();
            return;
        }

        mCurrent = index;
        WizardFragment page = mPages.get(index);
        LOG.debug("Showing page %s", page.getHiveID());
        // commitNow attaches the page before it is told onSelected.
        getSupportFragmentManager().beginTransaction().replace(R.id.wizard_container, page).commitNow();
        mNextButton.setText(page.getNextButtonText());
        // The button is enabled again for each page, since the previous page may have disabled it
        // through setNextButtonEnabled.
        mNextButton.setEnabled(true);
        page.onSelected();
    }

    private void finishWizard() {
        LOG.info("Wizard done");
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_WIZARD_DONE, true).apply();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void showClarificationDialog(WizardFragment sender, String message, boolean onReject) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean setNextButtonEnabled(boolean enabled) {
        mNextButton.setEnabled(enabled);
        return true;
    }

    @Override
    public void onFragmentFlowFinished(WizardFragment fragment) {
        // For a fragment that is not in the list, indexOf gives -1, so page 0 is shown again.
        showPage(mPages.indexOf(fragment) + 1);
    }
}
