/*
 * Connects a game engine, reached through AFSDK, to the Xiaomi game center login and payment flow
 * and to the Operateed and LediDialogd reporting calls. androidOnCreate must run first, because it
 * sets the shared context that every other method casts to Activity. globalInit maps engine
 * function names to the static methods here. A login goes from SDK_Login to the Xiaomi callback,
 * then through the main-thread handler to doTryEnterGame, which checks the uid with the game
 * server. The flag, mUid, mSession and progress fields are shared along that path. A charge goes
 * through miUniPay, and sendPayInfo reports its outcome.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.zenvenor.library.MobileInfo;
import com.ledi.util.Operateed;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qt.ld.LediDialogd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

public class SDK {
	/**
	 * Set only by androidOnCreate and cast to Activity by every platform call, so it must hold an
	 * Activity before any other method runs.
	 */
	private static Context mContext = null;
	/**
	 * Filled together with mSession on a successful Xiaomi login and read by both server checks;
	 * null before that.
	 */
	private static String mUid;
	private static String mSession;
	/**
	 * Login guard: cleared when a login starts and set back to true on each failure, on a failed
	 * check and on ISRELOGIN, so a second SDK_Login call does nothing while one is in progress.
	 */
	private static boolean flag = true;
	private static final int LOGIN = 1000;
	private static final int ENTER_GAME = 1001;
	private static final int ISRELOGIN = 1002;
	/**
	 * Set to true by sendMachineCode when AFSDK reports the permission; never reset in this class.
	 */
	public static boolean isGetJurisdiction = false;

	/**
	 * Bound to the main looper, so the dialog, the login retry and the guard reset run on the UI
	 * thread whichever thread posts the message.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				SDK_Login();
				break;
			case ENTER_GAME:
				// The last argument makes the dialog cancelable; it is kept in progress so the
				// check callbacks and ISRELOGIN can dismiss it.
				progress = ProgressDialog.show(mContext, "", "请稍后...", true, true);
				doTryEnterGame();
				break;
			case ISRELOGIN:
				flag = true;
				// Relies on ENTER_GAME having created progress first; before that it is null.
				progress.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private static ProgressDialog progress;
	public static void androidOnCreate(){
		Log.d("Cocos2dx", "!!! androidOnCreate");
		mContext = AFSDK.getInstance().getContext();
		//发送渠道信息
		new Thread(new Runnable() {
			public void run() {
				Operateed.getChannelInfo(mContext);
			}
		}).start();
		
		// The main activity is reported to Xiaomi before the real-name check is requested.
		MiCommplatform.getInstance().onMainActivityCreate((Activity) mContext);
		// All three callbacks are empty, so the outcome of the check does not change the login
		// flow.
		MiCommplatform.getInstance().realNameVerify((Activity) mContext, new OnRealNameVerifyProcessListener() {
			@Override
			public void onSuccess() {
				
			}
			@Override
			public void onFailure() {
				
			}
			@Override
			public void closeProgress() {
				
			}
		});
		
		//初始化44755sdk
		init44755Sdk();
		//发送机器码
		sendMachineCode();
	}
	public static void globalInit(){
		Log.d("Cocos2dx", "!!! globalInit");
		// Each call pairs an engine function name with the name of a static method here, e.g.
		// Fun_Charge leads to SDK_ChargeCoin.
		AFSDK.getInstance().registerFunction("Fun_Init", "SDK_Init");
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
		AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_EnterGame");
        AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "SDK_OnDestroy");
	}
	public static void SDK_Init(){
		// Posts LOGIN (1000) through AFSDK instead of calling SDK_Login directly.
		AFSDK.getInstance().sendEmptyMessage(LOGIN);
	}
	
	/**
	 * 初始化44755sdk
	 */
	public static void init44755Sdk(){
		String gameid = AFSDK.getInstance().getValue("Game_ID");
		String channelId = AFSDK.getInstance().getValue("Channel_ID");
		// Game_ID and Channel_ID are read from AFSDK values and passed unchanged.
		LediDialogd.quick((Activity) mContext, gameid, channelId);
	}
	
	
	/**
	 * 有权限时发送机器码
	 */
	public static void sendMachineCode(){
		if(AFSDK.getJurisdiction()){
			isGetJurisdiction = true;
			MobileInfo.sendMachineCode();
		}
	}

	/**
	 * 登录
	 */
	public static void SDK_Login(){
		if(flag){
			flag = false;
			// The result arrives later in finishLoginProcess, and flag stays false until one of
			// its branches resets it.
			MiCommplatform.getInstance().miLogin((Activity) mContext, new OnLoginProcessListener() {
				public void finishLoginProcess(int errCode, MiAccountInfo accountInfo) {
					switch (errCode) {
	                // Reported as still in progress, so flag stays false and no second login can
	                // start.
	                case -18006:
	                     // 不用处理这个错误码，等待异步处理返回错误码即可。
	                    System.out.println("!!!登录操作正在进行中");
	                    break;
	 
	                // flag is reset before LOGIN is posted so the retried SDK_Login gets past the
	                // guard; cancelling therefore reopens the login screen again and again.
	                case -12:
	                	flag = true;
	                    System.err.println("!!!MI_XIAOMI_GAMECENTER_ERROR_CANCEL");
	                    handler.sendEmptyMessage(LOGIN);
	                    break;
	 
	                case -102:
	                	flag = true;
	                    System.err.println("!!!MI_XIAOMI_GAMECENTER_ERROR_LOGIN_FAIL");
	                    handler.sendEmptyMessage(LOGIN);
	                    break;
	 
	                // flag stays false here and is only released after the server check answers.
	                case 0:
	                    mUid = String.valueOf(accountInfo.getUid());
	                    mSession = accountInfo.getSessionId();
	                    // 将uid和session提交到服务器进行session验证
	                    handler.sendEmptyMessage(ENTER_GAME);
	                    break;
	                default:
	                    flag = true;
	                	handler.sendEmptyMessage(LOGIN);
	                	System.err.println("!!!"+"登录失败");
	                    break;
	                }
				}
			});
		}
	}
	
	private static void doTryEnterGame() {
		// A Client_Url value of X gives the request URL X/check_uid.
		final String clientUrl = AFSDK.getInstance().getValue("Client_Url")+"/check_uid";
		RequestParams params = new RequestParams();
		params.put("uid", mUid);
		params.put("session", mSession);
		HttpUtil.get(clientUrl, params, new JsonHttpResponseHandler(){
	          public void onSuccess(int statusCode, org.apache.http.Header[] headers,JSONObject response) {
				boolean isOK = false;
				try {
					int status = response.getInt("status");
					if(status == 1)   //验证通过
					{
						Log.d("Cocos2dx", "!!! mUid = " + mUid);
						isOK = true;
						// Game_Sdk_Uid is later sent as roleId in SDK_ChargeCoin.
						AFSDK.getInstance().setValue("Game_Sdk_Uid", mUid);
						Operateed.dologin((Activity) mContext, mUid, "");
						// ISRELOGIN goes to AFSDK at once and to the local handler after 1000 ms;
						// only the local one resets flag and dismisses the dialog, so the dialog
						// stays up about a second after success.
						AFSDK.getInstance().sendEmptyMessage(ISRELOGIN);
						handler.sendEmptyMessageDelayed(ISRELOGIN, 1000);
					}
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
				
				// A missing or non-numeric status, or any status other than 1, lands here. The wait
				// dialog is dismissed, login is reopened and 1003 is reported.
				if (isOK == false)
				{
					flag = true;
					progress.dismiss();
					AFSDK.getInstance().sendEmptyMessage(1003);
				}
	          }
	          // A network or HTTP failure is handled the same way as a rejected check.
	          public void onFailure(int statusCode,org.apache.http.Header[] headers,Throwable throwable,JSONObject errorResponse) {
	        	  flag = true;
					progress.dismiss();
					AFSDK.getInstance().sendEmptyMessage(1003);
	          } 
	      });
    }
	
	/**
	 * Unlike doTryEnterGame, this sends operation=CHECK_UID to Client_Url itself and touches
	 * neither flag nor the dialog; it reports 1006 on status 1 and 1007 in every other case.
	 */
	public static void SDK_CheckSession(){
		String clientUrl = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_UID");
		params.put("uid", mUid);
		params.put("session", mSession);
		HttpUtil.get(clientUrl, params, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				Log.d("Cocos2dx","!!! onSuccess response = "+response);
				boolean isOK = false;
				try {
	                int status = response.getInt("status");
	                if(status == 1)   //验证通过
	                {
	                  isOK = true;
	                  AFSDK.getInstance().sendEmptyMessage(1006);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
				if (isOK == false)
				{
					AFSDK.getInstance().sendEmptyMessage(1007);
				}
			}
			public void onFailure(int statusCode,org.apache.http.Header[] headers,Throwable throwable,JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(1007);
			}
		});
	}
	
	public static void SDK_SwitchAccount(){
		// The stored uid is cleared first; SDK_Login is called directly, so while another login
		// holds the guard nothing new starts.
		AFSDK.getInstance().setValue("Game_Sdk_Uid", "");
		SDK_Login();
	}
	
	/**
	 * 销毁操作
	 */
	public static void SDK_OnDestroy(){
		MiCommplatform.getInstance().onMainActivityDestory();
	}
	
	public static void SDK_QuitDialog(){
		 // Only code 10001 ends the app; any other code leaves it running.
		 MiCommplatform.getInstance().miAppExit((Activity) mContext, new OnExitListner() {
			public void onExit(int code) {
				// 10001: 确认退出
				if(code == 10001)
				{
					((Activity)mContext).finish();
					// The process is killed right after finish, without waiting for the activity's
					// normal teardown.
					System.exit(0);
				}
			} 
		});
	}
	
	/**
	 * Reads the current role and server values from AFSDK and sends them to Operateed;
	 * SDK_EnterGame is its only caller.
	 */
	private static void sendRoleInfo(){
		String roleCode = AFSDK.getInstance().getValue("Game_Role_Identityid");
		String roleCodeName = AFSDK.getInstance().getValue("Game_Role_Name");
		String roleCodeLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String serverCode = AFSDK.getInstance().getValue("Game_Server_Id");
		String serverCodeName = AFSDK.getInstance().getValue("Game_Server_Name");
		String vipLevel = AFSDK.getInstance().getValue("Game_Role_Vip_Level");
		String creatTime = AFSDK.getInstance().getValue("Game_Role_Create_Date");
		Operateed.roleInfo1((Activity) mContext, serverCode, serverCodeName, roleCodeName, roleCode, roleCodeLevel, vipLevel, creatTime);
	}
	
	private static void sendPayInfo(String state){
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		// Throws NumberFormatException if the stored money is not an integer string, and the
		// payment is then not reported.
		int charge_money = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_Money"));//充值的人民币
		String roleCode = AFSDK.getInstance().getValue("Game_Role_Identityid");
		String roleCodeName = AFSDK.getInstance().getValue("Game_Role_Name");
		String serverCode = AFSDK.getInstance().getValue("Game_Server_Id");
		String serverCodeName = AFSDK.getInstance().getValue("Game_Server_Name");
		String goodName = AFSDK.getInstance().getValue("Game_Money_Name");
		String rate_str = AFSDK.getInstance().getValue("Rate");
		// Rate times money, truncated: a Rate of "10" and money 6 give 60 coins and GoodsID "60"
		// followed by the money name.
		int coinNum = (int)(Float.parseFloat(rate_str) * charge_money);
		String GoodsID = coinNum + goodName;
		// Charge type "2" reports a gift pack with count 1 and GoodsID built from the money, e.g.
		// 6 gives "6活动礼包".
		if (AFSDK.getInstance().getValue("Game_Charge_Type").equals("2")) {
			goodName = "活动礼包";
			coinNum = 1;
			GoodsID = charge_money + goodName;
		}
		// charge_money*100 is computed in int and then boxed, so 6 becomes 600.0; cpid fills two
		// argument slots.
		Operateed.Payment((Activity) mContext, serverCode, serverCodeName, roleCodeName, roleCode, cpid, goodName, coinNum, Double.valueOf(charge_money*100), GoodsID, cpid, state);
	}
	
	/**
	 * 进入游戏时调用
	 */
	public static void SDK_EnterGame(){
		sendRoleInfo();
	}
	
	/**
	 * 角色等级提升
	 */
	public static void SDK_OnRoleLevelUp(){
	}
	
	public static void SDK_EnterUserCenter(){
		AFSDK.getInstance().ToastMessage("暂不支持个人中心");
	}
	
	/**
	 * 充值
	 */
	public static void SDK_ChargeCoin(){
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		String zoneId = AFSDK.getInstance().getValue("Game_Server_Id");
		Log.e("Cocos2dx", "!!!orderID:"+cpid);
		String charge_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
		int charge_money = Integer.parseInt(charge_money_str);//充值的人民币
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(cpid);//订单号唯一
		miBuyInfo.setCpUserInfo(zoneId);
		// The same Game_Charge_Money value is read again by sendPayInfo after payment, so the
		// reported amount matches only if it is unchanged in between.
		miBuyInfo.setAmount(charge_money);
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", AFSDK.getInstance().getValue("Game_Role_Money"));// 总资产:必填项
		mBundle.putString("vip", AFSDK.getInstance().getValue("Game_Role_Vip_Level"));// vip等级:必填项
		mBundle.putString("lv", AFSDK.getInstance().getValue("Game_Role_Level"));// 角色等级 :必填项
		mBundle.putString("partyName", AFSDK.getInstance().getValue("Game_Role_Guild_Name"));// 工会、帮派:必填项
		mBundle.putString("roleName", AFSDK.getInstance().getValue("Game_Role_Name"));// 角色名:必填项
		// This is the Xiaomi uid saved after a passed check, or an empty string after
		// SDK_SwitchAccount.
		mBundle.putString("roleId", AFSDK.getInstance().getValue("Game_Sdk_Uid"));// 角色ID :必填
		mBundle.putString("serverName", AFSDK.getInstance().getValue("Game_Server_Name"));// 所在服务器:必填项
		miBuyInfo.setExtraInfo(mBundle);	// 设置参数	
		  
		MiCommplatform.getInstance().miUniPay((Activity) mContext, miBuyInfo, new OnPayProcessListener() {
			
			@Override
			public void finishPayProcess(int code) {
				// Only code 0 reports success; -18004, -18003 and every other code take the same
				// "fail" path.
				switch (code) {
		            case 0:
		                sendPayInfo("success");
		                break;
		            case -18004:
		                sendPayInfo("fail");
		                break;
		            case -18003:
		                sendPayInfo("fail");
		                break;
		            default:
		            	sendPayInfo("fail");
		                break;
		            }
			}
		});
		
	}
}
