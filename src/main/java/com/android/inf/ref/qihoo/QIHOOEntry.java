/*
 * Bridges the host's billing and login flow to the game-center SDK's Matrix through one shared
 * instance. A payment starts at sPayEntry: setParam stores the handler, activity and billing
 * strings, and parseStr builds orderBean from key="value"& pairs in content. pay then runs
 * doSdkPay, which checks login state and opens the SDK pay screen with mPayCallback. That callback
 * maps the SDK's error_code to type 0, 1 or 2 and calls cb, which updates RecordDatabase, reports
 * the outcome and posts message 703 with a result map to the caller's handler. Login callbacks
 * parse an access token and run getUserInfo, whose user id and name are stamped into the pending
 * order.
 */
package com.android.inf.ref.qihoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gmogame.core.CommonUtil;
import com.gmogame.core.GlobalConfig;
import com.gmogame.core.LogUtil;
import com.gmogame.core.ModuleRegistry;
import com.gmogame.core.PayResultReporter;
import com.gmogame.core.PhoneInfo;
import com.gmogame.core.RecordDatabase;
import com.gmogame.core.ReportCallback;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360手机助手
 * <br/>
 * 版本代号 QIHOO130468
 */
public class QIHOOEntry {
	/**
	 * Module tag written as real_fee_type and sdkver in every result map, registered with
	 * ModuleRegistry by regModule, and passed to every report.
	 */
	private static final String THD_MODULE = "QIHOO130468";
	static final String		TAG = QIHOOEntry.class.getSimpleName();

	public static final String SHOW_CHAT_FROM_QINJIA = "show_im_from_qinjia";
	
	/**
	 * Created once by getInstance with the first Activity and kept for the process, so every later
	 * payment shares its fields.
	 */
	private static QIHOOEntry mEntry = null;
	
	/** 是否是离线状态 */
	boolean mIsInOffline = false;

	/** 用户信息 当前对象  */
	protected QihooUserInfo mQihooUserInfo;
	/** 登陆时的accesstoken */
	protected String mAccessToken = null;
	/** access_token 是否有效 */
	protected boolean isAccessTokenValid = true;
	/** QT 是否有效 */
	protected boolean isQTValid = true;

	/** 登录窗口属性对象 */
	QiHooLoginWinInfo loginWinInfo = new QiHooLoginWinInfo();

	/** 订单信息对象，包含发起支付请求所需的所有参数 */
	QIHOOBean orderBean;
	
	/**
	 * Filled from the id argument of setParam and sent with every pay report.
	 */
	public String uuid;
    /**
     * Read from the qihoo_sdktype=[...] entry of the config in loadCfgRes.
     */
    public String sdktype;
	
	/**
	 * Splits result into code and description at "|||": "1|||no money" gives "1" and "no money",
	 * and "PARAM_ERROR" gives code "PARAM_ERROR" with an empty description. For "1|||" the split
	 * yields one element, r[1] throws, and the catch keeps code "1" with an empty description.
	 */
	@SuppressWarnings("unused")
	public void cb(final int type, final String modname, String result) {
		String rsltCode = "";
		String rsltDesc = "";
		try {
			if (result != null && result.indexOf("|||") >= 0) {
				String[] r = result.split("\\|\\|\\|");
				rsltCode = r[0];
				rsltDesc = r[1];
			} else {
				rsltDesc = "";
				rsltCode = result;
			}
		} catch (Exception e) {
			// do nothing
		}
		cb(type, modname, result, rsltCode, rsltDesc);
	}
	
