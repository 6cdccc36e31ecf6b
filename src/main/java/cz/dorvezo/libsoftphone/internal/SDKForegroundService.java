package cz.dorvezo.libsoftphone.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages the sticky notification shown while any foreground process is running
 */
public final class SDKForegroundService
{
	private static final Log LOG = new Log(SDKForegroundService.class);
	/**
	 * The channel id is the log tag, and updateNotification rejects notifications on any other
	 * channel.
	 */
	public static final String NOTIFICATION_CHANNEL_ID = LOG.tag;

	public static final int NOTIFICATION_ID = 404942406;

	/**
	 * The foreground notification, refired by refreshNotification
	 */
	private static Notification sNotification;

	/**
	 * Keeps track of all internal foreground processes
	 */
	private static volatile List<ForegroundServiceInterface> activeServices = Collections.synchronizedList(new ArrayList<>());


	public interface ForegroundServiceInterface {
	}

	public static void refreshNotification() {
		updateNotification(sNotification);
	}

	/**
	 * Updates the current @sNotification with the associated @notification and refires it
	 * if any foreground process is running.
	 *
	 * @param notification the updated notification
	 */
	public static void updateNotification(Notification notification)
	{
		// refreshNotification reaches here with null until a notification has first been set.
		if (notification == null)
		{
			LOG.warning("There is currently no notification to fire.");
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Icon icon = notification.getSmallIcon();
			if (icon == null)
			{
				LOG.fail("Cannot fire notification without a small icon");
				return;
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NOTIFICATION_CHANNEL_ID.equals(notification.getChannelId()))
		{
			LOG.fail("Notification channel ID (%s) incorrect", notification.getChannelId());
			return;
		}

		// Priorities below PRIORITY_LOW are raised to it in place, changing the caller's object.
		if (notification.priority < Notification.PRIORITY_LOW)
		{
			LOG.warning("Notification priority %d too low, overriding to %d (PRIORITY_LOW)", notification.priority, Notification.PRIORITY_LOW);
			notification.priority = Notification.PRIORITY_LOW;
		}

		// Stored even when nothing is running, so a later refreshNotification can fire it.
		SDKForegroundService.sNotification = notification;

		if (!isAnyForegroundServiceRunning())
		{
			return;
		}

		NotificationManager notificationManager = AndroidUtil.getSystemService(NotificationManager.class);
		notificationManager.notify(NOTIFICATION_ID, sNotification);
	}

	/**
	 * Called by any internal process that will use the foreground service
	 *
	 * @param serviceInterface the process registering the foreground run
	 */
	static void registerForegroundRun(ForegroundServiceInterface serviceInterface){
		activeServices.add(serviceInterface);
	}

	/**
	 * Called by any internal process that has used the foreground service and can now be free from it
	 *
	 * @param serviceInterface the process unregistering the foreground run
	 */
	static void unregisterForegroundRun(ForegroundServiceInterface serviceInterface){
		activeServices.remove(serviceInterface);
	}

	public static synchronized List<ForegroundServiceInterface> getActiveServices(){
		return activeServices;
	}

	/**
	 * Use this to check if any foreground service is running at the moment
	 *
	 * @return true if any foreground service is running
	 */
	private static boolean isAnyForegroundServiceRunning(){
		return activeServices.size() > 0;
	}

}
