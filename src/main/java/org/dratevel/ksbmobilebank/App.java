/*
 * Holds the app's process-wide state: a singleton set in onCreate, the logged-in client, change
 * flags read by other screens, the image loader and the analytics tracker. Login state is just
 * whether client is non-null; onLogin creates it, and logout clears it along with the cached
 * product lists. Session expiry runs through an AlarmManager alarm aimed at
 * SessionBroadcastReceiver, which updateLastActionTime pushes forward and logout cancels.
 * sendSessionTimeoutIntent marks the timeout and tells screens through a local broadcast. Images
 * with the app's own URI schemes come from the bank service or local storage through an inner
 * downloader.
 */
package org.dratevel.ksbmobilebank;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewConfiguration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import org.dratevel.ksbmobilebank.consts.Constants;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.DataStorage;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.receivers.SessionBroadcastReceiver;
import org.dratevel.ksbmobilebank.utils.AppLogger;
import org.dratevel.ksbmobilebank.utils.Language;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.ClientInfo;
import org.dratevel.mbs.api.bean.GlobalSettings;
import org.dratevel.mbs.api.exception.MobileBankException;

public class App extends Application {

	private static final AppLogger logger = AppLogger.getLogger(App.class);
	
	private IBankService mbs;
	private ImageLoader imageLoader;
	/**
	 * Static and assigned only in initAnalyticsTracker, so the send methods below work only after
	 * onCreate has run.
	 */
	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	/**
	 * Null until onCreate runs; getInstance returns it to code that has no Context.
	 */
	private static App instance = null;
	
	public static Map<String, Typeface> fonts;
	
	private Client client;
	private ClientInfo clientInfo;
	/**
	 * This and productsChanged are only stored here; other code sets and clears them to tell
	 * screens to reload.
	 */
	private boolean informationChanged; 
	private boolean productsChanged;
	/**
	 * Set by sendSessionTimeoutIntent only while a client is logged in, and reset by logout.
	 */
	private boolean hasSessionTimedOut = false;

	public boolean areProductsChanged() {
		return productsChanged;
	}
	
	public void setProductsChanged(boolean productsChanged){
		this.productsChanged = productsChanged;
	}
	
	public boolean isInformationChanged() {
		return informationChanged;
	}

	public void setInformationChanged(boolean informationChanged) {
		this.informationChanged = informationChanged;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/**
	 * The broadcast goes out even when nobody is logged in, but the flag is raised only for a live
	 * session.
	 */
	public void sendSessionTimeoutIntent() {
		Intent i = new Intent(Constants.SESSION_TIMEOUT);
		
		if (isLoggedIn()) {
			setHasSessionTimedOut(true);
		}
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);	
	}
	
	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public boolean hasSessionTimedOut(){
		return hasSessionTimedOut;
	}
	