	/**
	 * 上报计费结果
	 * 
	 * @param type 0:失败, 1:成功, 2:取消
	 */
	public void cb(int type, final String channel, String result
			, final String rsltCode, final String rsltDesc) {
		// 获取数据上报的结果 成功 or 失败 or 取消
		final Map<String, String> map = new HashMap<String, String>();
		String rslt = "fail";

		// Success and failure update this device's record in RecordDatabase; a cancel leaves the
		// record unchanged.
		final RecordDatabase recordDb = RecordDatabase.getInstance(context);
		final String deviceId = PhoneInfo.getInstance(context).deviceId;
		int recordId = recordDb.getRecordId(deviceId);
		if (type == 1) {
			rslt = "success";
			// 支付成功，更新记录
			recordDb.markSuccess(recordId, recordDb.getRecord(deviceId));
		} else if (type == 2) {
			rslt = "cancel";
		} else {
			// 支付失败，更新记录
			rslt = "fail";
			recordDb.markFail(recordId, recordDb.getRecord(deviceId));
		}

		// The caller's handler receives this map as the obj of a message with what 703.
		map.put("result", rslt);
		map.put("real_fee_value", paytype); 				// 支付的代码点计费值
		map.put("real_fee_type", THD_MODULE); 		// 实际使用的模块
		map.put("sdkver", THD_MODULE); 				// 实际使用的模块
		map.put("rsltCode", rsltCode); 							// 第三方的错误码
		map.put("rsltDesc", rsltDesc); 							// 第三方的错误描述

		// 以下是发送和这次支付相关联的信息
		CommonUtil.sendPayResult(type, schedule, paypoint, paytype, channel,
				result + "|||" + (orderBean != null ? orderBean.orderid : null), uuid, THD_MODULE);

		// The outcome was just reported with the order id appended after "|||", e.g.
		// "0|||ok|||A1". A success goes through PayResultReporter only when content carries a
		// nonzero queryFlag="N"& value; any other case posts the map at once.
		final int queryFlag = CommonUtil.toInt(CommonUtil.subStringBetween(content, "queryFlag=\"", "\"&"));
		if (type == 1 && queryFlag != 0) {
			// The reporter's verdict rewrites result in the same map before it is posted: onFail
			// forces "fail", onServCtrl forces "cancel", and onSuccess keeps "success".
			final ReportCallback cb = new ReportCallback() {
				public void onFail() {
					map.put("result", "fail");
					callBackDataHandler.sendMessage(Message.obtain(callBackDataHandler, 703, map));
				}

				public void onSuccess() {
					callBackDataHandler.sendMessage(Message.obtain(callBackDataHandler, 703, map));
				}

				public void onServCtrl() {
					map.put("result", "cancel");
					callBackDataHandler.sendMessage(Message.obtain(callBackDataHandler, 703, map));
				}
			};
			new PayResultReporter(context, cb, content, schedule, paypoint, paytype, channel, result, uuid,
					THD_MODULE, orderBean.orderid).start();
		} else {
			callBackDataHandler.sendMessage(Message.obtain(callBackDataHandler, 703, map));
		}
	}

	/**
	 * appInit(Application application)
	 * <br/>注册本模块
	 */
	public static void appInit(Application application) {
		// Registration only records THD_MODULE with ModuleRegistry.
		regModule(application);
	}
	
	public static void regModule(Application application) {
		ModuleRegistry.register(THD_MODULE);
	}
	
	public static void attachBaseContext(Application baseContext) {
	}
	
