/*
 * Boots the softphone. onCreate only records the context, and a later start call finds
 * provisioning, creates the context, registers listeners, registers for pushes and drains queued
 * pushes, in that order. Subclasses supply the context, the UI, the push handler and the handling
 * of push alerts. Static weak sets let other objects receive flush-cache, task-removed and
 * termination callbacks. AppTerminator either ends through its base task or, when partial, resets
 * this state, deinitialises the library and restarts the process.
 */
package cz.dorvezo.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.processphoenix.ProcessPhoenix;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Location;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.data.RingtoneItem;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CallActionSheetConfig;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.libsoftphone.permission.PermissionCallback;
import cz.dorvezo.libsoftphone.support.Listeners;
import cz.dorvezo.libsoftphone.support.TerminateTask;
import cz.dorvezo.push.PushHandler;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.CampaignUtil;
import cz.dorvezo.util.GsmCallUtil;
import cz.dorvezo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Application extends android.app.Application implements Listeners.OnNetworkChangeDetected {
    public final static Log LOG = new Log(Application.class);

    public static final String REMOTE_PROCESS = ":remote.";
    /**
     * Backed by WeakHashMap, so a registered listener drops out once nothing else refers to it;
     * registrants must keep their own strong reference.
     */
    public static final Set<OnFlushCache> onFlushCache = Collections.newSetFromMap(new WeakHashMap<OnFlushCache, Boolean>());
    public static final Set<OnTerminated> onTerminated = Collections.newSetFromMap(new WeakHashMap<OnTerminated, Boolean>());
    public static final Set<OnTaskRemoved> onTaskRemoved = Collections.newSetFromMap(new WeakHashMap<OnTaskRemoved, Boolean>());
    public static final Listeners listeners = new Listeners() {
        @Override
        public Object getRingtone(CallEvent call) {
            String info = call.getStream().getAttribute("notification");

            // A stream whose notification attribute is present and not "0" gets no ringtone; an
            // absent attribute and "0" both go on to the lookup.
            if (info != null && !info.equals("0"))
                return null;

            RingtoneItem contactRingtone = instance().getContactRingtone(call);

            if (contactRingtone == null)
                contactRingtone = RingtoneHandler.getInstance().getCurrentCallTone(call.getAccountId());

            if (contactRingtone == null)
                return null;

            // A Uri resource is returned as it is; any other resource is passed in string form to
            // getRingtoneFd.
            Object ringtone = contactRingtone.getResource() instanceof Uri ? contactRingtone.getResource() : null;

            if (ringtone == null)
                ringtone = RingtoneHandler.getInstance().getRingtoneFd(String.valueOf(contactRingtone.getResource()));

            return ringtone;
        }

        @Override
        public void onPermissionRequested(String permission, PermissionCallback callback) {
            Activity currentActivity = Activity.getLast();

            // When the current activity declines, the request is not forwarded and the callback is
            // not invoked here.
            if (currentActivity.shouldAskPermissionFromSdk())
                super.onPermissionRequested(permission, callback);
        }
    };
    public static final AppTerminator terminator = new AppTerminator();
    /**
     * Filled by handlePush and emptied after each pass of handlePushes.
     */
    private static final List<Map<String, String>> sPushes = new LinkedList<>();
    private static final String PUSH_ALERT_CALL_MISSED = "incoming_call_missed";
    private volatile CallActionSheetConfig mCurrentActionSheetConfig;
    private boolean mTablet;
    private boolean mRunning = false;
    private final AtomicReference<Object> mPushHandlerCached = new AtomicReference<>();
    private final AtomicReference<Object> mMetaDataCached = new AtomicReference<>();

    public CallActionSheetConfig getCurrentActionSheetConfig() {
        return mCurrentActionSheetConfig;
    }

    /**
     * Single PushHandler, created lazily on first use.
     *
     * @return single instance of push handlers
     */
    public PushHandler getPushHandler() {
        Object result;
        // The unlocked read serves the common case; the second read inside the monitor stops two
        // threads that both saw null from each calling createPushHandler.
        if ((result = mPushHandlerCached.get()) == null) {
            synchronized (mPushHandlerCached) { // always read version from atomic reference, local variable is only used
                // to return the object (it is redundant to use local variable for first
                // return function)
                if ((result = mPushHandlerCached.get()) == null) {
                    result = createPushHandler();
                    mPushHandlerCached.set(result);
                }
            }
        }
        return (PushHandler) result;
    }


    /**
     * Lazily loaded cache for application metadata.
     *
     * @return metadatas as specified by for the application. It has the lifetime of application, so it don't need to be
     * cached in instances referencing it.
     */
    public Bundle getMetaData() {
        Object result;
        if ((result = mMetaDataCached.get()) == null) {
            synchronized (mMetaDataCached) { // always read version from atomic reference, local variable is only used to
                // return the
                // object (it is redundant to use local variable for first return function)
                if ((result = mMetaDataCached.get()) == null) {
                    // The base loadMetaData always returns a Bundle, so once it is set the cache
                    // is never filled again.
                    result = loadMetaData();
                    mMetaDataCached.set(result);
                }
            }
        }
        return (Bundle) result;
    }

    public boolean isTablet() {
        return mTablet;
    }

    public void setCurrentActionSheetConfig(CallActionSheetConfig currentActionSheetConfig) {
        this.mCurrentActionSheetConfig = currentActionSheetConfig;
    }

    public static Application instance() {
        // Fails fast if setContext has not yet run in onCreate.
        if (!AndroidUtil.hasContext()) {
            throw new IllegalStateException("Invalid application specified in Android Manifest");
        }

        return (Application) AndroidUtil.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.info("Creating...");

        AndroidUtil.setContext(this);
        mTablet = getResources().getBoolean(R.bool.tablet);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);

    }

    protected void onStart() {
        // onStart may run at most once until a partial termination sets mRunning back to false.
        if (isRunning()) throw new IllegalStateException("The application has already started");

        Xml provisioning = null;

        // Provisioning sources are tried in order: theme, then assets, then provisioning.xml in
        // the native data path; the first non-null stream wins, and a missing file at each step is
        // ignored.
        InputStream is = Theme.instance().open(null, "provisioning", "xml");

        if (is == null) {
            try {
                is = getAssets().open("provisioning.xml");
            } catch (FileNotFoundException ignore) {
            } catch (IOException e) {
                LOG.fail("Failed to read provisioning.xml from assets: %s", e);
            }
        }

        if (is == null) {
            try {
                is = new FileInputStream(new File(Application.Path.data(), "provisioning.xml"));
            } catch (FileNotFoundException ignore) {
            }
        }

        if (is != null) {
            provisioning = Xml.parse(is);

            if (provisioning == null) {
                LOG.fail("Failed to parse provisioning XML");
            }
        }

        // Receives null when no source was found or the XML did not parse.
        createContext(provisioning);
        listeners.register(this);
        Instance.setObserver(listeners);
        // Set before onContextCreated, so code in that hook and later steps sees isRunning as
        // true.
        mRunning = true;

        onContextCreated();
        GuiContext.instance().onInitialized();
        getPushHandler().register();
        Instance.Registration.updateAll();
        if (Util.isWebViewAvailable()) {
            WebView.setWebContentsDebuggingEnabled(GuiContext.instance().remoteDebugWebview.get());
        }
    }

    public abstract void checkAccounts();

    public abstract void initBaseUI(Activity host);

    public static void start() {
        instance().startInstance();
    }

    private void startInstance() {
        if (!isProvisioned()) {
            LOG.warning("Cannot start application without provisioning!");
            return;
        }

        // On Android P and later a remote process runs onStart before the library loads; any other
        // process loads the library first and then starts on the next check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isRemoteProcess() && !isRunning()) {
            onStart();
        }
        loadLibrary();
        if (!isRunning()) {
            onStart();
        }
        // Runs on every start call, even when already running, so pushes queued by handlePush are
        // drained each time.
        handlePushes();
    }

    public static void startBaseUI(Activity host) {
        if (!isRunning()) start();
        instance().initBaseUI(host);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only these four levels flush caches and trim Glide; other levels just reach the
        // superclass.
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE) {
            trimMemory();
            Glide.get(this).onTrimMemory(level);
        }
        super.onTrimMemory(level);
    }

    public void trimMemory() {
        flushCaches();
    }

    private void flushCaches() {
        LOG.info("Flushing caches");

        for (OnFlushCache flush : onFlushCache) {
            flush.onFlushCache();
        }
    }

    public static boolean isRunning() {
        return instance().mRunning;
    }

    protected boolean isRemoteProcess() {
        // Matches any process name containing ":remote.".
        return getProcessName().contains(REMOTE_PROCESS);
    }

    public static void handlePush(final Map<String, String> data) {
        AndroidUtil.rendezvous(() -> {
            // A push is dropped only when the app is neither running nor provisioned; once
            // running, isProvisioned is not consulted.
            if (!isRunning() && !instance().isProvisioned()) {
                LOG.warning("Ignoring push notification, application is not provisioned!");
                return;
            }

            LOG.info("Push notification %H queued for handling", data);
            sPushes.add(data);
            // start loads and starts the app if needed and then drains the queue, this push
            // included.
            start();
        });
    }

    protected void handlePushes() {
        for (Map<String, String> push : sPushes) {
            try {
                String alert = push.get("alert");
                LOG.info("Handling push notification %H", push);
                // Missed-call alerts and pushes without an alert go to the library as a
                // pushMessage XML; any other alert goes to processPushAlert.
                if (alert != null && !PUSH_ALERT_CALL_MISSED.equals(alert)) {
                    processPushAlert(push, alert);
                } else {
                    Instance.Notifications.Push.handle(AndroidUtil.toXml("pushMessage", push));
                }
            } catch (Throwable t) {
                // A failing push is logged and skipped so the rest are still handled, and the
                // queue is cleared afterwards anyway.
                LOG.warning("Push handling failed: %s", t);
            }
        }
        sPushes.clear();
    }

    public static void loadLibrary() {
        // A non-null library means it is already loaded, so onLibraryLoaded runs only on the call
        // that loads it.
        if (Instance.library != null) return;

        Application app = instance();
        Instance.loadLibrary(app);
        app.onLibraryLoaded();
    }

    protected void onLibraryLoaded() {
        CampaignUtil.fetchReferrerInfo();
    }

    protected Bundle loadMetaData() {
        ApplicationInfo ai;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                return ai.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOG.fail(new Location().up(), e);
        }
        // Falls back to an empty Bundle when metadata is absent or the package lookup fails, so
        // callers never receive null.
        return new Bundle();
    }

    @Override
    public void onNetworkChangeDetected(Network network) {
        // Any network other than None triggers a fresh push registration.
        if (network != Network.None)
            getPushHandler().register();
    }

    protected void dialGsm(String source) {
        GsmCallUtil.dialGsm(source);
    }

    protected abstract PushHandler createPushHandler();

    public boolean isTestBuild() {
        return false;
    }

    public boolean isTestProvisioning() {
        return false;
    }

    public File getThemePath() {
        return null;
    }

    public boolean isProviderListAvailable() {
        return true;
    }

    public boolean isZrtpEnabled() {
        return false;
    }

    public void migrateQuickDial() {
    }

    public void updateNotificationChannel() {
    }

    protected abstract void processPushAlert(Map<String, String> push, String alert);

    protected abstract void onContextCreated();

    public abstract void createContext(Xml xml);

    protected RingtoneItem getContactRingtone(CallEvent call) {
        return null;
    }

    public boolean isProvisioned() {
        return true;
    }

    /**
     * Listeners are told first, then every activity is finished, caches are flushed and Glide
     * memory is cleared.
     */
    public void onTaskRemoved() {
        for (OnTaskRemoved l : onTaskRemoved) {
            l.onTaskRemoved();
        }
        Activity.finishAll();
        flushCaches();
        Glide.get(this).clearMemory();
    }

    public static class Path {
        public static native File cache();
        public static native File data();
        public static native File temp();
    }

    public static interface OnFlushCache {
        void onFlushCache();
    }

    public static interface OnTaskRemoved {
        void onTaskRemoved();
    }

    public static interface OnTerminated {
        void onTerminated();
    }

    public Typeface getDefaultFont() {
        return getFont(FontFace.REGULAR);
    }

    public Typeface getLightFont() {
        return getFont(FontFace.LIGHT);
    }

    public Typeface getMediumFont() {
        return getFont(FontFace.REGULAR);
    }

    public Typeface getFont(FontFace fontFace) {
        // The switch covers all three enum constants, so no default branch is needed.
        return switch (fontFace) {
            case LIGHT -> Typeface.create("sans-serif-light", Typeface.NORMAL);
            case REGULAR -> Typeface.create("sans-serif", Typeface.NORMAL);
            case MEDIUM -> Typeface.create("sans-serif-medium", Typeface.NORMAL);
        };
    }

    public enum FontFace {
        LIGHT, REGULAR, MEDIUM
    }


    public static final class AppTerminator extends TerminateTask {

        /**
         * False by default: execute finishes all activities and the base task does the
         * termination. True: activities stay, and onTerminated resets state and restarts the
         * process.
         */
        private boolean mIsTerminatePartially;

        public void setIsTerminatePartially(boolean isTerminatePartially) {
            mIsTerminatePartially = isTerminatePartially;
        }

        @Override
        public void execute() {
            if(!mIsTerminatePartially) Activity.finishAll();
            // When the app is not running there is nothing for the base task to stop, so the
            // termination callbacks run directly.
            if (isRunning()) {
                super.execute();
            } else {
                onTerminated();
            }
        }

        @Override
        protected void onTerminated() {
            // Registered termination listeners run before either termination path.
            for (Application.OnTerminated l : onTerminated) {
                l.onTerminated();
            }

            if(!mIsTerminatePartially){
                super.onTerminated();
            }else{
                // Partial reset order: unregister this listener, clear the static sets, mark the
                // app not running, deinitialise the library, then restart the process through
                // ProcessPhoenix.
                listeners.unregister(instance());
                onFlushCache.clear();
                onTerminated.clear();
                onTaskRemoved.clear();
                instance().mRunning = false;
                Instance.deinit();
                ProcessPhoenix.triggerRebirth(instance().getApplicationContext());
            }
        }

        @Override
        public void cancel() {
            // Cancellation is forwarded only while the app is running.
            if (isRunning()) {
                super.cancel();
            }
        }
    }
}
