/*
 * Answers the base activity's configuration queries (orientation, analytics, ads, billing key,
 * product SKUs) from the fixed constants below, and adds photo helpers that other code can call.
 * pickPhoto opens the gallery under request code PICKPHOTO; the result comes back through
 * onActivityResult, which turns the chosen content URI into a file path with getImagePath and
 * hands that path to UnityHandler before showing a toast. sharePhoto sends a JPEG file through the
 * system chooser, and toast posts its message onto the UI thread so it can be called from any
 * thread.
 */
package com.talnovik.arkanoid;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.yx.general.AbsUnityActivity;
import com.yx.uabridge.UnityHandler;

import java.io.File;

public class GameActivity extends AbsUnityActivity {

	private static final String sGAId = "";
	private static final String sFlurryId = "YOUR_FLURRY_API_KEY";
	private static final String sAdmobId = "YOUR_ADMOB_AD_UNIT_ID";
	private static final String sPurchaseId = "YOUR_BILLING_PUBLIC_KEY";
	private static final String sTapjoyAppId = "";
	private static final String sTapjoySecretKey = "";
	private static final String sUnityAdsId = "";
	
	private static final boolean sIsLandScape = false;
	private static final boolean sIsFlurry = true;
	private static final boolean sIsPlatform = true;
	private static final boolean sIsTestTime = false;
	private static final boolean sIsTapjoy = false;
	private static final boolean sIsUnityAds = false;
	/**
	 * The same array instance is returned by getSkuId, so a caller that changes an element changes
	 * it for every later caller.
	 */
	private static final String[] sSkuId = {
		"golds_01",
		"golds_02",
		"golds_03",
		"golds_04",
		"golds_05",
		"golds_06",
		"lto_01",
		"lto_02"
	};
	
	@Override
	public boolean isLandscape() {
		return sIsLandScape;
	}
	
	@Override
	public boolean isFlurry() {
		return sIsFlurry;
	}

	@Override
	public String getFlurryId() {
		return sFlurryId;
	}

	@Override
	public boolean isPlatform() {
		return sIsPlatform;
	}
	
	@Override
	public String getPurchaseId() {
		return sPurchaseId;
	}

	@Override
	public String[] getSkuId() {
		return sSkuId;
	}

	@Override
	public String getAdmobId() {
		return sAdmobId;
	}

	@Override
	public String getGAId() {
		return sGAId;
	}
	
	@Override
	public boolean isTapjoy() {
		return sIsTapjoy;
	}
	
	@Override
	public String getTapjoyAppId() {
		return sTapjoyAppId;
	}

	@Override
	public String getTapjoySecretKey() {
		return sTapjoySecretKey;
	}

	@Override
	public boolean isTestTime() {
		return sIsTestTime;
	}

	@Override
	public boolean isUnityAds() {
		return sIsUnityAds;
	}

	@Override
	public String getUnityAdsId() {
		return sUnityAdsId;
	}
	
	public void toast(final String content) 
	{
		// Toasts must be shown from the UI thread, so the message is posted there instead of being
		// shown on the calling thread.
		this.runOnUiThread(new Runnable() {
	      @Override
	      public void run() {
	        Toast.makeText(GameActivity.this, content, 5).show();
	      }
	    });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	}

	public void sharePhoto(String uri, String name)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The uri argument is treated as a filesystem path and wrapped as a file URI, not parsed
		// as a URI string.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_TEXT, name);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The activity's title is used as the chooser's title.
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * Links pickPhoto's request to the matching case in onActivityResult; changing one without the
	 * other drops the picked photo.
	 */
	public static final int PICKPHOTO = 999;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public void pickPhoto() 
	{
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PICKPHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data intent returns here, before the base class sees it.
		if( data == null )
			return;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICKPHOTO:
			Uri uri = data.getData();
			// The path may be null when the query yields no cursor or no rows, and it is passed on
			// unchanged.
			UnityHandler.getInstance().pickPhoto(getImagePath(uri, null));
			this.toast("Loading Map!");
			break;
		}
	}
	
	private String getImagePath(Uri uri, String selection) {
		String path = null;
		// A null projection returns every column; only the first row's DATA column is read below.
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