	/**
	 * 应用初始化
	 * 
	 * @param activity 
	 */
	public void sdkInit(final Activity activity) {
		// A failure in Matrix.init is printed and not rethrown, so the caller carries on.
		try {
			activity.getIntent();
			Matrix.init(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** destroy */
	public static void destroy(final Activity activity) {
		try {
			// As in sdkInit, a failure is printed and not rethrown.
			Matrix.destroy(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载配置文件
	 * 初始化计费点及金额对应的代码配置
	 */
	private void loadCfgRes(Context context) {
		// Runs only when the config's fver=[...] is 100000; any other value is reported with
		// reportError. qihoofrom=[12,13-A;14-B] maps pay points 12 and 13 to A and 14 to B in
		// mFromCode; qihooprc=[600-C] maps amount 600 to C in mMoneyCode. Entries that "-" does
		// not split into exactly two parts are skipped, and an exception is logged, leaving both
		// maps partly filled.
		try {
			String cfgRes = GlobalConfig.cfgContent;
			String ver = CommonUtil.trimValue(CommonUtil.subStringBetween(cfgRes, "fver=[", "]"));
			if (!"".equals(ver) && "100000".equals(ver)) {
				String[] qihooFrom = CommonUtil.trimValue(CommonUtil.subStringBetween(cfgRes, "qihoofrom=[", "]")).split(";");
				for (int i = 0; qihooFrom != null && i < qihooFrom.length; i ++) {
					String[] strs = qihooFrom[i].split("-");
					if(strs != null && strs.length == 2) {
						String key = strs[0];
						String value = strs[1];
						// 再按","分割计费点
						String[] spStrs = key.split(",");
						for(int j = 0; spStrs != null && j < spStrs.length; j ++) {
							String temp = spStrs[j];
							mFromCode.put(temp, value);
						}
					}
				}
				String[] qihooPrc = CommonUtil.trimValue(CommonUtil.subStringBetween(cfgRes, "qihooprc=[", "]")).split(";");
				for (int i = 0; qihooPrc != null && i < qihooPrc.length; i ++) {
					String[] strs = qihooPrc[i].split("-");
					if(strs != null && strs.length == 2) {
						mMoneyCode.put(strs[0], strs[1]);
					}
				}
				sdktype = CommonUtil.trimValue(CommonUtil.subStringBetween(cfgRes, "qihoo_sdktype=[", "]"));
			} else {
				// error
				CommonUtil.reportError("CFGRESVER_ERR", ver);
			}
		} catch (Exception e) {
			LogUtil.printException(e);
		}
	}

	/** 构造 QiHooBean */
	public QIHOOEntry setParam(
			final Handler handler,
			final Activity activity,
			final String content, final String schedule, final String paypoint,
			final String paytype, final String id
			) {
		// Overwrites the per-payment fields of the shared instance, so each call replaces the
		// previous payment's handler, activity and billing strings.
		callBackDataHandler = handler;
		context = activity;
		this.content = content;
		this.schedule = schedule;
		this.paypoint = paypoint;
		this.paytype = paytype;
		uuid = id;
		
		// parseStr reads content, schedule, paypoint and paytype, so it must run after they are
		// set. When content is null, orderBean keeps the order from the previous call.
		parseStr();
		return this;
	}
	
	/** 
	 * 计费入口 	<br/>
	 * 
	 * @param handler 回调handle
	 * @param mainActivity 
	 * @param cont 合作内容
	 * @param sche 计费类型 
	 * @param underCode 计费点
	 * @param type 计费金额 单位分
	 * @param id
	 */
	public static void sPayEntry(
			final Handler handler,
			final Activity mainActivity, 
			final String cont,
			final String sche,
			final String underCode, 
			final String type,
			final String id,
			final String serialNo
		) {
		// Each call refills the shared instance and starts the payment at once.
		getInstance(mainActivity).setParam(handler
				, mainActivity, cont, sche, underCode, type, id).pay();
	}
	
	// 获取实例
	public static QIHOOEntry getInstance(Activity context) {
		// Only the first call builds the instance, which takes that Activity as context and runs
		// loadCfgRes; later calls return it whatever Activity they pass.
		if (mEntry == null) {
			mEntry = new QIHOOEntry(context);
		}
		return mEntry;
	}
	
	/**
	 * 执行支付
	 */
	public void pay() {
		LogUtil.log(TAG, "pay");
		// orderBean is null when parseStr never ran with content or failed, and this is reported
		// as a PARAM_ERROR failure; any exception from doSdkPay is reported as EXEC_EXCEPTION.
		if(orderBean == null) {
			cb(0, THD_MODULE, "PARAM_ERROR");
		} else {
			LogUtil.log(TAG, orderBean.toString());
			try {
				LogUtil.log(TAG, "pay payBySms orderid=" + CommonUtil.toInt(orderBean.orderid));
				doSdkPay();
			} catch (Exception e) {
				LogUtil.printException(e);
				cb(0, THD_MODULE, "EXEC_EXCEPTION");
			}
		}
	}
	
	/**
	 * mMoneyCode maps an amount and mFromCode maps a pay point to a code; both are filled once, by
	 * loadCfgRes in the constructor.
	 */
	private Map<String, String> mMoneyCode = new HashMap<String, String>();
	private Map<String, String> mFromCode = new HashMap<String, String>();
	
	/** 回调Handle */
    public Handler	callBackDataHandler;
    
	/** 计费点code */
	private String paypoint;					// 原始 计费点
	/** 计费类型 */
	private String schedule;
	/** 计费金额(分为单位) */
	public String paytype;						// 计费金额
	/** 合作内容 */
	public String content;

	// 获取代码点 code
	public String getPaycode_ol(String paypoint, String paycode) {
		// Without paycode the result is the amount divided by 100: paytype "600" gives "6". A
		// non-numeric paytype throws NumberFormatException to the caller.
		String payCode = paycode;
		if(payCode == null) {
			payCode = Integer.parseInt(paytype) / 100 + "";
		}
		return payCode;
	}
	
	/**
	 * A given paycode gets "00" appended ("6" becomes "600"); without one paytype is used. A null
	 * paypoint is taken from the third ";" field of the stored paypoint, keeping its low 16 bits:
	 * "1;2;65537" gives 1, and a bad field gives "". The pay-point map is tried first, then the
	 * amount map, and null comes back when neither holds a code.
	 */
	public String getPaycode_sg(String paypoint, String paycode) {
		String payCode = paycode;
		if (payCode != null) {
			payCode = paycode + "00";
		} else {
			payCode = paytype;
		}
		if(paypoint == null) {
			// 计费点
			try {
				paypoint = String.valueOf(Integer.valueOf(this.paypoint.split(";")[2]) & 0xffff);
			} catch (Exception e) {
				paypoint = "";
			}
		}
		String code = QIHOOEntry.getInstance(context).mFromCode.get(paypoint);
		if (code == null || "".equals(code)) {
			code = QIHOOEntry.getInstance(context).mMoneyCode.get(payCode);
		}
		return code;
	}
	
	/** 本地订单内容,计费点和金额均未配置时返回订单号参数,否则返回null */
	public String getLocContent(Context context, String schedule, String paypoint, String paytype) {
		String locContent = null;
		String orderId = getOrderId(context, schedule, paypoint, paytype);
		try {
			// The low 16 bits of the third ";" field are checked against PhoneInfo. Fewer than
			// three fields or a non-numeric field throws and the method returns null.
			String pointCode = String.valueOf(Integer.valueOf(paypoint.split(";")[2]).intValue() & 0xffff);
			if (!PhoneInfo.getInstance(context).containsPayPoint(pointCode)
					&& !PhoneInfo.getInstance(context).containsFee(paytype)) {
				locContent = String.format("&orderid=\"%s\"&", orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locContent;
	}

	/** 转为指定位数的十六进制字符串 */
	public String int2Hex(int i, int count) {
		// Pads with eight zeros and keeps the last count characters: int2Hex(255, 4) gives "00ff",
		// and int2Hex(0x12345, 4) keeps only "2345".
		String str = "00000000" + Integer.toHexString(i);
		return str.substring(str.length() - count, str.length());
	}

	/** 生成订单号,失败时返回全0订单号 */
	public String getOrderId(Context context,
			String schedule, String paypoint, String paytype) {
		// A built id is 32 characters: 6 time characters, then hex of schedule (8), the first,
		// second, third and fourth paypoint fields (8, 4, 2, 2), and the last two digits of
		// paytype/100. Missing paypoint fields count as 0. For schedule "5", paypoint "10;2;3;1"
		// and paytype "600", everything after the time reads "000000050000000a0002030106". A null
		// paypoint or a non-numeric schedule or paytype lands in the catch.
		String orderId = "0000000000000000";
		try {
			String[] strs = paypoint.split(";");
			int codeOl = 0;
			int codeSg = 0;

			int pcode = 0;
			if(strs.length > 0) 
				codeOl = Integer.valueOf(strs[0]).intValue();
			if(strs.length > 1) 
				codeSg = Integer.valueOf(strs[1]).intValue();
			if(strs.length > 2) 
				pcode = Integer.valueOf(strs[2]).intValue();
			int type = 0;
			if(strs.length > 3) 
				type = Integer.valueOf(strs[3]).intValue();

			// Padding keeps the substring call valid when the date and time strings are shorter
			// than six characters.
			String timec = "000000" + CommonUtil.getDateString() + CommonUtil.getTimeString();
			timec = timec.substring(timec.length() - 6, timec.length());
			
			orderId = timec + int2Hex(Integer.parseInt(schedule), 8);// 计费类型
			orderId += int2Hex(codeOl, 8); // 计费点代码点
			orderId += int2Hex(codeSg, 4);
			orderId += int2Hex(pcode, 2);
			orderId += int2Hex(type, 2);
			
			// Only two digits are kept: 600 gives "06", and 12000 gives "120" and then "20".
			String money = "00" + (Integer.parseInt(paytype) / 100);
			orderId += money.substring(money.length() - 2);
			LogUtil.logMsg(orderId);
			
		} catch (Exception e) {
			CommonUtil.reportErrorCode(16);
			orderId = "0000000000000000";
		}

		return orderId;
	}
	
	/**
	 * When true, confirming the login warning dialog posts MSG_LOGIN.
	 */
	boolean isAutoLogin = true;

	public final int MSG_PAY = 0;
	public final int MSG_LOGIN = 1;
	
	/** 向主线程发消息 */
	public Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_PAY:
				pay();
				break;
			case MSG_LOGIN:
				doSdkLogin(context, false);
				break;
			}
		}
	};
	
	/**
	 * 检查登录信息
	 * 
	 * @return 登录有效返回true, 否则false
	 */
	public boolean checkLoginInfo(QihooUserInfo mQihooUserInfo) {
		// Offline mode always passes. Otherwise a null or invalid user fails the check and shows
		// the warning dialog as a side effect.
		boolean checkResult = true;
		if (!mIsInOffline) {
			if(mQihooUserInfo == null || !mQihooUserInfo.isValid()) {
				checkResult = false;
				wDialog();
			}
		}
		return checkResult;
	}
	
	// 警示
	public void wDialog() {
		// Builds on context, so it must run on the UI thread. On confirm, the login is posted
		// through mHander rather than run inside the click handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(
					"需要登录才能执行此操作!"
					+ "请退出重新使用360账户登录,或者不勾选[更多支付]!")
			.setTitle("提示").setPositiveButton("确认",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(isAutoLogin) {
						mHander.sendEmptyMessage(MSG_LOGIN);
					}
				}
			});
		builder.create().show();
	}
	
	/**
	 * 【登录】如果不想自己构造意图,使用这个接口
	 */
	public void doSdkLogin(Activity activity, boolean mIsOffLine) {
		// The offline flag picks mLoginCallbackSupportOffline, which hands online results on to
		// mLoginCallback. The intent is built from the activity argument but executed on context.
		try {
			// 使用登录接口登陆
			loginWinInfo.mIsOffLine = mIsOffLine;
			Intent intent = loginWinInfo.getLoginIntent(activity);
			IDispatcherCallback cb = mLoginCallback;
			if(mIsOffLine)
				cb = mLoginCallbackSupportOffline;
			
			Matrix.execute(context, intent, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	QiHuUserInfo mQiHuUserInfo;
	
	/** 【登录】支持游戏的第三方登陆结果回调  */
	public void doSdkLogin(Activity activity, boolean verticalLogin, QiHuUserInfo qiHuUserInfo) {
		// The listener stays stored for later logins. It receives the raw login data and the fail,
		// cancel and success notices from user-info loading.
		mQiHuUserInfo = qiHuUserInfo;
		doSdkLogin(activity, verticalLogin);
	}
	
	/** 【登出】 */
	public void doSdkLogout(final QihooUserInfo mQihooUserInfo) {
		// Runs only when checkLoginInfo passes, so a missing login shows the warning instead. The
		// SDK's reply is ignored, and the local token and user info are not cleared here.
		if (checkLoginInfo(mQihooUserInfo)) {
			Intent intent = getLogoutIntent();
			Matrix.execute(context, intent, new IDispatcherCallback() {
				public void onFinished(String data) {
				}
			});
		}
	}

	public Intent getLogoutIntent() {
		Intent intent = new Intent();
		intent.putExtra("function_code", 265);
		return intent;
	}
	
	/**
	 * 【切换帐户】
	 */
	public void doSdkSwitchAccount(Activity activity, boolean verticalLogin) {
		// Both switch callbacks fetch user info when a token is found. Unlike mLoginCallback, they
		// do not reset mIsInOffline or mQihooUserInfo and do not notify mQiHuUserInfo.
		Intent intent = loginWinInfo.getSwitchAccountIntent(activity);
		
		IDispatcherCallback cb = mAccountSwitchCallback;
		if (verticalLogin) {
			cb = mAccountSwitchSupportOfflineCB;	
		}
		Matrix.invokeActivity(context, intent, cb);
	}
	
	/**
	 * The Activity used for dialogs, toasts and SDK calls: first set by the constructor, then
	 * replaced by each setParam.
	 */
	public Activity context;

	/** 
	 * 切换账户回调	</br>
	 * <b>支持单机时使用</b> 
	 */
	private IDispatcherCallback mAccountSwitchSupportOfflineCB = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// A cancelled switch returns quietly. Otherwise a non-empty token starts getUserInfo,
			// and a missing token only shows a toast.
			if(isCancelLogin(data)) return;
			LogUtil.log(TAG, "mAccountSwitchSupportOfflineCB, data is " + data);
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(mAccessToken)) {
				getUserInfo();
			} else {
				Toast.makeText(context, "从获取登录信息失败!", 
						Toast.LENGTH_LONG).show();
				LogUtil.log(TAG, "get access_token failed!");
			}
		}
	};
	
	/** 
	 * 切换账户回调	</br>
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if(isCancelLogin(data)) return;
			
			LogUtil.log(TAG, "mAccountSwitchCallback, data is " + data);
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if (!TextUtils.isEmpty(mAccessToken)) {
				getUserInfo();
			} else {
				Toast.makeText(context, "从获取登录信息失败", Toast.LENGTH_LONG).show();
				LogUtil.log(TAG, "get access_token failed!");
			}
		}
	};

	/**
	 *  登陆回调</br>
	 * 支持单机时使用
	 */
	IDispatcherCallback mLoginCallbackSupportOffline = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if(isCancelLogin(data)) return;
			
			try {
				// A result without a "data" object throws; the error is logged and the login state
				// is left as it was.
				JSONObject json = new JSONObject(data);
				JSONObject dataJson = json.getJSONObject("data");
				String mode = dataJson.optString("mode", "");
				// In offline mode mLoginCallback is not called, so no user info is fetched, and
				// mIsInOffline lets payments pass checkLoginInfo.
				if (!TextUtils.isEmpty(mode) && mode.equals("offline")) {
					loginWinInfo.mIsOffLine = true;
					mIsInOffline = true;
				} else {
					loginWinInfo.mIsOffLine = false;
					mLoginCallback.onFinished(data); 
				}
			} catch (Exception e) {
				Log.e(TAG, "mLoginCallbackSupportOffline exception", e);
			}
		}
	};

	/** 
	 * 登陆回调
	 * <br/>不支持单机时使用
	 */
	IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		public void onFinished(final String data) {
			// The raw data reaches the listener before the cancel check, so it also sees cancelled
			// logins.
			if (mQiHuUserInfo != null) {
				mQiHuUserInfo.onFinished(data);
			}

			if (isCancelLogin(data)) {
				return;
			}
			
			// The old user is dropped before the new one is fetched, so payments fail
			// checkLoginInfo until getUserInfo succeeds.
			mIsInOffline = false;
			mQihooUserInfo = null;
			LogUtil.log(TAG, "mLoginCallback, data is " + data);
			mAccessToken = parseAccessTokenFromLoginResult(data);
			if(!TextUtils.isEmpty(mAccessToken)) {
				getUserInfo();
			} else {
				if (mQiHuUserInfo != null) {
					mQiHuUserInfo.loadUserInfofail();
				}
				Toast.makeText(context, "从获取登录信息失败", Toast.LENGTH_LONG).show();
				LogUtil.log(TAG, "get access_token failed!");
			}
		}
	};

