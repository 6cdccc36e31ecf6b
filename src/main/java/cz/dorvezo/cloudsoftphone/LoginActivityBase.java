package cz.dorvezo.cloudsoftphone;

import cz.dorvezo.app.Activity;

/** Base of the screens that log the user in to the cloud and download the provisioning. */
public class LoginActivityBase extends Activity {
    /**
     * Per instance and false by default. Each login screen tracks its own download.
     */
    private boolean mDownloadingProvisioning;

    /** While true the app counts as not provisioned, whatever provisioning it still has. */
    public boolean isDownloadingProvisioning() {
        return mDownloadingProvisioning;
    }

    protected void setDownloadingProvisioning(boolean downloading) {
        mDownloadingProvisioning = downloading;
    }
}
