/*
 * A base activity for a Unity game, which a subclass configures through its abstract switches and
 * ids. It plugs an in-app billing store, an ad and game-center platform, Flurry analytics, Tapjoy
 * and Unity Ads into the activity lifecycle. The public methods below the app interface marker
 * turn requests into platform handler messages, billing messages and preference reads and writes.
 * Results such as purchases, server time, ad events and lifecycle changes go back through the
 * UnityHandler singleton. An ad-free flag is loaded from shared preferences in onCreate and blocks
 * ad display. Nearly every third-party call sits in its own try block, so a failing SDK only logs
 * an error or is ignored.
 */
package com.yx.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayerActivity;
import com.yx.hardware.AndroidVersion;
import com.yx.uabridge.UnityHandler;

import java.io.File;
import java.util.Map;

/**
 * The activity passes itself to UnityAds.initialize as the listener, so the four onUnityAds
 * callbacks at the end of the class receive the ad SDK's events.
 */
public abstract class AbsUnityActivity extends UnityPlayerActivity implements IUnityAdsListener{
	/**
	 * Position codes read by showFeatureviewRect. Codes 1 to 3 place rects inside an 800x480
	 * landscape frame, and codes 11 and 12 inside a 480x800 portrait frame.
	 */
	public static final int LAND_BOTTOM = 1;
	public static final int LAND_BOTTOM_LEFT = 2;
	public static final int LAND_TOP_RIGHT = 3;


	public static final int PORT_BOTTOM = 11;
	public static final int PORT_TOP = 12;
	/**
	 * Names the shared preferences file that holds adFree and every getPref/setPref key. The field
	 * is public and not final, so changing it makes all of those reads and writes use a different
	 * file.
	 */
	public static String PACKAGE_NAME = "com.talnovik.arkanoid";
	
	/**
	 * Set from preferences in onCreate and changed by setAdFree. It blocks the banner, exit and
	 * feature-view ads, the full-screen-ready check, and the close listener and preload messages
	 * set up in onCreate.
	 */
	protected boolean isAdFree;

	protected UnityHandler unityHandler = UnityHandler.getInstance();
	