	/**
	 * 从结果中解析出AccessToken 成功 返回token,否则返回空
	 */
	final String parseAccessTokenFromLoginResult(final String data) {
		// Returns null when the JSON, its "data" object or access_token is missing; callers use
		// TextUtils.isEmpty, so null and "" count alike.
		String accessToken = null;
		try {
			JSONObject json = new JSONObject(data);
			JSONObject dataJson = json.getJSONObject("data");
			accessToken = dataJson.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}
	
	/**
	 * 通过JSON数据,判断用户是否取消登录
	 * 
	 * @param data JSON数据对象
	 * @return 取消则返回true, 否则false 
	 */
	final boolean isCancelLogin(final String data) {
		// optInt defaults to -1, so a result with no errno also counts as a cancel. Data that is
		// not valid JSON gives false, and the token parse that follows then yields null.
		try {
			JSONObject json = new JSONObject(data);
			int errno = json.optInt("errno", -1);
			switch (errno) {
			case -1: // 取消登录
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	private QihooUserInfoTask mUserInfoTask;

	/** 	获取用户信息	*/
	final void getUserInfo() {
		// Both validity flags are reset because a fresh token is about to be used. Cancelling the
		// progress dialog aborts the request and tells the listener.
		isAccessTokenValid = true;
		isQTValid = true;
		final QihooUserInfoTask task = QihooUserInfoTask.newInstance();
		final ProgressDialog progressDialog = ProgressUtil.show(context, "获取用户信息", 
				"正在请求应用服务器,请稍候……",
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// 取消的话就尽早中止调用的请求
						if (task != null) {
							task.doCancel();
						}
						if (mQiHuUserInfo != null) {
							mQiHuUserInfo.loadUserInfoCancel();
						}
					}
				});
		
		// The request uses the current access token and the SDK's app key. A null or invalid reply
		// notifies the listener of failure and shows a toast.
		task.doRequest(context, mAccessToken, Matrix
				.getAppKey(context), new QihooUserInfoListener() {
			public void onGotUserInfo(QihooUserInfo userInfo) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				if (userInfo != null && userInfo.isValid()) {
					// 成功获取到用户信息
					QIHOOEntry.this.onGotUserInfo(progressDialog, userInfo);
				} else {
					// userInfo 为null 说明应用服务器拉取用户信息失败
					if (mQiHuUserInfo != null) {
						mQiHuUserInfo.loadUserInfofail();
					}
					Toast.makeText(context, "从应用服务器获取用户信息失败", 
							Toast.LENGTH_LONG).show();
					LogUtil.log(TAG, "onGotUserInfo Failed to get user info from the application server");
				}
			}
		});
	}
	
	/**
	 * Overwrites qihoouserid, appuserid and appusername with the logged-in user even when content
	 * supplied them, whereas parseStr fills them only when empty.
	 */
	private void setUb() {
		if (orderBean != null) {
			if(mQihooUserInfo != null) {
				orderBean.qihoouserid = mQihooUserInfo.id;
			}
			if (mQihooUserInfo != null) {
				orderBean.appusername = mQihooUserInfo.name;
			}
			if (mQihooUserInfo != null) {
				orderBean.appuserid = mQihooUserInfo.id;
			}
		}
	}

	/** 整理字符串至 orderBean */
	public void parseStr() {
		// Each value lies between key=" and "&, so every pair, the last one included, must end
		// with "&: orderid="A1"&price="600"& gives orderid A1 and price 600. An existing bean is
		// reused, and every field is reassigned on each call. Empty fields fall back to the app
		// label, the logged-in user, paytype, and an id from getOrderId. Any exception sets
		// orderBean to null, which pay reports as PARAM_ERROR.
		if (content != null) {
			try {
				if(orderBean == null) {
					orderBean = new QIHOOBean();
				}
				orderBean.orderid = CommonUtil.subStringBetween(content, "orderid=\"", "\"&");
				orderBean.price = CommonUtil.subStringBetween(content, "price=\"", "\"&");
				orderBean.productname = CommonUtil.subStringBetween(content, "productname=\"", "\"&");
				orderBean.productid = CommonUtil.subStringBetween(content, "productid=\"", "\"&");
				orderBean.notifyuri = CommonUtil.subStringBetween(content, "notifyuri=\"", "\"&");
				orderBean.exchangerate = CommonUtil.subStringBetween(content, "exchangerate=\"", "\"&");
				orderBean.appname = CommonUtil.subStringBetween(content, "appname=\"", "\"&");
				orderBean.appusername = CommonUtil.subStringBetween(content, "appusername=\"", "\"&");
				orderBean.appuserid = CommonUtil.subStringBetween(content, "appuserid=\"", "\"&");
				orderBean.appext1 = CommonUtil.subStringBetween(content, "appext1=\"", "\"&");
				orderBean.appext2 = CommonUtil.subStringBetween(content, "appext2=\"", "\"&");

				// The token and user id reflect login state at parse time; a later login updates
				// the user fields through setUb, but not accesstoken.
				orderBean.accesstoken = mAccessToken;
				if (mQihooUserInfo != null)
					orderBean.qihoouserid = mQihooUserInfo.id;
				orderBean.appkey = QiHooUtil.getKeyValue(context, "QHOPENSDK_APPKEY");
				orderBean.privatekey = QiHooUtil.getKeyValue(context, "QHOPENSDK_PRIVATEKEY");

				if (CommonUtil.isEmpty(orderBean.appname)) {
					PackageManager pm = context.getPackageManager();
					String appName = context.getApplicationInfo().loadLabel(pm).toString();
					orderBean.appname = appName;
				}
				if (CommonUtil.isEmpty(orderBean.appusername)) {
					if (mQihooUserInfo != null)
						orderBean.appusername = mQihooUserInfo.name;
				}
				if (CommonUtil.isEmpty(orderBean.appuserid)) {
					if (mQihooUserInfo != null)
						orderBean.appuserid = mQihooUserInfo.id;
				}
				if (CommonUtil.isEmpty(orderBean.price))
					orderBean.price = paytype;
				if (orderBean.orderid == null || orderBean.orderid.equals(""))
					orderBean.orderid = getOrderId(context, schedule, paypoint, paytype);
				
			} catch (Exception e) {
				LogUtil.logException(TAG, e);
				orderBean = null;
			}
		}
	}

	/**
	 * Private, so the only instance comes from getInstance, and the config is loaded once.
	 */
	private QIHOOEntry(Activity context) {
		this.context = context;
		loadCfgRes(context);
	}

	/** 登陆成功后 可以得到 用户信息. */
	public void onGotUserInfo(ProgressDialog progressDialog, QihooUserInfo userInfo) {
		// A valid user is stored and stamped into the pending order, and an invalid one clears the
		// stored user. The listener is then told of success or failure.
		ProgressUtil.dismiss(progressDialog);
		if(userInfo != null && userInfo.isValid()) {
			mQihooUserInfo = userInfo;
			// 待支付的订单带上此用户
			setUb();
		} else {
			LogUtil.log(TAG, "Not from get UserInfo 001");
			mQihooUserInfo = null;
		}
		if (mQihooUserInfo == null) {
			LogUtil.log(TAG, "Not from getUserInfo 002");
			if (mQiHuUserInfo != null) {
				mQiHuUserInfo.loadUserInfofail();
			}
		} else {
			if (mQiHuUserInfo != null) {
				mQiHuUserInfo.loadUserInfoSuf(mQihooUserInfo);
			}
			if (!userInfo.isValid()) {
				LogUtil.log(TAG, "Not from get UserInfo 003");
			}
		}
	}

	/** 支付回调 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// Empty data is ignored, so no cb runs and the caller's handler gets no message. A
			// missing error_code reads as 0. Code -2 reports nothing and only resets both flags.
			// The two codes that clear a flag are reported as failures, and doSdkPay then refuses
			// to pay until getUserInfo sets the flags again.
			if (!TextUtils.isEmpty(data)) {
				
				int type = 0;
				boolean handled = false;
				
				try {
					JSONObject json = new JSONObject(data);
					int errCode = json.optInt("error_code");
					String errMsg = json.optString("error_msg");

					switch (errCode) {
					case 0: // 支付成功
						handled = true;
						type = 1;
						cb(type, THD_MODULE, errCode + "|||" + errMsg);
						break;

					case 1: 
						handled = true;
						type = 0;
						// 支付失败
						cb(type, THD_MODULE, errCode + "|||" + errMsg);
						break;

					case -1: // 按取消上报
						handled = true;
						type = 2;
						cb(type, THD_MODULE, errCode + "|||" + errMsg);
						break;

					case -2: // 正在支付
						handled = true;
						isAccessTokenValid = true;
						isQTValid = true;
						LogUtil.log(TAG, "pay is runing");
						break;
						
					case 4009911:
						isQTValid = false;
						// QT非法值 重新登陆
						handled = true;
						type = 0;
						cb(type, THD_MODULE
								, errCode + "|||" + errMsg);
						break;
					case 4010201:
						isAccessTokenValid = false;
						// access_token 失效
						handled = true;
						type = 0;
						cb(type, THD_MODULE,
								errCode + "|||" + errMsg);

						break;
					default:
						type = 0;
						// 其他返回码按失败上报
						cb(type, THD_MODULE, errCode + "|||" + errMsg);
						handled = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// handled stays false only when the data failed to parse as JSON; that case is
				// reported as a failure with code 10000 and the raw data.
				if (!handled) {
					/*
					 * 其他未知情况
					 */
					Toast.makeText(context, "严重错误！！接口返回数据格式错误！！", Toast.LENGTH_LONG).show();
					cb(0, THD_MODULE, "10000" + "|||" + data);
				}
			}
		}
	};
	
	/** 真实的支付操作 */
	protected void doSdkPay() {
		// 支付时的异常情况处理
		if (!checkLoginInfo(mQihooUserInfo)) {
			// Checks run in order: login, then token, then QT. The two token failures put the
			// price in the code slot, so price "600" gives rsltCode "600" and rsltDesc
			// "AccessToken is null".
			cb(0, THD_MODULE, "login is error");
		} else if (!isAccessTokenValid) {
			Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
			cb(0, THD_MODULE, orderBean.price + "|||"
					+ "AccessToken is null");
		} else if (!isQTValid) {
			Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
			cb(0, THD_MODULE, orderBean.price + "|||"
					+ "QT is null");
		} else {
			Intent intent = getPayIntent(context, orderBean);
			intent.putExtra("function_code", 1025);
			Matrix.invokeActivity(context, intent, mPayCallback);
		}
	}
	
	/**
	 * 支付Intent意图
	 * @param activity
	 * @param objData
	 */
	public Intent getPayIntent(Activity activity, QIHOOBean objData) {
		// amount is the order price, which parseStr takes from content or from paytype.
		// Orientation follows the activity's current screen orientation.
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", QiHooUtil.isScreenLandacape(activity));
		bundle.putString("qihoo_user_id", objData.qihoouserid);
		bundle.putString("amount", objData.price);
		bundle.putString("product_name", objData.productname);
		bundle.putString("product_id", objData.productid);
		bundle.putString("notify_uri", objData.notifyuri);
		bundle.putString("app_name", objData.appname);
		bundle.putString("app_user_name", objData.appusername);
		bundle.putString("app_user_id", objData.appuserid);
		bundle.putString("app_ext_1", objData.appext1);
		bundle.putString("app_ext_2", objData.appext2);
		bundle.putString("app_order_id", objData.orderid);
		bundle.putInt("function_code", 1025);
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/** 退出游戏回调 */
	static GameBackCall mgameBackCall;

	/**
	 * The callback is kept in a static field for mQuitCallback. Any "which" other than 0 calls
	 * exitGame, and that includes a missing value, which reads as -1. Data that is not valid JSON
	 * is only printed.
	 */
	public static void doSdkQuit(final Activity activity, GameBackCall quitGBcall) {
		mgameBackCall = quitGBcall;
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", QiHooUtil.isScreenLandacape(activity));
		bundle.putInt("function_code", 2050);
		bundle.putString("ui_background_pictrue", "");
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(activity, intent, mQuitCallback);
	}
	
	private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		public void onFinished(String data) {
			try {
				JSONObject json = new JSONObject(data);
				int 	which = json.optInt("which", -1);
				json.optString("label");
				switch(which) {
				case 0: break;
				default:
					if(mgameBackCall != null) {
						mgameBackCall.exitGame();
					}
					break;
				};
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
	};
}
