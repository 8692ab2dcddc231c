package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Stand-in for Xiaomi's game center SDK: no sign-in, payment or dialog is shown, each call
 * answers at once with the codes below.
 */
public class MiCommplatform {
	private static final MiCommplatform instance = new MiCommplatform();
	public static int loginCode = 0;
	public static MiAccountInfo account = new MiAccountInfo(10086, "test-session");
	// -18004: the player did not pay
	public static int payCode = -18004;
	// 10001: the player confirmed the exit
	public static int exitCode = 10001;

	public static MiCommplatform getInstance(){
		return instance;
	}

	public void onMainActivityCreate(Activity activity){
		Log.d("MiCommplatform", "onMainActivityCreate");
	}

	public void onMainActivityDestory(){
		Log.d("MiCommplatform", "onMainActivityDestory");
	}

	public void realNameVerify(Activity activity, OnRealNameVerifyProcessListener listener){
		Log.d("MiCommplatform", "realNameVerify");
		listener.onSuccess();
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener){
		Log.d("MiCommplatform", "miLogin");
		listener.finishLoginProcess(loginCode, loginCode == 0 ? account : null);
	}

	public void miAppExit(Activity activity, OnExitListner listener){
		Log.d("MiCommplatform", "miAppExit");
		listener.onExit(exitCode);
	}

	public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener){
		Log.d("MiCommplatform", "miUniPay " + info);
		listener.finishPayProcess(payCode);
	}
}
