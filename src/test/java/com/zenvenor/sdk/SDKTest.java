/*
 * Runs the SDK under Robolectric against a local HTTP server on the port of Client_Url. Before
 * each test READ_PHONE_STATE is granted and a fresh GameActivity is set up, which runs AFSDK.init.
 * Tests call functions by name through the shared AFSDK object and check three outputs: codes
 * collected in game.messages, lines logged by MiCommplatform, Operateed and LediDialogd, and
 * requests recorded by the server. The MiCommplatform static fields decide how each call answers,
 * so restore puts them back after every test.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zenvenor.example.GameActivity;
import com.zenvenor.library.AFSDK;
import com.zenvenor.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SDKTest {
	/**
	 * One server for the whole class; its requests list is cleared after each test.
	 */
	private static GameServer server;
	/**
	 * The same object the game uses, so values outlive a test. Keys in AFSDK.properties are
	 * reloaded by the next init; others, like Game_Charge_Type, restore clears by hand.
	 */
	private final AFSDK sdk = AFSDK.getInstance();
	private ActivityController<GameActivity> controller;
	private GameActivity game;

	@BeforeClass
	public static void startServer() throws Exception {
		// The game's server stands on the port that the settings' Client_Url names.
		Properties settings = new Properties();
		settings.load(AFSDK.class.getClassLoader().getResourceAsStream("AFSDK.properties"));
		// getPort gives -1 when the URL names no port, and binding to -1 throws, so Client_Url
		// must state its port.
		server = GameServer.start(URI.create(settings.getProperty("Client_Url")).getPort());
	}

	@Before
	public void startGame(){
		// Granted before start so init already sees the permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		start();
	}

	@After
	public void restore(){
		// Back to the values these fields start with, since tests change them and static fields
		// outlive each test.
		MiCommplatform.loginCode = 0;
		MiCommplatform.account = new MiAccountInfo(10086, "test-session");
		MiCommplatform.payCode = -18004;
		MiCommplatform.exitCode = 10001;
		sdk.setValue("Game_Charge_Type", "");
		server.requests.clear();
	}

	private void start(){
		// setup drives the Activity through create, start and resume, so onCreate calls init with
		// a Handler on the main looper.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
	}

	private void await(int code) throws InterruptedException {
		// Up to 1500 rounds of 10 ms, about 15 seconds; each round runs the main looper's queued
		// tasks so messages sent from HTTP threads reach the Handler.
		for (int i = 0; i < 1500 && !game.messages.contains(code); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("message " + code + " in " + game.messages, game.messages.contains(code));
	}

	private static boolean sent(String text){
		// Searches the string form of the whole list, so text may match any one recorded request.
		return server.requests.toString().contains(text);
	}

	/**
	 * ShadowLog keeps each android.util.Log call; this counts those under tag whose message
	 * contains text.
	 */
	private static int logs(String tag, String text){
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) count++;
		}
		return count;
	}

	@Test
	public void startReportsChannelAndStartsBothSdksAndSendsMachineCode() throws Exception {
		assertEquals(1, logs("MiCommplatform", "onMainActivityCreate"));
		assertEquals(1, logs("MiCommplatform", "realNameVerify"));
		// Exactly one of each shows init ran once for this start.
		assertEquals(1, logs("LediDialogd", "quick 1001 1"));
		// Both go out on other threads.
		for (int i = 0; i < 500 && !(sent("operation=MACHINE_CODE") && logs("Operateed", "getChannelInfo") == 1); i++) Thread.sleep(10);
		assertTrue(sent("operation=MACHINE_CODE"));
		assertEquals(1, logs("Operateed", "getChannelInfo"));
	}

	@Test
	public void startWithoutPhoneStateSendsNoMachineCode(){
		// The flag is set only on the branch that sends the machine code.
		SDK.isGetJurisdiction = false;
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		start();
		assertFalse(SDK.isGetJurisdiction);
	}

	@Test
	public void initSendsLoginCode(){
		sdk.callFunction("Fun_Init");
		// Runs the queued Handler message so it lands in messages before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1000]", game.messages.toString());
	}

	@Test
	public void loginVerifiedByServerSetsUidAndReopensAfterOneSecond() throws Exception {
		sdk.callFunction("Fun_Login");
		await(1002);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The account uid 10086 is stored as the string "10086".
		assertEquals("10086", sdk.getValue("Game_Sdk_Uid"));
		assertEquals(1, logs("Operateed", "dologin"));
		assertTrue(sent("/check_uid?uid=10086&session=test-session"));
		// Advances the main looper clock by one second, running the task delayed that long, which
		// closes the progress dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(progress.isShowing());
		game.messages.clear();
		sdk.callFunction("Fun_Login");
		// Counts include the first login, so 2 means one new miLogin call.
		assertEquals(2, logs("MiCommplatform", "miLogin"));
		await(1002);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void loginRefusedOrServerUnreachableGives1003AndReopens() throws Exception {
		// An empty session fails the server check: the query wraps to "&uid=10086&session=&", and
		// session=[^&]+ finds no character before the next &, so the reply is status 0.
		MiCommplatform.account = new MiAccountInfo(10086, "");
		sdk.callFunction("Fun_Login");
		await(1003);
		// Nothing listens on port 1, so the request fails instead; the next test's init reloads
		// Client_Url from the properties.
		sdk.setValue("Client_Url", "http://127.0.0.1:1");
		game.messages.clear();
		sdk.callFunction("Fun_Login");
		assertEquals(2, logs("MiCommplatform", "miLogin"));
		await(1003);
		// Neither failed path reports dologin.
		assertEquals(0, logs("Operateed", "dologin"));
	}

	@Test
	public void loginCancelAsksAgain(){
		MiCommplatform.loginCode = -12;
		sdk.callFunction("Fun_Login");
		assertEquals(1, logs("MiCommplatform", "miLogin"));
		// Runs exactly one queued task; the second miLogin shows the new login request was posted
		// to the looper, not called directly.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(2, logs("MiCommplatform", "miLogin"));
	}

	@Test
	public void checkSessionAnswers1006Or1007() throws Exception {
		MiCommplatform.account = new MiAccountInfo(10086, "");
		sdk.callFunction("Fun_Login");
		await(1003);
		// After the refused login the test expects 1007 and a CHECK_UID request; after the
		// verified login below, 1006.
		sdk.callFunction("Fun_CheckSession");
		await(1007);
		assertTrue(sent("operation=CHECK_UID"));
		MiCommplatform.account = new MiAccountInfo(10086, "test-session");
		sdk.callFunction("Fun_Login");
		await(1002);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sdk.callFunction("Fun_CheckSession");
		await(1006);
	}

	@Test
	public void switchAccountClearsUidAndLogsInAgain() throws Exception {
		sdk.setValue("Game_Sdk_Uid", "old");
		sdk.callFunction("Fun_SwitchAccount");
		// Cleared at once, before the new login's reply sets the uid again.
		assertEquals("", sdk.getValue("Game_Sdk_Uid"));
		await(1002);
		assertEquals("10086", sdk.getValue("Game_Sdk_Uid"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// The confirm code 10001 ends the process, so only the other codes run here.
	@Test
	public void quitDialogNotConfirmedKeepsGame(){
		// Any exit code other than 10001 should leave the Activity running.
		MiCommplatform.exitCode = 10002;
		sdk.callFunction("Fun_QuitDialog");
		assertEquals(1, logs("MiCommplatform", "miAppExit"));
		assertFalse(game.isFinishing());
	}

	@Test
	public void userCenterShowsToast(){
		sdk.callFunction("Fun_EnterUserCenter");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂不支持个人中心", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chargeReportsPaymentResultWithTruncatedCoins(){
		// Traced through the expected line: coins are 3 × 1.5 = 4.5, cut to 4, the amount is
		// 300.0, and the goods id is the coin count followed by the Game_Money_Name value; payCode
		// -18004 gives fail.
		sdk.setValue("Game_Charge_Money", "3");
		sdk.setValue("Game_Charge_Cpid", "order1");
		sdk.setValue("Game_Money_Name", "元宝");
		sdk.setValue("Rate", "1.5");
		sdk.callFunction("Fun_Charge");
		assertEquals(1, logs("MiCommplatform", "miUniPay order1 "));
		assertEquals(1, logs("Operateed", ", order1, 元宝, 4, 300.0, 4元宝, order1, fail]"));
		MiCommplatform.payCode = 0;
		// With charge type 2 the goods become a gift pack, count 1, id from the money 3; payCode 0
		// gives success.
		sdk.setValue("Game_Charge_Type", "2");
		sdk.callFunction("Fun_Charge");
		assertEquals(1, logs("Operateed", ", order1, 活动礼包, 1, 300.0, 3活动礼包, order1, success]"));
	}

	@Test
	public void chargeWithMoneyNotWholeOpensNoPayment(){
		sdk.setValue("Game_Charge_Money", "6.5");
		sdk.callFunction("Fun_Charge");
		// 6.5 is not a whole amount, so no payment opens.
		assertEquals(0, logs("MiCommplatform", "miUniPay"));
	}

	@Test
	public void enterGameReportsRole(){
		String[] keys = {"Game_Server_Id", "Game_Server_Name", "Game_Role_Name", "Game_Role_Identityid", "Game_Role_Level", "Game_Role_Vip_Level", "Game_Role_Create_Date"};
		for (String key : keys) sdk.setValue(key, key + "!");
		sdk.callFunction("Fun_OnEnterGame");
		// The expected text is Arrays.toString of the roleInfo1 arguments, so each key must reach
		// the parameter in this order.
		assertEquals(1, logs("Operateed", "roleInfo1 [" + game + ", Game_Server_Id!, Game_Server_Name!, Game_Role_Name!, Game_Role_Identityid!, Game_Role_Level!, Game_Role_Vip_Level!, Game_Role_Create_Date!]"));
	}

	@Test
	public void destroyTellsXiaomi(){
		// destroy runs onDestroy, which calls Fun_Android_On_Destroy.
		controller.destroy();
		assertEquals(1, logs("MiCommplatform", "onMainActivityDestory"));
	}

	@Test
	public void valuesReadBackAndUnsetIsEmpty(){
		sdk.setValue("Game_Role_Name", "Hero");
		assertEquals("Hero", sdk.getValue("Game_Role_Name"));
		assertEquals("", sdk.getValue("Never_Set"));
	}

	@Test
	public void unregisteredFunctionIsLoggedOnly(){
		sdk.callFunction("Fun_Unknown");
		// Only the tag Cocos2dx line appears and no code reaches the game.
		assertEquals(1, logs("Cocos2dx", "Fun_Unknown"));
		assertTrue(game.messages.isEmpty());
	}
}