	/**
	 * A field initializer, so it runs while the superclass is being constructed, before the
	 * subclass's own fields are assigned. getPurchaseId and getSkuId must therefore not depend on
	 * subclass instance state, and getSkuId must return at least eight entries. Each Goods reports
	 * its array index to onPurchaseSuccess.
	 */
	private Store store = new Store(getPurchaseId(), 
			new Goods(getSkuId()[0]) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					AbsUnityActivity.this.onPurchaseSuccess(0);
				}},
				new Goods(getSkuId()[1]) {
					@Override
					public void onPurchaseSuccess(Purchase purchase) {
						AbsUnityActivity.this.onPurchaseSuccess(1);
					}},
				new Goods(getSkuId()[2]) {
					@Override
					public void onPurchaseSuccess(Purchase purchase) {
						AbsUnityActivity.this.onPurchaseSuccess(2);
					}},
				new Goods(getSkuId()[3]) {
					@Override
					public void onPurchaseSuccess(Purchase purchase) {
						AbsUnityActivity.this.onPurchaseSuccess(3);
					}},
				new Goods(getSkuId()[4]) {
					@Override
					public void onPurchaseSuccess(Purchase purchase) {
						AbsUnityActivity.this.onPurchaseSuccess(4);
					}},
				new Goods(getSkuId()[5]) {
					@Override
					public void onPurchaseSuccess(Purchase purchase) {
						AbsUnityActivity.this.onPurchaseSuccess(5);
					}},
				new Goods(getSkuId()[6]) {
					@Override
					public void onPurchaseSuccess(Purchase purchase) {
						AbsUnityActivity.this.onPurchaseSuccess(6);
					}},
				new Goods(getSkuId()[7]) {
					@Override
					public void onPurchaseSuccess(Purchase purchase) {
						AbsUnityActivity.this.onPurchaseSuccess(7);
					}}
			);

	/**
	 * Taken from the store during construction. purchase(id) posts the item index to it as the
	 * message's what value.
	 */
	public Handler billHandler = store.getBillingHandler();

	/**
	 * Setup order: alarm, notifications, store, Flurry, ad-free flag and Platform, Tapjoy, Unity
	 * Ads, then the keep-screen-on flag. Each SDK has its own try block, so one failure does not
	 * skip the SDKs after it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AbsAlarmReceiver.Register(this);
		// Besides cancelling all notifications, this sets the reward and recall notify flags back
		// to true in the receiver's preferences.
		NotificationHelper.clearNotification(this);

		try {
			if(isPlatform())
				store.onCreate(this);
		} catch (Exception e){
			Log.d("purchase e", String.valueOf(e.getMessage()));
		}

		try {
		    	if(isFlurry())
			    FlurryAgent.onStartSession(this, getFlurryId());
		} catch (Exception e) {
		}

		try {
		    // Must be read before the Platform setup below, because the close listener and the
		    // preload messages depend on it.
		    isAdFree = getAdFree();
			if(isPlatform()) {
				Platform.setFull_Admob_ID(getAdmobId());
					
				Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {	
					public void onServerTimeRecived(long servertime) {
						// Only positive server times reach the game. A zero or negative value is
						// dropped without any callback.
						if(servertime > 0) {
							unityHandler.onGetServerTime(servertime);
						}
					}
				});

				Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {
					public void onInAppBillingStartConsume(IabHelper helper, Purchase purchase,
							IabHelper.OnConsumeFinishedListener consumeFinishedListener) {
						// The purchase is consumed asynchronously only when all three arguments
						// are non-null. An IllegalStateException from the helper is printed and
						// ignored.
						if(helper != null && purchase != null && consumeFinishedListener != null) {
					        try {
								helper.consumeAsync(purchase, consumeFinishedListener);
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					}
				});

				if(!isAdFree) {
					Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {

						@Override
						public void onFullSCreenClosed() {
							Log.e("Platform", "onFullSCreenClosed");
							unityHandler.sendMessage(UnityHandler.Message.onFullScreenClosed);
						}
					});
				}

				// Called after every listener is registered. The third argument is the opposite of
				// isTestTime.
				Platform.onCreate(this, isLandscape(), !isTestTime());
				if(!isAdFree) {
					Platform.getHandler(this).sendEmptyMessage(0);
					Platform.getHandler(this).sendEmptyMessage(4);
				}
			}
		} catch (Exception e) {
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
		
		try {
			if(isTapjoy())
				TapjoyConnect.requestTapjoyConnect(this, getTapjoyAppId(), getTapjoySecretKey());
		} catch (Exception e){
			Log.d("TapjoyConnect e", String.valueOf(e.getMessage()));
		}
		
		try {
		    if(isUnityAds()){
		    	 // Initialization depends on AndroidVersion.IsHigherThan23. The same check guards
		    	 // isUnityAdsReady and showUnityAds, so on other devices the ad is never ready and
		    	 // a show request reports an error.
		    	 if(AndroidVersion.IsHigherThan23())
		    		UnityAds.initialize(this, getUnityAdsId(), this);
		    }
		} catch (Exception e) {
		}
		
	    // Cleared again in onDestroy.
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	public abstract String[] getSkuId();

	/**
	 * Chooses the test server-time call in getTime, and its negation is passed to
	 * Platform.onCreate.
	 */
	public abstract boolean isTestTime();
	
	public abstract boolean isPlatform();

	public abstract String getAdmobId();
	
	public abstract String getPurchaseId();

	public abstract boolean isUnityAds();
	
	public abstract String getUnityAdsId();
	
	public abstract boolean isTapjoy();
	
	public abstract String getTapjoyAppId();
	
	public abstract String getTapjoySecretKey();
	
	public abstract boolean isFlurry();
	
	public abstract boolean isLandscape();
	
	public abstract String getGAId();

	public abstract String getFlurryId();

	protected void onStart() {
		super.onStart();

		// The game is told about each lifecycle step even when isPlatform is false.
		unityHandler.sendMessage(UnityHandler.Message.onStart);

		try {
			if (isPlatform())
				Platform.onStart();
		} catch (Exception e) {
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	protected void onResume() {
		super.onResume();

		AbsAlarmReceiver.Register(this);
		NotificationHelper.clearNotification(this);

		unityHandler.sendMessage(UnityHandler.Message.onResume);

		try {
			if (isPlatform())
				Platform.onResume();
		} catch (Exception e) {
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	protected void onPause() {
		super.onPause();

		unityHandler.sendMessage(UnityHandler.Message.onPause);

		try {
			if (isPlatform())
				Platform.onPause();
		} catch (Exception e) {
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	protected void onStop() {
		super.onStop();

		// Ends the Flurry session that onCreate started when isFlurry is true.
		try {
		    if(isFlurry())
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
		}

		unityHandler.sendMessage(UnityHandler.Message.onStop);

		try {
			if (isPlatform())
				Platform.onStop();
		} catch (Exception e) {
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		// The Platform and store are torn down only when isPlatform is true. The screen flag is
		// then cleared and the alarm is registered again.
		unityHandler.sendMessage(UnityHandler.Message.onDestroy);

		try {
			if (isPlatform()) {
				Platform.onDestroy();
				store.onDestroy();
			}
		} catch (Exception e) {
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}

		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AbsAlarmReceiver.Register(this);
	}
	
	/**
	 * APP INTERFACE
	 */

	public void logEvent(String key) {
		try {
		    if(isFlurry())
			FlurryAgent.logEvent(key);
		} catch (Exception e) {
		}
	}

	/*
	 * logEvent with parameters.
	 */
	public void logEvent(String key, Map<String, String> map) {
		try {
		    if(isFlurry())
			FlurryAgent.logEvent(key, map);
		} catch (Exception e){
		}
	}

	/**
	 * Returns false when the platform is off, when ad-free is set, or when any exception is
	 * thrown.
	 */
	public boolean isFullScreenSmallIsReady() {
		try {
			if (isPlatform() && !isAdFree) {
				return Platform.isFullScreenSmallIsReady();
			} else {
				return false;
			}
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
			return false;
		}
	}

	public boolean isFullScreenSmallIsShowing() {
		try {
			if (isPlatform()) {
				return Platform.isFullScreenSmallShowing();
			} else {
				return false;
			}	
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
			return false;
		}		
	}
	
	public boolean isFullScreenShowing() {
		try {
			if (isPlatform()) {
				return Platform.isFullScreenShowing();
			} else {
				return false;
			}	
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
			return false;
		}		
	}

	public void showExitAds() {
		try {
			// Runs only when neither kind of full-screen ad is showing and ad-free is not set. It
			// posts message 17 with obj true.
			if (isPlatform() && !isFullScreenShowing() && !isFullScreenSmallIsShowing() && !isAdFree) {
				Message msg = Platform.getHandler(this).obtainMessage(17, true);
				Platform.getHandler(this).sendMessage(msg);
			}
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	public void hideExitAds() {
		try {
			if (isPlatform()) {
				// Sends the same message 16 as hideAds, so the two hide methods have the same
				// effect.
				Message msg = Platform.getHandler(this).obtainMessage(16, true);
				Platform.getHandler(this).sendMessage(msg);
			}
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	public void showAds() {
		try {
			// The same show conditions as showExitAds, but it posts message 9 with obj false.
			if (isPlatform() && !isFullScreenSmallIsShowing() && !isFullScreenShowing() && !isAdFree) {
				Message msg = Platform.getHandler(this).obtainMessage(9, false);
				Platform.getHandler(this).sendMessage(msg);
			}
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	public void hideAds() {
		try {
			if (isPlatform()) {
				Message msg = Platform.getHandler(this).obtainMessage(16, true);
				Platform.getHandler(this).sendMessage(msg);
			}
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	public void showFeatureview() {
		try {
			if (isPlatform() && !isAdFree) {
				Message msg = Platform.getHandler(this).obtainMessage(5);
				Platform.getHandler(this).sendMessage(msg);
			}
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Posts what 5, arg1 14, arg2 12 and a position Rect. For example, LAND_BOTTOM gives
	 * Rect(150,400,650,480), a 500x80 strip at the bottom of the 800x480 frame. An unknown type
	 * sends nothing.
	 */
	public void showFeatureviewRect(int type) {
		try {
			if (isPlatform() && !isAdFree) {

				switch (type) {
				case LAND_BOTTOM:
					Message.obtain(Platform.getHandler(this), 5, 14, 12,
							new Rect(150, 400, 650, 480)).sendToTarget();
					break;

				case LAND_TOP_RIGHT:
					Message.obtain(Platform.getHandler(this), 5, 14, 12,
							new Rect(350, 0, 800, 80)).sendToTarget();
					break;

				case LAND_BOTTOM_LEFT:
					Message.obtain(Platform.getHandler(this), 5, 14, 12,
							new Rect(0, 400, 500, 480)).sendToTarget();
					break;

				// This strip is 73 pixels tall (727 to 800). The other rects are 80 tall.
				case PORT_BOTTOM:
					Message.obtain(Platform.getHandler(this), 5, 14, 12,
							new Rect(0, 727, 480, 800)).sendToTarget();
					break;

				case PORT_TOP:
					Message.obtain(Platform.getHandler(this), 5, 14, 12,
							new Rect(0, 0, 480, 80)).sendToTarget();
					break;
				default:
					break;
				}
			}
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}		
	}

	/**
	 * Not blocked by ad-free, so onPurchaseSuccess can call it right after setting ad-free.
	 */
	public void hideFeatureview() {
		try {
			if (isPlatform()) {
				Message msg = Platform.getHandler(this).obtainMessage(6);
				Platform.getHandler(this).sendMessage(msg);
			}			
		} catch (Exception e){
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	public int getAndroidVersion() {
		return AndroidVersion.getVersion();
	}

	public void rate(String packageName) {
		try {	    
	    	AppHelper.rate(this, packageName);
		} catch (Exception e) {
		}
	}

	public void moreGames() {
		try {	    
			if (isPlatform()) {
				Platform.getHandler(this).sendEmptyMessage(2);
			}
		} catch (Exception e) {
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * The flag is stored as an int. Only 1 means true, and a missing key, any other value or an
	 * exception gives false.
	 */
	public boolean getAdFree() {
		try {
			SharedPreferences sp = getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
			int ret = sp.getInt("adFree", 0);
			if(ret == 1) return true;

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * commit writes synchronously before the field is updated. If the write throws, isAdFree keeps
	 * its old value.
	 */
	public void setAdFree(boolean hasBuy) {
		try {
			SharedPreferences sp = getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
			sp.edit().putInt("adFree", hasBuy?1:0).commit();
			isAdFree = hasBuy;
		} catch (Exception e) {
		}		
	}

	/**
	 * Uses the same file and the same 1/0 encoding as adFree. Calling setPref("adFree", ...)
	 * changes the stored flag but not the field until the next onCreate.
	 */
	public boolean getPref(String key) {
		try {
			SharedPreferences sp = getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
			int ret = sp.getInt(key, 0);
			if(ret == 1) return true;

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public void setPref(String key, boolean value) {
		try {
			SharedPreferences sp = getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
			sp.edit().putInt(key, value?1:0).commit();
		} catch (Exception e) {
		}		
	}

	public void purchase(int id) {
		try {	    
			if (isPlatform()) {
				// Does nothing when isPlatform is false, so no purchase callback follows.
				billHandler.sendEmptyMessage(id);
			}
		} catch (Exception e) {
			Log.d("purchase e", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Called by the Goods entries with their index. The game is always told first. Any index other
	 * than 0 then turns on ad-free and hides the feature view; for example, index 3 does both,
	 * while index 0 is only reported.
	 */
	public void onPurchaseSuccess(int id) {
		try {
			if (isPlatform()) {
				UnityHandler.getInstance().onPurchaseSuccess(id);
				if (id != 0) {
					setAdFree(true);
					hideFeatureview();
				}
			}
		} catch (Exception e) {
			Log.d("purchase e", String.valueOf(e.getMessage()));
		}
	}

	protected void onActivityResult(int request, int response, Intent data) {
		// The store gets the result first. super handles it only when the store is null or returns
		// false.
		if (store == null || !store.onActivityResult(request, response, data)) {
			super.onActivityResult(request, response, data);
		}
	}

	public void getServerTime() {
		if (isPlatform())
			Platform.getServerTime();
	}

	public void getTestServerTime() {
		if (isPlatform())
			Platform.getTestServerTime();
	}
	
	/**
	 * The result arrives later through the server-time listener set in onCreate, not as a return
	 * value.
	 */
	public void getTime() {
		if (isTestTime())
			getTestServerTime();
		else
			getServerTime();
	}

	public boolean isNetworkOk() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Mobile is checked first, then Wi-Fi. A null NetworkInfo, for a type the device lacks,
		// just moves on to the next check.
		if ((mobileInfo != null)
				&& (android.net.NetworkInfo.State.CONNECTED == mobileInfo
						.getState())) {
			return true;
		} else if ((wifiInfo != null)
				&& (android.net.NetworkInfo.State.CONNECTED == wifiInfo
						.getState())) {
			return true;
		}
		return false;
	}

	public boolean isUnityAdsReady() {
		if(AndroidVersion.IsHigherThan23())
	    	return UnityAds.isReady();
	    else
	    	return false;
	}

    public void showUnityAds() {
    	if(AndroidVersion.IsHigherThan23() && isUnityAdsReady()) {
    		UnityAds.show(this);
    	} else {
    		// When no ad can be shown, an error with a null error and an empty message is
    		// reported, so the caller still gets a callback.
    		UnityHandler.getInstance().onUnityAdsError(null, "");
    	}
    }

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		UnityHandler.getInstance().onUnityAdsError(error, message);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
		UnityHandler.getInstance().onUnityAdsFinish(placementId, result);
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		UnityHandler.getInstance().onUnityAdsReady(placementId);
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		UnityHandler.getInstance().onUnityAdsStart(placementId);
	}
	
	public String getUuid() {
	    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo ();
        // String concatenation turns a null device id or MAC address into the text "null" rather
        // than throwing.
        return tm.getDeviceId() + info.getMacAddress();
    }
	
    public String getStorageRoot(){
        // Uses external storage when it is mounted, otherwise the download cache directory.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if(sdCardExist)      {                               
        	sdDir = Environment.getExternalStorageDirectory();//获取根目录
        } else {
        	sdDir = Environment.getDownloadCacheDirectory();
        }
        
        return sdDir.toString();
    }
    
	public void clearNotification() {
		NotificationHelper.clearNotification(this);
	}
	
    /**
     * Returns at once. The command's error and success output is only logged, never returned to
     * the caller.
     */
    public void runCommand(final String command) {
    	new Thread(new Runnable() {

			@Override
			public void run() {
				// The command is prefixed with "shell ". It runs on its own thread, so a long
				// command does not block the UI thread.
				ShellUtils.CommandResult cResult = ShellUtils.execCommand("shell " + command, false);
            	Log.e("errorMsg", cResult.errorMsg);
            	Log.e("successMsg", cResult.successMsg);				
			}
    	}).start();
    }
}
