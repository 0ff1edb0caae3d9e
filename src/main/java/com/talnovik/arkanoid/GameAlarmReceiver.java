/*
 * Runs on each alarm broadcast and shows at most one local notification, using the last login time
 * and flags kept in the package-named SharedPreferences. A reward reminder fires only on the first
 * calendar day after the last login, and a recall reminder only on the third, and both only during
 * the 19:00 hour. Each reminder needs its flag set to true, and it clears that flag after showing,
 * so it does not fire again until the flag is set once more.
 */
package com.talnovik.arkanoid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.yx.general.AbsAlarmReceiver;
import com.yx.general.NotificationHelper;

import java.util.Calendar;

public class GameAlarmReceiver extends AbsAlarmReceiver {
	
	public static String LAST_TIME		= "lastLoginLocalTime";
	public static String PACKAGE_NAME	= "com.talnovik.arkanoid";
	public static String SESSION		= "SESSION";
	public static String LASTTIME_		= "LASTTIME_";
	public static String SETTING_NOTIFICTION = "setting_notify";
	public static String SHOW_REWARD_NOTIFY = "showRewardNotify";
	public static String SHOW_RECALL_NOTIFY = "showRecallNotify";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp;
		// 获取 用户上次 登录的时间
		sp = context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		// The time is stored as a string; a non-numeric value makes parseLong throw. The default
		// "0" marks a player with no recorded login.
		long lastTime	= Long.parseLong(sp.getString(LAST_TIME , "0"));
		// 是否允许 推送
		int isOpen = sp.getInt(SETTING_NOTIFICTION, 1);
		boolean bIsOpen;
		// Only 1 enables notifications; any other stored value disables them, and a missing value
		// counts as enabled.
		if (isOpen == 1)
			bIsOpen = true;
		else
			bIsOpen = false;
		
		// 奖励推送 或 每日推送
		boolean bShowRewardNotify	= sp.getBoolean(SHOW_REWARD_NOTIFY, false);
		// 老玩家回归推送
		boolean bShowRecallNotify	= sp.getBoolean(SHOW_RECALL_NOTIFY, false);

		// With no recorded login or with notifications off, nothing is shown and no flag changes.
		if (lastTime == 0 || !bIsOpen)
			return;
	
		// 1. 奖励推送 ---------------------
		if (isAfterDay(1, lastTime) && isSevenBetweenEight() && bShowRewardNotify) {
			// 避免一次性 推送两条消息
			double rad = Math.random();
			// A coin flip picks the time-reward or daily-reward wording, so only one of the two is
			// shown.
			if (rad < 0.5) {
				NotificationHelper.showNotification(context, 
						2, R.drawable.app_icon, 
						R.string.notification_title_time_reward,
						R.string.notification_content_time_reward, 
						GameActivity.class);
			} else {
				NotificationHelper.showNotification(context, 
						2, R.drawable.app_icon, 
						R.string.notification_title_daily_reward,
						R.string.notification_content_daily_reward, 
						GameActivity.class);
			}
			
			// 改标志位 ！！
			sp.edit().putBoolean(SHOW_REWARD_NOTIFY, false).commit();
		} else if (isAfterDay(3, lastTime) && isSevenBetweenEight() && bShowRecallNotify) {	// 2. 老玩家回归 --------
			NotificationHelper.showNotification(context,
					2, R.drawable.app_icon, 
					R.string.notification_title_recall,
					R.string.notification_content_recall, 
					GameActivity.class);
					
			// 改标志位 ！！
			sp.edit().putBoolean(SHOW_RECALL_NOTIFY, false).commit();
		}
	}
	
	/**
	 * Moves the last-login date forward by day days and sets both dates to midnight. It returns
	 * true only when today is that exact day. Example: last login on the 10th at 22:30 with day 1
	 * gives the 11th at 00:00; at 19:05 on the 11th the difference is under a second, so true; on
	 * the 12th it is 86,400,000 ms, so false.
	 */
	public boolean isAfterDay(int day, long lastTime) {
		Calendar calLast = Calendar.getInstance();
		calLast.setTimeInMillis(lastTime);
		Calendar calTime = Calendar.getInstance();
		calTime.setTimeInMillis(System.currentTimeMillis());
		// 用户上次登录时间 + day
		int localOld = calLast.get(Calendar.DATE);
		
		// The default lenient Calendar rolls an overflowing date into the next month, e.g. the
		// 31st plus 1 becomes the 1st.
		calLast.set(Calendar.DATE, localOld + day);
		calLast.set(Calendar.HOUR_OF_DAY, 0);
		calLast.set(Calendar.MINUTE, 0);
		calLast.set(Calendar.SECOND, 0);
		
		// 设定 当前日期时间
		calTime.set(Calendar.HOUR_OF_DAY, 0);
		calTime.set(Calendar.MINUTE, 0);
		calTime.set(Calendar.SECOND, 0);
		
		// Milliseconds are not cleared and come from two different instants, so a window of just
		// under one second each way absorbs them.
		long deltaS = calTime.getTimeInMillis() - calLast.getTimeInMillis();
		// 如果 当前时间 在 上次登陆时间 + day 日，允许推送
		if (deltaS > -1000 && deltaS < 1000) {
			return true;
		}
	
		return false;
	}
	
	public boolean isSevenBetweenEight() {
		Calendar calTime = Calendar.getInstance();
		calTime.setTimeInMillis(System.currentTimeMillis());
		
		int hour = calTime.get(Calendar.HOUR_OF_DAY);
		// Only hour 19 matches, which means any time from 19:00 to 19:59 local time.
		if (hour == 19) {
			return true;
		}
		
		return false;
	}
}
