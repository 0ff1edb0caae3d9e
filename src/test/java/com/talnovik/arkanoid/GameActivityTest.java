/*
 * Runs GameActivity under Robolectric and checks what it does through the logs the stub SDKs
 * write: "Platform", "UnityPlayer", "FlurryAgent", "IabHelper", "Store" and "TapjoyConnect"
 * entries in ShadowLog, plus shadows of alarms, preferences, started intents and toasts. setUp
 * gives each test a freshly resumed activity and drains the main looper, so handler messages sent
 * during launch are already logged. The helper methods match one exact log text each. tearDown
 * clears the static paid flag of the Store stub, which would otherwise carry over into later
 * tests.
 */
package com.talnovik.arkanoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Store;
import com.yx.general.AbsUnityActivity;
import com.yx.general.ShellUtils;
import com.yx.uabridge.UnityHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void setUp() {
		// setup() runs create, start, postCreate, resume and visible, so the launch work is done
		// before any test body runs.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void tearDown() {
		Store.setPaid(false);
	}

	static void idle() {
		// The Platform and billing handlers are bound to the main looper, so their messages are
		// handled, and logged, only when it is idled; tests idle before checking such logs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True if any entry under the tag has exactly this text; a partial match does not count.
	 */
	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg))
				return true;
		}
		return false;
	}

	/**
	 * The UnityPlayer stub logs object.method(message), so unity("Handle", "onStart") looks for
	 * GAMEOBJECT_NAME + ".Handle(onStart)".
	 */
	static boolean unity(String method, String text) {
		return logged("UnityPlayer", UnityHandler.GAMEOBJECT_NAME + "." + method + "(" + text + ")");
	}

	/**
	 * The Platform stub's handler logs "request what arg1 arg2 obj", so "4 0 0 null" is message
	 * code 4 with both args zero and no object.
	 */
	static boolean request(String args) {
		return logged("Platform", "request " + args);
	}

	private SharedPreferences prefs() {
		// The same preferences file that GameAlarmReceiverTest reads, named by
		// GameAlarmReceiver.PACKAGE_NAME.
		return activity.getSharedPreferences(GameAlarmReceiver.PACKAGE_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void launchAndLifecycle() {
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Launch must leave a repeating alarm with a half-hour interval scheduled, which is what
		// AbsAlarmReceiver.Register sets.
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(am).peekNextScheduledAlarm().interval);
		assertTrue(prefs().getBoolean(GameAlarmReceiver.SHOW_REWARD_NOTIFY, false));
		assertTrue(prefs().getBoolean(GameAlarmReceiver.SHOW_RECALL_NOTIFY, false));
		assertTrue(logged("FlurryAgent", "onStartSession YOUR_FLURRY_API_KEY"));
		assertTrue(logged("Platform", "onCreate landscape=false live=true"));
		// Launch sends platform codes 0 and 4, both with zero args and no object.
		assertTrue(request("0 0 0 null") && request("4 0 0 null"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(unity("Handle", "onStart") && unity("Handle", "onResume"));

		// Each lifecycle step must reach Unity, the platform and Flurry, and destroying must clear
		// the keep-screen-on flag set at launch.
		controller.pause().stop().destroy();
		assertTrue(unity("Handle", "onPause") && unity("Handle", "onStop") && unity("Handle", "onDestroy"));
		assertTrue(logged("Platform", "onPause") && logged("Platform", "onStop") && logged("Platform", "onDestroy"));
		assertTrue(logged("FlurryAgent", "onEndSession"));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void purchasePaidSavesAdFreeAndHidesFeatureView() {
		Store.setPaid(true);
		// The Store stub picks goods[3], whose sku is golds_04; because it is paid, the consume
		// listener runs, the consume is logged, and the goods' success reaches Unity.
		activity.purchase(3);
		idle();
		assertTrue(logged("IabHelper", "consume golds_04"));
		assertTrue(unity("PurchaseSuccess", "3"));
		assertTrue(activity.getAdFree());
		// Code 6 is also what hideFeatureview sends, so a paid purchase of index 3 hides the
		// feature view.
		assertTrue(request("6 0 0 null"));
	}

	@Test
	public void purchaseOfIndexZeroOnlyTellsUnity() {
		Store.setPaid(true);
		// Index 0 is still reported to Unity but does not make the user ad-free and sends no code
		// 6.
		activity.purchase(0);
		idle();
		assertTrue(unity("PurchaseSuccess", "0"));
		assertFalse(activity.getAdFree());
		assertFalse(request("6 0 0 null"));
	}

	@Test
	public void unpaidPurchaseChangesNothing() {
		// Unpaid, the Store stub logs and returns before the consume listener, so nothing after it
		// happens.
		activity.purchase(5);
		idle();
		assertTrue(logged("Store", "purchase golds_06 unpaid"));
		assertFalse(unity("PurchaseSuccess", "5"));
		assertFalse(activity.getAdFree());
	}

	@Test
	public void adFreeAndPrefsAreStoredAsInts() {
		activity.setAdFree(true);
		activity.setPref("sound", true);
		// Booleans are saved as the ints 1 and 0, not as boolean preferences.
		assertEquals(1, prefs().getInt("adFree", 0));
		assertEquals(1, prefs().getInt("sound", 0));
		prefs().edit().putInt("sound", 2).commit();
		// Only the value 1 reads as true: a stored 2 reads false.
		assertFalse(activity.getPref("sound"));
		activity.setAdFree(false);
		assertFalse(activity.getAdFree());
	}

	@Test
	public void adsAreRequestedAndClosingTellsUnity() {
		activity.showAds();
		activity.hideAds();
		activity.showExitAds();
		idle();
		// The three calls send codes 9, 16 and 17; their objects are the booleans false, true and
		// true.
		assertTrue(request("9 0 0 false") && request("16 0 0 true") && request("17 0 0 true"));
		// All false because the Platform stub always answers false for readiness and showing.
		assertFalse(activity.isFullScreenSmallIsReady() || activity.isFullScreenShowing() || activity.isFullScreenSmallIsShowing());
		// Fires the close listener the activity handed to Platform, as the platform would when a
		// full-screen ad closes.
		Platform.fullScreenCloseListener.onFullSCreenClosed();
		assertTrue(unity("Handle", "onFullScreenClosed"));
	}

	@Test
	public void adFreeUserGetsNoAdRequests() {
		// The flag is saved in preferences, so the second activity built below starts already
		// ad-free.
		activity.setAdFree(true);
		// Clears the first launch's logs so the check sees only the second activity's.
		ShadowLog.reset();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		activity.showAds();
		activity.showExitAds();
		activity.showFeatureview();
		idle();
		assertTrue(logged("Platform", "onCreate landscape=false live=true"));
		// The platform is still created, but no request at all is sent, not even the launch codes
		// 0 and 4.
		assertTrue(ShadowLog.getLogsForTag("Platform").stream().noneMatch(item -> item.msg.startsWith("request")));
	}

	@Test
	public void featureViewRequests() {
		// LAND_BOTTOM gives code 5 with args 14 and 12 and a Rect from (150, 400) to (650, 480),
		// 500 by 80 pixels.
		activity.showFeatureviewRect(AbsUnityActivity.LAND_BOTTOM);
		activity.showFeatureviewRect(7);
		activity.hideFeatureview();
		idle();
		assertTrue(request("5 14 12 Rect(150, 400 - 650, 480)"));
		assertTrue(request("6 0 0 null"));
		// The position 7 sends no request, so exactly one code 5 is logged.
		assertEquals(1, ShadowLog.getLogsForTag("Platform").stream().filter(item -> item.msg.startsWith("request 5")).count());
	}

	@Test
	public void moreGamesRequestsMessageTwo() {
		activity.moreGames();
		idle();
		assertTrue(request("2 0 0 null"));
	}

	@Test
	public void rateOpensStorePage() {
		activity.rate("com.example.game");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.game"), intent.getData());
	}

	@Test
	public void getTimeSendsLiveServerTimeToUnity() {
		long before = System.currentTimeMillis();
		activity.getTime();
		assertTrue(logged("Platform", "getServerTime"));
		String msg = ShadowLog.getLogsForTag("UnityPlayer").stream()
				.filter(item -> item.msg.startsWith("UnityHandler.GetServerTime(")).findFirst().get().msg;
		// The Platform stub answers synchronously with this machine's clock; every non-digit of
		// the Unity message is stripped and the rest read as milliseconds, which must lie between
		// the clock read before and after the call.
		long time = Long.parseLong(msg.replaceAll("\\D", ""));
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void unityAdsNotReadyAndCallbacksForwarded() {
		// Not ready at launch, so showUnityAds reports UnityAdsError to Unity with an empty
		// message.
		assertFalse(activity.isUnityAdsReady());
		activity.showUnityAds();
		assertTrue(unity("UnityAdsError", ""));
		activity.onUnityAdsReady("video");
		activity.onUnityAdsStart("video");
		// Each callback forwards its placement to Unity; a null finish state still sends
		// UnityAdsFinish.
		activity.onUnityAdsFinish("video", null);
		assertTrue(unity("UnityAdsReady", "video") && unity("UnityAdsStart", "video") && unity("UnityAdsFinish", "video"));
	}

	@Test
	public void analyticsEventsReachFlurry() {
		activity.logEvent("level_won");
		activity.logEvent("level_lost", Collections.singletonMap("level", "4"));
		assertTrue(logged("FlurryAgent", "logEvent level_won"));
		// The Flurry stub logs the map's toString, so one pair prints as {level=4}.
		assertTrue(logged("FlurryAgent", "logEvent level_lost {level=4}"));
	}

	@Test
	public void deviceFacts() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTING, type, 0, true, NetworkInfo.State.CONNECTING));
		}
		// Connecting, on mobile or on Wi-Fi, does not count as connected.
		assertFalse(activity.isNetworkOk());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.isNetworkOk());

		// The device id is read only after READ_PHONE_STATE is granted.
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881");
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The id is the device id followed directly by the Wi-Fi MAC address, with no separator.
		assertEquals("359881" + wifi.getConnectionInfo().getMacAddress(), activity.getUuid());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The external storage directory is used only while it is mounted; otherwise the download
		// cache directory is.
		assertEquals(Environment.getExternalStorageDirectory().toString(), activity.getStorageRoot());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(Environment.getDownloadCacheDirectory().toString(), activity.getStorageRoot());
		assertEquals(35, activity.getAndroidVersion());
	}

	@Test
	public void runCommandLogsShellOutput() throws InterruptedException {
		activity.runCommand("echo hi");
		// runCommand reports from another thread, so this polls for the successMsg entry up to 100
		// times 50 ms, 5 seconds in all.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("successMsg").isEmpty(); i++)
			Thread.sleep(50);
		// The error output must mention a shell and the output be empty.
		assertTrue(ShadowLog.getLogsForTag("errorMsg").get(0).msg.contains("shell"));
		assertTrue(logged("successMsg", ""));
	}

	@Test
	public void execCommandReportsExitCodeOutputAndErrors() {
		// Runs in sh on this machine; the output and error pipes are captured apart and trimmed,
		// and the exit code is the script's 3.
		ShellUtils.CommandResult result = ShellUtils.execCommand("echo out; echo err 1>&2; exit 3", false);
		assertEquals(3, result.result);
		assertEquals("out", result.successMsg);
		assertEquals("err", result.errorMsg);
	}

	@Test
	public void toastShowsText() {
		activity.toast("Well done");
		// The toast is shown only once the main looper is idled.
		idle();
		assertEquals("Well done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharePhotoStartsChooser() {
		activity.sharePhoto("/sdcard/shot.jpg", "My level");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file:///sdcard/shot.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("My level", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pickPhotoSendsPathToUnity() {
		Uri picked = Uri.parse("content://gallery/images/7");
		// Any query for the picked URI gets this cursor, whose first row exists and whose every
		// column, at index 0, holds the path.
		shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public String getString(int index) {
				return "/sdcard/DCIM/map.png";
			}

			@Override
			public void close() {
			}
		});
		activity.pickPhoto();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the picked URI back as the gallery's OK result.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertTrue(unity("PickPhoto", "/sdcard/DCIM/map.png"));
		assertEquals("Loading Map!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledPickDoesNothing() {
		activity.pickPhoto();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled pick with no data sends no PickPhoto message and shows no toast.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().noneMatch(item -> item.msg.contains("PickPhoto")));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void questEvents() {
		UnityHandler.getInstance().onClaimQuest("quest_3".getBytes());
		// Empty bytes send no Claim, so only quest_3 reaches Unity, and the count below is 1.
		UnityHandler.getInstance().onClaimQuest(new byte[0]);
		UnityHandler.getInstance().onNewQuest("/quests/4.json");
		assertTrue(unity("Claim", "quest_3"));
		assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").stream().filter(item -> item.msg.contains(".Claim(")).count());
		assertTrue(unity("NewQuest", "/quests/4.json"));
	}

	/**
	 * Turns Tapjoy on by overriding isTapjoy, which is not on for the plain GameActivity.
	 */
	public static class TapjoyGameActivity extends GameActivity {
		@Override
		public boolean isTapjoy() {
			return true;
		}
	}

	@Test
	public void tapjoyConnectsWhenSwitchedOn() {
		// The activity from setUp did not connect to Tapjoy.
		assertFalse(logged("TapjoyConnect", "requestTapjoyConnect "));
		Robolectric.buildActivity(TapjoyGameActivity.class).setup();
		assertTrue(logged("TapjoyConnect", "requestTapjoyConnect "));
	}
}
