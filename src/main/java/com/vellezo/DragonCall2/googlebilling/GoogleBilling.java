/*
 * Bridges Lua game code to Google Play in-app billing through IabHelper, keeping all state in
 * static fields shared by every call. setContext must run first. googleLogin then stores the
 * player's identity and rebuilds the helper on the UI thread; once setup succeeds it sets
 * iap_is_ok and queries inventory so a leftover purchase can be consumed. onPayClick launches a
 * purchase only while iap_is_ok is set, and mPurchaseFinishedListener then sends the signed
 * purchase data back to Lua, starts consumption and logs an analytics event on a worker thread.
 * Lua callbacks are integer handles, with -100 meaning none registered.
 */
package com.vellezo.DragonCall2.googlebilling;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import com.vellezo.DragonCall2.DragonCall2;
import com.vellezo.DragonCall2.trivialdrivesample.util.IabHelper;
import com.vellezo.DragonCall2.trivialdrivesample.util.IabResult;
import com.vellezo.DragonCall2.trivialdrivesample.util.Inventory;
import com.vellezo.DragonCall2.trivialdrivesample.util.Purchase;
import com.vellezo.DragonCall2.util.HttpClient;
import com.vellezo.DragonCall2.util.LuaJavaBridge;
import com.android.vending.billing.IInAppBillingService;
import com.epicfuntech.StillandWar_Epic_Online_RPG.R;
import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBilling {

	// Debug tag, for logging
	static final String TAG = "TrivialDrive";
	/**
	 * Activity used for UI-thread posting, dialogs, resources and the billing helper; every method
	 * below dereferences it, so setContext must have run before any of them.
	 */
	static Cocos2dxActivity context = null;
	public static void setContext(Cocos2dxActivity context) {
		GoogleBilling.context = context;

	}

	/**
	 * Set only by the setup callback in googleLogin; onPayClick refuses to buy while it is false,
	 * so payment is blocked until a setup has succeeded.
	 */
	static boolean iap_is_ok = false;
	int mTank;
	/**
	 * Request code handed to launchPurchaseFlow to tag the purchase activity's result.
	 */
	static final int RC_REQUEST = 10001; // 应用程序本地，任意选择的整数
	private static ArrayList<String> sku_list, price_list;
	/**
	 * The inventory listener checks these in index order; the last six also appear in the
	 * SKU-to-amount table in the purchase listener.
	 */
	private static String[] skus = {"android.test.purchased","swepicolrpg_001","swepicolrpg_002", "swepicolrpg_003", "swepicolrpg_004","swepicolrpg_005", "swepicolrpg_006"};
	/**
	 * Lua handle for the current purchase result, replaced by each onPayClick; -100 means none.
	 */
	static int callbackfunc = -100;
	/**
	 * Lua handle given at login; it receives the inventory result and the consume results.
	 */
	private static int logincallbackfunc = -100;
	// IabHelper用于处理iab流程的帮助类对象
	public static IabHelper mHelper;

	private static IInAppBillingService billingservice;
	public static String gameuid = "";// 游戏服务器后台账号
	public static String nidonguid = "";// SDK玩家的id
	public static String gamesid = "";// 游戏服务器
	public static String gamerolename = "";// 游戏中玩家角色的id
	public static String gamearea = "";// 游戏中玩家的区域

	public static String  loginStateT="";//新手引导
	
    public static String productId = ""; //商品ID
	public static String productPrice = ""; //商品价格


	// 登录google play服务之后
	public static void googleLogin(final String uid, final String ughuid,
			final String sid, final String rolename, final String area,final String loginState,
			final int callback) {
		System.out.println("uid=" + uid);
		System.out.println("nidonguid=" + ughuid);
		System.out.println("sid=" + sid);
		System.out.println("rolename=" + rolename);
		System.out.println("gamearea=" + area);
		// Stored statically because the purchase listener and connToNodeJsVoid read these later to
		// tag payment data.
		GoogleBilling.gameuid = uid;
		GoogleBilling.nidonguid = ughuid;
		GoogleBilling.gamesid = sid;
		GoogleBilling.gamerolename = rolename;
		GoogleBilling.gamearea = area;
		GoogleBilling.loginStateT = loginState;
		GoogleBilling.logincallbackfunc = callback;

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("初始化充值并检测是否有未完成的充值");
				// 生成IabHelper实例对象
				String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApo256MIL0GroGBSba+o8BXVsEFVYMkcce048LzZwefsHjWmuLoZgsD0RYCC1mjxwsMwqvy6r/lHUMH+IMhdZwZy8WaQuLjkVOXAnIkHLg6TCdrWnpH4ZJ5iM1nvBlfVY2GD0JcwJxRNW8/XE6nnCc26nWbgO4KaD++F0wVmwGKKYs9MQabbvRG8NoWsCPKeoNCqFMRU625S8/Dzk6ENakY8jRTEibKvtIT0XsGg4n7FYraT231wwphJNbdXeVnbUwZ2qTSUOMnpmBOj1jvGqYcOMtHZ+aE/q1x4j31q4Q+24lOFsNviltlDNJnff7dI4EXxaxDqRFQKOV8/iflbRYQIDAQAB";
				
				// Disposing any previous helper lets googleLogin be called repeatedly without
				// leaving an old billing connection bound.
				if (mHelper != null)
					mHelper.dispose();
				mHelper = new IabHelper(context, base64EncodedPublicKey);
				// 启用debug模式？务必在生成apk前将此设为false，以取消在logcat中的调试信息
				mHelper.enableDebugLogging(false);

				Log.d(TAG, "Starting setup.");
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {

						Log.d(TAG, "Setup finished.");
						// On failure iap_is_ok is cleared and neither the inventory query nor
						// logincallbackfunc is invoked, so Lua hears nothing back from this login.
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							iap_is_ok = false;
							complain("Problem setting up in-app billing: " + result);
							return;
							
						}
						iap_is_ok = true;
						// Runs asynchronously; its listener consumes a leftover purchase and
						// reports to logincallbackfunc.
						mHelper.queryInventoryAsync(mGotInventoryListener);

						// 这时候区分用户 是否是登录状态 ，登陆状态（0：老用户，1：新用户）
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Only state "1" (new user) gets the analytics login event;
									// null or any other value ends the thread at once.
									if(loginStateT==null||!"1".equals(loginStateT)){
										return;
									}
									try {
										// Runs on a worker thread, so the FbUtil calls and locale
										// reads below stay off the UI thread.
										HashMap values=FbUtil.getLoginFbMetadata(gameuid,gamesid,loginStateT,context);
										if(values!=null&&values.size()>0){
											String facebook_id=(String) values.get("faceid");
											String birthday=(String) values.get("faceage");
											String loginWay=(String) values.get("loginWay");
											String gender=(String) values.get("gender");

							                JSONObject params = new JSONObject();
							                params.put("user_id", gameuid);
							                params.put("birthday", birthday);
											//性别（M：man F:female）

											System.out.println("性别========="+gender+"======"+values.get("gender"));
											// Maps the stored gender code: "1" becomes M, "2"
											// becomes F, anything else including null becomes N.
											if("1".equals(gender)){
												//男
												gender="M";
											}else if("2".equals(gender)){
												gender="F";
											}
											else{
												gender="N";
											}

											System.out.println("性别========="+gender);
							            	params.put("gender", gender);
											//登陆方式：（f：facebook g：google）
							            	params.put("login_way", loginWay);
											//四个用户登录的参数
							            	params.put("user_name", gameuid);
							            	// City and image are always sent as the literal "0".
							            	params.put("user_city", "0");
							            	//用户语言
							            	String lang = context.getResources().getConfiguration().locale.getLanguage();
							            	params.put("user_lang", lang);
											//用户国家编码
							            	String countryCode = context.getResources().getConfiguration().locale.getCountry();
							            	params.put("user_country",countryCode);
							            	params.put("user_img", "0");
							                FbUtil.loginFbFunctionWithString(params, context);

										}
									} catch (JSONException e) {
										Log.w(TAG, e);
									}

								}
							}).start();
					}
				});

			}
		});

	}

	/**
	 * productId and productPrice are stored before the UI post so the purchase listener can read
	 * them for statistics.
	 */
	public static void onPayClick(final String productid,final String price, final int callback) {
		Log.d("SDK", "充值开始。。");
		productId = productid;
		productPrice = price;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("购买消耗品-productid=" + productid);
				if (iap_is_ok) {
					callbackfunc = callback;
					// Clears the helper's in-progress flag so a new purchase can start even if an
					// earlier async operation never reported back.
					mHelper.flagEndAsync();

					/*
					 * 参数解析: 活动：提出购买。 productId: 产品标识符。 requestCode:
					 * 在启动后将回调此请求代码的活动结束。
					 * listener: 购买完成时要调用的侦听器。
					 */
					mHelper.launchPurchaseFlow(context, productid, RC_REQUEST,
							mPurchaseFinishedListener);
				} else {
					// When setup has not succeeded the callback is not stored and never called;
					// the player only sees this dialog.
					showMessage(
							"notice",
							"Google Play initialization failed, currently unable to make payments, make sure that your local support Google Play paid or restart the game again!");
				}
			}
		});
	}

	/**
	 * Disposes the static helper and nulls it, so a new one exists only after googleLogin builds
	 * it again.
	 */
	protected void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	/**
	 * 回调 G 币支付-支付请求回调 支付确认回调
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			System.out.println("收到回调 "+" Purchase finished: " + result + ", purchase: " + purchase);
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			try {
				JSONObject rtJson = new JSONObject();
				// Status starts as false so the failure branch can send it unchanged.
				rtJson.put("status", "false");
				if (result.isFailure()) {
					if (callbackfunc != -100) {
						LuaJavaBridge.callLuaFunctionWithString(callbackfunc,
								rtJson.toString());
					}
					return;
				}

				Log.d(TAG, "Purchase successful!!!.");
				String data = purchase.getOriginalJson();
				// URL-encodes the purchase JSON and then swaps every % for #, so "{" becomes %7B
				// and then #7B; the receiver has to reverse both steps.
				data = URLEncoder.encode(data).replace("%", "#");
				String ggsign = purchase.getSignature();
				JSONObject rtParams = new JSONObject();
				rtParams.put("account", gameuid);
				rtParams.put("json", data);
				// The signature is not URL-encoded; only its % characters are swapped for #.
				rtParams.put("sign", ggsign.replace("%", "#"));
				rtParams.put("uid", nidonguid);
				rtParams.put("sid", gamesid);
				rtParams.put("rolename", gamerolename);
				rtParams.put("zone", gamearea);

				rtJson.put("status", "success");
				rtJson.put("params", rtParams);
				Log.d(TAG, "pay success" + rtJson.toString());
				double money = 0;
				try{
					// Parses the price string as given: "2.99" yields 2.99, while a string with a
					// currency sign such as "$2.99" throws and leaves money at 0.
					money=Double.parseDouble(productPrice);
				}catch(Exception e){
					
				}
				DragonCall2.showMATPurchase(nidonguid, productId,productPrice,money);//MAT统计支付
				// Lua receives success before consumption starts, so the reward path does not wait
				// for consumeAsync's result.
				LuaJavaBridge.callLuaFunctionWithString(callbackfunc,
						rtJson.toString());
				// Consuming lets the product be bought again; its outcome goes to
				// mConsumeFinishedListener and logincallbackfunc, not to callbackfunc.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				Log.d("SDK", "调用结束");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The analytics purchase event is sent only for login state "1".
								if ("1".equals(loginStateT)){

                                    Log.i("GoogleBilling","USD:"+gamesid+"-sku:"+purchase.getSku());
									int numItems = 0;
									double rechargeAmount = 0.0;

									// Fixed table from SKU to item count and amount, e.g.
									// swepicolrpg_003 logs 452 items at 19.99; an unlisted SKU,
									// including skus[0], logs 0 items and 0.0.
									if ("swepicolrpg_001".equals(purchase.getSku())) {
										numItems = 60;rechargeAmount = 2.99;
									} if ("swepicolrpg_002".equals(purchase.getSku())) {
										numItems = 220;rechargeAmount = 9.99;
									}
									if ("swepicolrpg_003".equals(purchase.getSku())) {
										numItems = 452;rechargeAmount = 19.99;
									}
									if ("swepicolrpg_004".equals(purchase.getSku())) {
										numItems = 1140;rechargeAmount = 49.99;
									}
									if ("swepicolrpg_005".equals(purchase.getSku())) {
										numItems = 2320;rechargeAmount = 99.99;
									}
									if ("swepicolrpg_006".equals(purchase.getSku())) {
										numItems = 3600;rechargeAmount = 149.99;
									}

									AppEventsLogger logger = AppEventsLogger.newLogger(context);
									Bundle parameters = new Bundle();
									parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
									parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "D.G");
									parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchase.getSku());
									String currency = "";
									// Currency follows the server id: "1" gives AUD, "2" gives
									// USD, and any other server leaves it empty.
									if ("1".equals(gamesid)) {
										currency = "AUD";
									} else if ("2".equals(gamesid)) {
										currency = "USD";
									}

									parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
									logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, rechargeAmount, parameters);
									Log.i("GoogleBilling","OK!!!");

								}
							}catch (Exception e){
								Log.w("充值facebook广告出错：",e);
							}

						}
					}).start();

			} catch (Exception e) {
				// Any exception here, including a JSON error, is only logged, so Lua may get no
				// callback for this purchase.
				Log.e("SDK", "充值回调失败", e);
			}
		}
	};

	// 消耗该项目，确保其不能被花了第二次。 大部分游戏开发者可在此提供一些消耗品物品
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			System.out.println("消耗 " + "Consumption finished. Purchase: "
					+ purchase + ", result: " + result);
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// Success sends the order id to logincallbackfunc; failure sends "false" to the same
			// handle.
			if (result.isSuccess()) {
				System.out.println("logincallbackfunc=" + logincallbackfunc);
				if (callbackfunc != -100) {
					LuaJavaBridge.callLuaFunctionWithString(logincallbackfunc,
							purchase.getOrderId());
				}
			} else {
				LuaJavaBridge.callLuaFunctionWithString(logincallbackfunc,
						"false");
			}

		}
	};

	// 查看有无消耗品，进而消耗 询问库存回调
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// 有些出现的问题需要检查
			if (result.isFailure()) {
				if (logincallbackfunc != -100) {
					LuaJavaBridge.callLuaFunctionWithString(logincallbackfunc,
							"false");
				}
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			// The else-if chain consumes at most one owned product per query, the first in skus
			// order; any others stay owned until a later query.
			if (inventory.hasPurchase(skus[0])) {
				// 有消耗品，那么您的应用程序应该立即 消耗它
				// 得到购买您的用户检测所有物品，消耗或
				// 添加到任何地方的额外消耗项目
				mHelper.consumeAsync(inventory.getPurchase(skus[0]),
						mConsumeFinishedListener);
			} else if (inventory.hasPurchase(skus[1])) {
				System.out.println("不去nodejs验证");
				mHelper.consumeAsync(inventory.getPurchase(skus[1]),
						mConsumeFinishedListener);
			} else if (inventory.hasPurchase(skus[2])) {
				System.out.println("不去nodejs验证");
				mHelper.consumeAsync(inventory.getPurchase(skus[2]),
						mConsumeFinishedListener);
			} else if (inventory.hasPurchase(skus[3])) {
				System.out.println("不去nodejs验证");
				mHelper.consumeAsync(inventory.getPurchase(skus[3]),
						mConsumeFinishedListener);
			} else if (inventory.hasPurchase(skus[4])) {
				System.out.println("不去nodejs验证");
				mHelper.consumeAsync(inventory.getPurchase(skus[4]),
						mConsumeFinishedListener);
			} else if (inventory.hasPurchase(skus[5])) {
				System.out.println("不去nodejs验证");
				mHelper.consumeAsync(inventory.getPurchase(skus[5]),
						mConsumeFinishedListener);
			} else if (inventory.hasPurchase(skus[6])) {
				System.out.println("不去nodejs验证");
				mHelper.consumeAsync(inventory.getPurchase(skus[6]),
						mConsumeFinishedListener);
			}
			// Success is reported right after starting consumption, without waiting for it, and
			// also when nothing was owned.
			if (logincallbackfunc != -100) {
				LuaJavaBridge.callLuaFunctionWithString(logincallbackfunc,
						"success");
			}

		}
	};

	/**
	 * Sends the purchase data and stored identity to the pay_url server's plat/google path;
	 * network errors are printed and swallowed, so callers get no signal of failure.
	 */
	public static void connToNodeJsVoid(String ggjson, String ggsign) {
		try {
			HttpClient client = new HttpClient(
					context.getString(R.string.pay_url), true, true);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("account", gameuid);
			paramMap.put("json", ggjson);
			paramMap.put("sign", ggsign);
			paramMap.put("uid", nidonguid);
			paramMap.put("sid", gamesid);
			paramMap.put("rolename", gamerolename);
			paramMap.put("zone", gamearea);
			System.out.println("uid=" + nidonguid);
			System.out.println("sid=" + gamesid);
			System.out.println("rolename=" + gamerolename);
			System.out.println("zone=" + gamearea);
			client.getString("plat/google", paramMap);
		} catch (IOException e) {
			System.err.println("调用nodejs出错");
			System.err.println(e);
		}

	}

	/**
	 * Logs the message as an error and shows it to the player in a dialog through alert.
	 */
	static void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * The neutral OK button has no listener, so it only dismisses the dialog.
	 */
	static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		System.out.println("Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Titled variant used by onPayClick; the dialog is built and shown in one chain.
	 */
	private static void showMessage(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("OK", null).show();
	}
}
