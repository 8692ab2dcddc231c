/*
 * Keeps one process-wide object holding the game's Activity and Handler, a table of string values
 * and a table from function names to SDK method names. init must run first: it stores the Activity
 * and Handler, copies each entry of AFSDK.properties into the values, then calls
 * SDK.androidOnCreate and SDK.globalInit. The game then calls callFunction with a registered name,
 * which invokes that SDK method by reflection. sendEmptyMessage passes an event code to the game's
 * Handler.
 */
package com.zenvenor.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.sdk.SDK;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The framework that the game starts: it keeps the shared values, calls the channel adapter's
 * functions by name and hands event codes back to the game's Handler.
 */
public class AFSDK {
	/**
	 * Built when the class loads, so both tables outlive any Activity: a later init keeps earlier
	 * values except the keys the properties file sets again.
	 */
	private static final AFSDK instance = new AFSDK();
	private Activity mActivity;
	private Handler mGameHandler;
	private final Map<String, String> mValues = new HashMap<String, String>();
	private final Map<String, String> mFunctions = new HashMap<String, String>();

	public static AFSDK getInstance(){
		return instance;
	}

	/**
	 * 游戏Activity的onCreate中调用
	 */
	public void init(Activity activity, Handler gameHandler){
		// Stored before the two SDK calls at the end, so anything those calls reach through
		// getContext or sendEmptyMessage sees this Activity and Handler.
		mActivity = activity;
		mGameHandler = gameHandler;
		try {
			// If the resource is absent, in is null and load throws NullPointerException; the
			// catch absorbs it and init goes on with no preset values.
			InputStream in = AFSDK.class.getClassLoader().getResourceAsStream("AFSDK.properties");
			Properties settings = new Properties();
			settings.load(in);
			in.close();
			for (String key : settings.stringPropertyNames()) {
				setValue(key, settings.getProperty(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SDK.androidOnCreate();
		SDK.globalInit();
	}

	public Context getContext(){
		return mActivity;
	}

	public void registerFunction(String funName, String methodName){
		mFunctions.put(funName, methodName);
	}

	/**
	 * 游戏按名字调用SDK的函数
	 */
	public void callFunction(String funName){
		String methodName = mFunctions.get(funName);
		if (methodName == null) {
			Log.e("Cocos2dx", "!!! function not registered: " + funName);
			return;
		}
		try {
			// getMethod with no parameter types finds only a public method taking no arguments,
			// and invoke(null) needs it to be static; a bad name or an exception inside the method
			// lands in the catch and is only printed.
			SDK.class.getMethod(methodName).invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getValue(String key){
		String value = mValues.get(key);
		// A key never set and one set to null both give "", so callers never receive null.
		return value == null ? "" : value;
	}

	public void setValue(String key, String value){
		mValues.put(key, value);
	}

	public void sendEmptyMessage(int what){
		// Needs init to have run, or mGameHandler is still null.
		mGameHandler.sendEmptyMessage(what);
	}

	/**
	 * 是否有读取手机状态的权限
	 */
	public static boolean getJurisdiction(){
		return instance.mActivity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	public void ToastMessage(final String text){
		// Toast must be shown from the UI thread; runOnUiThread runs the Runnable at once when
		// already there and posts it otherwise, so this can be called from network callbacks.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
