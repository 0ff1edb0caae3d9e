/*
 * Forwards Android-side events (lifecycle, purchases, server time, quests, Unity Ads callbacks,
 * picked photos) to one Unity game object through UnityPlayer.UnitySendMessage. Each public method
 * pairs a method-name constant with a string payload, so callers only need the shared instance
 * from getInstance.
 */
package com.yx.uabridge;

import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;

public class UnityHandler
{
	private static UnityHandler sUnityHandler;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static UnityHandler getInstance()
	{
		if (sUnityHandler == null)
		{
		    sUnityHandler = new UnityHandler();
		}
		
		return sUnityHandler;
	}
	
	//lifecycle events forwarded to the Unity game object
	public enum Message
	{
	  onCreate,
	  onStart,
	  onResume,
	  onPause,
	  onStop,
	  onDestroy,
	  onFullScreenClosed
	}
	
	/**
	 * Every message targets the game object with this name; each constant below names the method
	 * invoked on it.
	 */
	public static String GAMEOBJECT_NAME = "UnityHandler";
	public static String HANDLE = "Handle";
	public static String PURCHASE = "PurchaseSuccess";
	public static String GET_SERVER_TIME = "GetServerTime";
	public static String CLAIM = "Claim";
	public static String NEW_QUEST = "NewQuest";
	public static String UNITYADS_ERROR = "UnityAdsError";
	public static String UNITYADS_FINISH = "UnityAdsFinish";
	public static String UNITYADS_READY = "UnityAdsReady";
	public static String UNITYADS_START = "UnityAdsStart";
	public static String PICK_PHOTO = "PickPhoto";
	
	//send the lifecycle event name to the Unity Handle method
	public void sendMessage(Message c)
	{  
	  // The enum constant's name is the payload, e.g. onPause sends "onPause".
	  UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, HANDLE, c.toString());
	}
	
	public void onPurchaseSuccess(int code)
	{  
	  // The code travels as decimal text, e.g. 3 becomes "3".
	  UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, PURCHASE, "" +code);
	}
	
	public void onGetServerTime(long time)
	{
		UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, GET_SERVER_TIME, time+"");
	}
	
	public void onClaimQuest(byte[] s)
	{
		try {
			// Null or empty input sends nothing; otherwise the bytes are decoded as UTF-8.
			if(s!=null && s.length>0){
				UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, CLAIM, new String(s,"UTF-8"));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void onNewQuest(String path) {
		UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, NEW_QUEST, path);
	}
	
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		// Only the message text is sent; the error kind is not passed on.
		UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, UNITYADS_ERROR, message);
		
	}

	
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
		// Unity receives only the placement id; the finish state is not passed on.
		UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, UNITYADS_FINISH, placementId);
		
	}

	
	public void onUnityAdsReady(String placementId) {
		UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, UNITYADS_READY, placementId);
		
	}

	
	public void onUnityAdsStart(String placementId) {
		UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, UNITYADS_START, placementId);
		
	}

	public void pickPhoto(String path) {
		UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, PICK_PHOTO, path);
		
	}
	
}
