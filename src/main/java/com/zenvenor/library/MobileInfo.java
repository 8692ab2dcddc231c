/*
 * Sends the device ID as the code parameter, with operation=MACHINE_CODE, in a GET to the
 * Client_Url value read through AFSDK; both reply callbacks do nothing.
 */
package com.zenvenor.library;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MobileInfo {
	/**
	 * 发送机器码，需要READ_PHONE_STATE权限
	 */
	public static void sendMachineCode(){
		AFSDK sdk = AFSDK.getInstance();
		TelephonyManager tm = (TelephonyManager) sdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		RequestParams params = new RequestParams();
		params.put("operation", "MACHINE_CODE");
		// getDeviceId needs READ_PHONE_STATE, and Android throws SecurityException without it;
		// nothing here catches that, so check AFSDK.getJurisdiction before calling.
		params.put("code", tm.getDeviceId());
		HttpUtil.get(sdk.getValue("Client_Url"), params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] body) {
			}
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] body, Throwable error) {
			}
		});
	}
}
