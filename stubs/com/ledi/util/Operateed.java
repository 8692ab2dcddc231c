package com.ledi.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the 44755 platform SDK's reports: each call is logged with its arguments, in
 * order, and sent nowhere.
 */
public class Operateed {
	private static void report(String call, Object... args){
		Log.d("Operateed", call + " " + Arrays.toString(args));
	}

	public static void getChannelInfo(Context context){
		report("getChannelInfo", context);
	}

	public static void dologin(Activity activity, String uid, String name){
		report("dologin", activity, uid, name);
	}

	public static void roleInfo1(Activity activity, String serverId, String serverName, String roleName, String roleId, String roleLevel, String vipLevel, String createTime){
		report("roleInfo1", activity, serverId, serverName, roleName, roleId, roleLevel, vipLevel, createTime);
	}

	public static void Payment(Activity activity, String serverId, String serverName, String roleName, String roleId, String orderId, String goodsName, int goodsNum, Double amount, String goodsId, String cpOrderId, String state){
		report("Payment", activity, serverId, serverName, roleName, roleId, orderId, goodsName, goodsNum, amount, goodsId, cpOrderId, state);
	}
}
