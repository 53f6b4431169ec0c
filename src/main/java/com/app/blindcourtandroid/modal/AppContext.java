package com.app.blindcourtandroid.modal;

import android.net.Uri;

import com.app.blindcourtandroid.BuildConfig;

public class AppContext {
	public static String userId = "345445345";
	public static String userName = "Guest";
	/**
	 * Fields are read on each call, so a change to userName or userId shows in the next string;
	 * ver is the app's version code.
	 */
	public static String getUserString(){
		return "name="+Uri.encode(AppContext.userName)+"&userId="+Uri.encode(AppContext.userId)+"&XpX=YOUR_XPX_KEY&v=zxcvdsa&ver="+BuildConfig.VERSION_CODE;
	}
}
