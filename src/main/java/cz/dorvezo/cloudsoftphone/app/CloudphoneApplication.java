/*
 * Ties the provisioning state of the app to its launcher aliases, theme, telephony setup and a
 * delayed device integrity check. onProvisioned stores the provisioning XML, unpacks and reloads
 * the theme, enables the aliases and starts the app. onReset clears ringtone, quick dial, call
 * handling and phone accounts, then swaps the aliases back to login. At library load the alias
 * state follows isProvisioned, and resetIfRequested runs both then and on termination. The initial
 * screen from assets is parsed once on demand and decides the integrity check while the app is not
 * running.
 */
package cz.dorvezo.cloudsoftphone.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Pointer;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.InitialScreen;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.safetynet.SafetyNetVerificationHandler;
import cz.dorvezo.softphone.app.SoftphoneApplication;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;
import cz.dorvezo.softphone.telecom.PhoneAccountUtil;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.UnzipUtil;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class CloudphoneApplication extends SoftphoneApplication
{
	/**
	 * Used as a delay, in milliseconds after library load, before maybeCheckDeviceIntegrity runs
	 * on the main handler.
	 */
	public static final int DEVICE_INTEGRITY_CHECK_TIMEOUT_MILLIS = 1000;
	public static final String EXTRA_RESET_AND_REPROVISION = "extra_reset_and_reprovision";
	/**
	 * Component name that setAliases enables only while unprovisioned, always the opposite of the
	 * URL command and provisioning aliases.
	 */
	public static final String ALIAS_LOGIN = "cz.dorvezo.cloudsoftphone.LoginAlias";

	public static CloudphoneApplication instance()
	{
		// The cast throws ClassCastException if the application context is not a
		// CloudphoneApplication.
		return (CloudphoneApplication)AndroidUtil.getApplicationContext();
	}

	public void onProvisioned(Xml provisioning, Xml globalProvisioning)
	{
		CloudphoneContext.setExternalProvisioning(provisioning);
		CloudphoneContext.setGlobalExternalProvisioning(globalProvisioning);
		// The theme is unpacked into getThemePath and reloaded before start runs, so start runs
		// with the new theme already loaded.
		UnzipUtil.unzip(CloudphoneContext.getDownloadedThemeZip(), getThemePath());
		Theme.instance().reload();
		setAliases(true);
		start();
		CloudphoneContext.instance().ensureTelephonyComponentsInValidState();
	}

	public void onReset()
	{
		RingtoneHandler.getInstance().reset();
		QuickDialUtil.reset();

		// Outgoing call handling and call redirection preferences are only touched on Android Q
		// and later, and only once the context exists (a reset at library load comes before it).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Instance.preferences != null) {
			CloudphoneContext.instance().resetOutgoingCallHandling();
			CallRedirectionServiceImp.updatePreferences();
		}

		PhoneAccountUtil.unregisterAllPhoneAccounts();

		setAliases(false);
	}

	private void setAliases(boolean set)
	{
		// With set true the URL command and provisioning aliases are enabled and the login alias
		// disabled; with false the reverse.
		Util.enableComponent("cz.dorvezo.cloudsoftphone.UrlCommandAlias", set);
		Util.enableComponent("cz.dorvezo.cloudsoftphone.ProvisioningAlias", set);
		Util.enableComponent(ALIAS_LOGIN, !set);
	}

	@Override
	protected void onLibraryLoaded()
	{
		super.onLibraryLoaded();
		// A pending reset is handled before the aliases are synced to isProvisioned; the same
		// check is then registered for termination, and the integrity check is scheduled after
		// DEVICE_INTEGRITY_CHECK_TIMEOUT_MILLIS.
		resetIfRequested();
		setAliases(isProvisioned());
		onTerminated.add(this::resetIfRequested);
		AndroidUtil.handler.postDelayed(this::maybeCheckDeviceIntegrity, DEVICE_INTEGRITY_CHECK_TIMEOUT_MILLIS);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	public InitialScreen loadInitialScreen()
	{
		try
		{
			Xml initialScreenXml = Xml.parse(getAssets().open("initialScreen.xml"));
			// A null parse result becomes a plain RuntimeException without logging, whereas a
			// failed asset read is logged and wrapped in IllegalStateException.
			if (initialScreenXml == null)
				throw new RuntimeException("Failed to parse initial screen XML");
			return new InitialScreen(initialScreenXml);
		}
		catch (IOException e)
		{
			LOG.error("Failed to load initial screen XML: %s", e);
			throw new IllegalStateException(e);
		}
	}

	public InitialScreen getInitialScreen()
	{
		// Double-checked lazy load: the unlocked read serves later calls, and the locked recheck
		// keeps two threads from both parsing the asset. If loadInitialScreen throws, nothing is
		// stored, so the next call tries again.
		Object screen = mInitialScreenCache.get();
		if (screen == null)
		{
			synchronized (mInitialScreenCache)
			{
				screen = mInitialScreenCache.get();
				if (screen == null)
				{
					screen = loadInitialScreen();
					mInitialScreenCache.set(screen);
				}
			}
		}
		return screen == mInitialScreenCache ? null : (InitialScreen) screen;
	}

	@Override
	public File getThemePath()
	{
		return new File(Application.Path.data(), "cloudtheme");
	}

	public void onReprovisioningResult(boolean success)
	{
		LOG.debug("reprovisioning done");
		Theme.instance().reload();

		Context context = AndroidUtil.getContext();
		if (context instanceof Activity)
		{
			View rootView = ((Activity)context).getContentView();
			// The snackbar is used only when the content view is, or sits directly in, a
			// CoordinatorLayout; otherwise, or outside an Activity, the result falls back to a
			// toast.
			if (rootView != null && (rootView instanceof CoordinatorLayout || rootView.getParent() instanceof CoordinatorLayout))
			{
				Snackbar snackbar = Snackbar.make(rootView, success ? R.string.reprovisioning_success : R.string.reprovisioning_fail, Snackbar.LENGTH_LONG);
				ViewUtil.applyFontToSnackbar(snackbar);
				snackbar.show();
				return;
			}
		}

		AndroidUtil.toast(true, success ? R.string.reprovisioning_success : R.string.reprovisioning_fail);
	}

	public File getProvisioningFile()
	{
		return new File(getDir("data", MODE_PRIVATE), "provisioning.xml");
	}

	@Override
	public boolean isProvisioned()
	{
		Activity lastActivity = Activity.getLast();
		// While the login screen is still downloading provisioning, the app counts as
		// unprovisioned even if the provisioning file already exists.
		if (lastActivity instanceof LoginActivityBase)
		{
			if (((LoginActivityBase)lastActivity).isDownloadingProvisioning())
			{
				LOG.debug("We are currently downloading provisioning.");
				return false;
			}
		}

		return getProvisioningFile().exists();
	}

	@Override
	public boolean isTestProvisioning()
	{
		// Preferences must exist before the context's provisioning code is read; a code ending in
		// an asterisk, such as ABC123*, marks test provisioning.
		return
			Instance.preferences != null &&
			CloudphoneContext.instance().provCode.get().endsWith("*");
	}

	@Override
	public boolean isTestBuild()
	{
		return !CloudphoneContext.releaseSecretMatches(CloudphoneContext.getReleaseSecret());
	}

	public native void reprovision();
	@Override
	public native void createContext(Xml cloudContext);
	public native void requestReset();
	public native void resetIfRequested();

	@Override
	public boolean isProviderListAvailable()
	{
		return false;
	}

	@Override
	public void onTerminated()
	{
		// A pending reset is handled before the superclass termination runs.
		resetIfRequested();
		super.onTerminated();
	}

	@Override
	public Typeface getFont(FontFace fontFace)
	{
		final String id;
		switch (fontFace)
		{
			case MEDIUM:
				id = "font_bold";
				break;
			case LIGHT:
				id = "font_light";
				break;
			default:
				id = "font_regular";
				break;
		}

		int resId = getResources().getIdentifier(id, "font", getPackageName());
		// getIdentifier returns 0 when the package has no such font resource, and then the
		// superclass font is used.
		if (resId > 0)
			return ResourcesCompat.getFont(this, resId);
		else
			return super.getFont(fontFace);
	}

	protected void maybeCheckDeviceIntegrity() {
		if (shouldCheckDeviceIntegrity()) {
			new SafetyNetVerificationHandler(this).checkDeviceSafetyNetAttestation();
		}
	}

	protected boolean shouldCheckDeviceIntegrity() {
		// While running, the live GUI setting decides; before that, the flag comes from the
		// bundled initial screen, which is loaded on first use.
		return isRunning()
			? GuiContext.instance().detectJailbreak.get()
			: getInitialScreen().detectJailbreak;
	}

	protected static class ExtProvAgent extends Pointer
	{
	}

	private ExtProvAgent mExtProvAgent;
	/**
	 * Holds the parsed InitialScreen once loaded, and also serves as the lock for that first load.
	 */
	private final AtomicReference<Object> mInitialScreenCache = new AtomicReference<>();
}