	public void setHasSessionTimedOut(boolean hasSessionTimedOut){
		this.hasSessionTimedOut = hasSessionTimedOut;
	}
	
	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}
		
	@Override
	public void onCreate() {	
		super.onCreate();		
		// Assigned first so getInstance works for anything the later steps trigger, such as the
		// image downloader reading the client.
		instance = this;
		mbs = MobileBankService.getInstance();
		
		// Must run before updateLocale, which calls name() on the stored language and would fail
		// on null.
		setDefaultLanguage();
		disableDeviceMenuButton();
		
		setUpImageLoader();		
		initAnalyticsTracker();
	}
	
	private void initAnalyticsTracker() {	
		analytics = GoogleAnalytics.getInstance(this);
		
		// A negative period turns off automatic dispatch, so each send method calls
		// dispatchLocalHits itself.
		analytics.setLocalDispatchPeriod(-1);
		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
	}
	
	public void sendScreenName(String screenName) {
		// Uses the default action "Opened" and an empty label.
		sendScreenName(screenName, "Opened", "");
	}
	
	public void sendDetailedEvent(String name, long time) {
		// The time becomes the label as decimal text, so 1530 is sent as "1530".
		tracker.send(new HitBuilders.EventBuilder().setCategory("Detailed Load Time").setAction(name).setLabel(""+time).build());
		analytics.dispatchLocalHits();
	}
	
	public void sendClientDataDetailed(String name, long time) {
		tracker.send(new HitBuilders.EventBuilder().setCategory("Client Data Load Time").setAction(name).setLabel(""+time).build());
		analytics.dispatchLocalHits();
	}
	
	public void sendScreenName(String screenName, String action, String label) {
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.EventBuilder().setCategory("UI").setAction(action).setLabel(label).build());
		analytics.dispatchLocalHits();
	}
	
	private void setDefaultLanguage() {
		if (Settings.getLanguage() == null) {
			Settings.setLanguage(Constants.APP_DEFAULT_LANG);
		}
	}
	
	public void updateLocale() {
		Language lang = Settings.getLanguage();
		// The enum constant is lower-cased into a language code, so KA gives "ka".
		String localeStr = lang.name().toLowerCase();
		
		logger.d("Set locale. lang: " + localeStr);	
		
		Locale locale = new Locale(localeStr);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Updates the base context's resources, so strings loaded afterwards come from the new
		// locale.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * Sets ViewConfiguration's private static sHasPermanentMenuKey to false through reflection, so
	 * hasPermanentMenuKey reports no hardware menu key. Any failure, such as the field not
	 * existing, is only logged.
	 */
	private void disableDeviceMenuButton() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    
		    if (menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		}
		catch (Exception ex) { 
			Log.d("App", "disabling menu button error", ex);
		}
	}
	
	public static App getInstance() {
		return instance;
	}
	
	public boolean isLoggedIn() {
		// Being logged in means only that a Client exists; nothing here checks whether the server
		// session is still valid.
		return client != null;
	}
	
	public void logout() {
		// Forgets the client, resets the timeout flag and empties the cached product lists so they
		// are loaded again, then cancels the pending timeout alarm.
		client = null;
		hasSessionTimedOut = false;
		
		RuntimeDataCache rdc = RuntimeDataCache.getInstance();
		
		rdc.setClientCards(null);
		rdc.setClientDeposits(null);
		rdc.setAccounts(null);
		rdc.setClientLoans(null);
		rdc.setClientOverdrafts(null);
		rdc.setBaskets(null);
		rdc.setProductsDataLoaded(false);
		
		// Uses the same request code and intent as setSessionTimeout, so it matches and removes
		// that alarm.
		cancelSessionTimeout();
	}
	
	public void onLogin(String sessionId) {
		// Does not arm the timeout alarm; that starts with the first updateLastActionTime or
		// updateSessionTimeout call.
		client = new Client(sessionId);
	}
	
	public void updateLastActionTime(){
		// Does nothing while logged out, so activity after logout does not re-arm the alarm.
		if (client != null) {
			updateSessionTimeout();
		}
	}
	
	public void sendBroadcast(String actionName, Bundle extras) {
		Intent intent = new Intent(actionName);
		
		// Extras are optional; null sends a bare action.
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		// Local broadcasts reach only receivers registered in this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	public void sendBroadcast(String actionName) {
		sendBroadcast(actionName, null);
	}

	public Client getClient() {
		return client;
	}

	public void updateSessionTimeout() {
		long lastActionTime = System.currentTimeMillis();
		// When no global settings are cached, time stays 2000 and the deadline is 2000*1000*60 =
		// 120000000 ms ahead. With a period of 5 it is 5*1000*60 = 300000 ms ahead.
		long time = 2*1000;
		
		GlobalSettings globalSettings = RuntimeDataCache.getInstance().getGlobalSettings();
		
		if (globalSettings != null) {
			time = globalSettings.getTimeoutPeriod();
		}
			
		// timeout period is in minutes
		setSessionTimeout(lastActionTime+time*1000*60);		
	}
	
	private void cancelSessionTimeout() {
		Intent intent = new Intent(this, SessionBroadcastReceiver.class);
		// Request code 99 with an explicit receiver intent identifies the single timeout alarm.
		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent instead of creating a second one.
		PendingIntent sessionTimeoutPI = PendingIntent.
				getBroadcast(getApplicationContext(), 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) this.
				getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.cancel(sessionTimeoutPI);
	}

	public void setSessionTimeout(long millisecs) {
		Intent intent = new Intent(this, SessionBroadcastReceiver.class);
		PendingIntent sessionTimeoutPI = PendingIntent.
				getBroadcast(getApplicationContext(), 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) this.
				getSystemService(Context.ALARM_SERVICE);
		
		// Setting an alarm with an equal PendingIntent replaces the earlier one, so each call
		// moves the one deadline. RTC_WAKEUP fires at wall-clock time, even with the device
		// asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, millisecs, sessionTimeoutPI);
	}

	private void setUpImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(100))
		.cacheOnDisk(true)
		.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
		this).defaultDisplayImageOptions(defaultOptions)
		.imageDownloader(new ServiceImageDownloader(App.this))								
		.diskCacheExtraOptions(480, 320, null).threadPoolSize(5).build();
		
		// Initialize ImageLoader with configuration.
		imageLoader = ImageLoader.getInstance();
		// Must run before any screen displays an image through getImageLoader.
		imageLoader.init(config);
	}

	/**
	 * Loads images from the bank service ("service://") or from local storage ("cardview://").
	 */
	private class ServiceImageDownloader extends BaseImageDownloader {

		public ServiceImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri,
				Object extra) throws IOException {
			
			byte[] image = null;
			
			if (imageUri.startsWith("service://")) {
				String uri = imageUri.substring("service://".length());
				String[] parts = uri.split("/");
				
				logger.d("Image uri " + uri);
				
				// Boolean.valueOf yields true only for "true" in any case; any other text gives
				// false. A missing or non-numeric second part throws a runtime exception, not
				// IOException.
				boolean isService = Boolean.valueOf(parts[0]);
				long treeId = Long.parseLong(parts[1]);
				
				try {
					// Needs a logged-in client. A service error is printed and fails the load.
					image = mbs.getServiceImage(App.getInstance().getClient().getSessionId(), isService, treeId);
					
				} catch (MobileBankException e) {
					e.printStackTrace();
					throw new IOException(e);
				}
				
			} else if (imageUri.startsWith("cardview://")) {
				String cardId = imageUri.substring("cardview://".length());

				image = DataStorage.getImage(cardId);
			}
			// Any other scheme leaves image null, and the ByteArrayInputStream constructor then
			// throws NullPointerException.
			return new ByteArrayInputStream(image);
		}
	}
}
