package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The activity that hosts the native engine: a GL view with the boot view over it, and the Java
 * services that the engine calls (ads, purchases, Play Games, saved data, image picking).
 */
public abstract class RazorNativeActivity extends Activity
{
	static
	{
		// Loaded when the class is first used, so the library is in place before onCreate or any
		// native method runs.
		System.loadLibrary("raz0r");
	}

	private static final String TAG = "raz0r";

	/**
	 * Request code of the gallery pick, which ImagePicker starts.
	 */
	static final int RC_PICK_IMAGE = 1002;

	/**
	 * Where the alarms record the action of each receiver's pending alarm, so that CancelAlarm can
	 * rebuild a matching PendingIntent from the receiver alone.
	 */
	private static final String ALARM_PREFS = "raz0r.alarms";

	private static final String NOTIFICATION_CHANNEL = "raz0r";

	/**
	 * Countries of the EU, the rest of the EEA, and the UK.
	 */
	private static final List<String> EU_COUNTRIES = Arrays.asList(
			"at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv",
			"lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no", "gb");

	public static FrameLayout framelayout;
	public static Activity CurrentActivity;
	/**
	 * Both always point at the last activity created; the static engine calls and the tests reach
	 * it through them.
	 */
	public static RazorNativeActivity CurrentRaz0rActivity;

	private static View BootView;

	protected AdMediator m_AdMediator;
	public GamePrefs m_GamePrefs;
	public GPGS m_GPGS;
	public IAP m_IAP;
	ImagePicker m_ImagePicker;

	private Raz0rView m_View;

	public abstract int GetBootLayoutResource();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CurrentActivity = this;
		CurrentRaz0rActivity = this;

		m_GamePrefs = new GamePrefs(this);
		m_GPGS = new GPGS();
		m_IAP = new IAP(this);
		m_ImagePicker = new ImagePicker();

		m_View = new Raz0rView(this);
		// The client version goes in before setRenderer, which a GLSurfaceView requires.
		m_View.setEGLContextClientVersion(2);
		m_View.setRenderer(m_View);

		framelayout = new FrameLayout(this);
		// Order matters: the GL view is child 0 and the boot view child 1, drawn over it. The
		// tests read the children by these indexes.
		framelayout.addView(m_View);
		// The frame is passed only for layout params; the view is added by hand on the next line.
		BootView = getLayoutInflater().inflate(GetBootLayoutResource(), framelayout, false);
		framelayout.addView(BootView);
		setContentView(framelayout);

		// Created after setContentView, because its banner layer is added to framelayout.
		m_AdMediator = new AdMediator();
		m_AdMediator.onCreate(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_View.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_View.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results with any other request code are ignored.
		if (requestCode == GPGS.RC_SIGN_IN || requestCode == GPGS.RC_PLAYER_SEARCH)
			m_GPGS.onActivityResult(this, requestCode, resultCode, data);
		else if (requestCode == RC_PICK_IMAGE)
			m_ImagePicker.onActivityResult(this, resultCode, data);
	}

	public static void Debug(String message)
	{
		Log.d(TAG, message);
	}

	/**
	 * Takes the boot view off the frame once the engine draws.
	 */
	public static void RemoveBootImage()
	{
		// The parent check lets this run more than once; later calls do nothing.
		if (BootView != null && BootView.getParent() == framelayout)
			framelayout.removeView(BootView);
	}

	public void onSurfaceChanged(int width, int height)
	{
		m_AdMediator.onSurfaceChanged(width, height);
	}

	public void SaveData_WriteBool(String key, boolean value)
	{
		m_GamePrefs.Write(key, value);
	}

	public String RZFile_GetExternalCacheDir()
	{
		return getExternalCacheDir().getAbsolutePath();
	}

	/**
	 * Whether the device's country (from the SIM, else the network, else the locale) is in the
	 * EU, the EEA or the UK.
	 */
	public static boolean NeedsEUWarning(Context context)
	{
		String country = null;
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null)
		{
			// An empty ISO code counts as missing, so the next source is tried.
			country = telephony.getSimCountryIso();
			if (country == null || country.isEmpty())
				country = telephony.getNetworkCountryIso();
		}
		if (country == null || country.isEmpty())
			country = Locale.getDefault().getCountry();

		// Locale codes are upper case, so they are lowered before lookup: Locale.UK gives "GB",
		// then "gb", so true. An empty locale country gives false.
		return EU_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
	}

	/**
	 * Posts a notification that opens the given activity; a new one with the same id replaces the
	 * old.
	 */
	public static void ShowNotification(Context context, Class<?> activity, int id, String title, String text, int icon)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Done on every call; a channel that already exists under this id is kept, so there is
		// never more than one.
		manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));

		Intent open = new Intent(context, activity);
		// NEW_TASK is needed because the context need not be an activity.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Notification.Builder builder = new Notification.Builder(context, NOTIFICATION_CHANNEL)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		manager.notify(id, builder.build());
	}

	public static void SetAlarm(Context context, Class<?> receiver, String action, long when)
	{
		Intent intent = new Intent(context, receiver);
		intent.setAction(action);
		SetAlarm(context, intent, when);
	}

	/**
	 * Broadcasts the intent to its receiver at the given time, in ms since the epoch.
	 */
	public static void SetAlarm(Context context, Intent intent, long when)
	{
		// The intent must name its receiver class. The action is stored under that class before
		// the alarm is set, and commit writes it at once.
		context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).edit()
				.putString(intent.getComponent().getClassName(), intent.getAction()).commit();

		// Request code 0 is used for every alarm, so the PendingIntent is matched by receiver and
		// action only. A new alarm with both the same replaces the old one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, when, pending);
	}

	/**
	 * Cancels the receiver's pending alarm, if it has one.
	 */
	public static void CancelAlarm(Context context, Class<?> receiver)
	{
		Intent intent = new Intent(context, receiver);
		// Extras take no part in PendingIntent matching, so the recorded action is enough to
		// rebuild it. With no record the action is null.
		intent.setAction(context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).getString(receiver.getName(), null));

		// NO_CREATE returns null when no matching intent exists, so nothing is created just to be
		// cancelled.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pending != null)
		{
			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
			// Cancelling the PendingIntent as well means a later NO_CREATE lookup finds nothing.
			pending.cancel();
		}
	}

	// The engine
	public static native boolean NativeInit(int width, int height, Context context);
	public static native void NativeReloadGL(int width, int height);
	public static native boolean NativeTick(Context context);
	public static native void NativeTouchEvent(int pointerId, float x, float y, int action, boolean last);
	public static native void OnNativeInit(boolean success);
	public static native void PickImageFromGalleryResult(boolean success, String path);
}
