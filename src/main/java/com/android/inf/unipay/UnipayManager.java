/*
 * Singleton that runs one carrier-billing payment through the Unicom SDK and reports its outcome.
 * The constructor reads pay-code tables from GlobalConfig.cfgContent, and setup then stores one
 * payment's parameters and parses the order id and pay code from payParams. setup must run before
 * pay2, because pay2 needs handler, activity and orderInfo from it. pay2 starts the SDK payment,
 * and PayResultHandler feeds the SDK result back into notifyResult and reportResult. These record
 * the outcome, send it through CommonUtil, and either post message 703 to the handler directly or
 * after an order-confirmation round through PayResultReporter.
 */
package com.android.inf.unipay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gmogame.core.CommonUtil;
import com.gmogame.core.GlobalConfig;
import com.gmogame.core.LogUtil;
import com.gmogame.core.ModuleRegistry;
import com.gmogame.core.PayResultReporter;
import com.gmogame.core.PhoneInfo;
import com.gmogame.core.RecordDatabase;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

public class UnipayManager {

	private final static String logTag = UnipayManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context.
	 */
	private static UnipayManager instance = null;
	public Handler handler;
	public Activity activity;
	public String payParams;
	private String appId;
	private String channelParams;
	public String feeValue;
	public String extraData;
	/**
	 * Chooses the SDK call in pay2 and whether buildOrderParam adds an order id.
	 */
	public String payMode;
	/**
	 * Filled from uniprc entries as key-value pairs; resolveCustomCode looks up feeValue here when
	 * codeMap has no entry.
	 */
	private Map<String, String> priceMap = new HashMap<String, String>();
	/**
	 * Filled from unifrom entries: each comma-separated code before '-' maps to the text after it,
	 * and resolveCustomCode looks up etn here.
	 */
	private Map<String, String> codeMap = new HashMap<String, String>();
	UnipayOrderBean orderInfo;
	/**
	 * Set before initPayContext is called, so the context is set up at most once per manager even
	 * if that call fails.
	 */
	public boolean payContextReady = false;

	Utils.UnipayPayResultListener payResultListener = new PayResultHandler(
			this);

	private UnipayManager(Context context) {
		loadConfig(context);
	}

	public static UnipayManager getInstance(Context context) {
		if (instance == null) {
			instance = new UnipayManager(context);
		}
		return instance;
	}

	/**
	 * Keeps the last pad hex digits, zero-padded on the left, e.g. padHex(255, 4) gives "00ff".
	 * Any pad from 0 to 8 works, and a negative int gives eight hex digits, so the low digits are
	 * kept.
	 */
	public static String padHex(int integer, int pad) {
		String str = "00000000" + Integer.toHexString(integer);
		return str.substring(str.length() - pad, str.length());
	}

	/**
	 * channelPara fields, split on ';', are payModeOrder, activeOrder, etn and mno, and missing
	 * fields count as 0. The id is 6 time characters plus 8+8+4+2+2 hex digits plus 2 money
	 * digits, 32 in all. Any bad number, or a null argument, returns null and reports error code
	 * 16.
	 */
	public static String buildOrderId(Context context, String data1, String channelPara, String extraData) {
		String orderId = null;
		try {
			String[] data3Array = channelPara.split(";");
			int payModeOrder = 0;
			if (data3Array.length > 0) {
				payModeOrder = Integer.valueOf(data3Array[0]);
			}
			int activeOrder = 0;
			if (data3Array.length > 1) {
				activeOrder = Integer.valueOf(data3Array[1]);
			}
			int etn = 0;
			if (data3Array.length > 2) {
				etn = Integer.valueOf(data3Array[2]);
			}
			int mno = 0;
			if (data3Array.length > 3) {
				mno = Integer.valueOf(data3Array[3]);
			}

			// The last six characters of the date and time strings, with leading zeros if they are
			// shorter.
			String time = "000000" + CommonUtil.getDateString() + CommonUtil.getTimeString();
			orderId = time.substring(time.length() - 6, time.length());
			orderId += padHex(Integer.parseInt(data1), 8);
			orderId += padHex(payModeOrder, 8);
			orderId += padHex(activeOrder, 4);
			orderId += padHex(etn, 2);
			orderId += padHex(mno, 2);
			// extraData is the fee in fen; its last two yuan digits close the id
			String money = "00" + (Integer.parseInt(extraData) / 100);
			// e.g. extraData "600" gives 6, then "006", then "06"; "12500" gives 125, then
			// "00125", then "25".
			orderId += money.substring(money.length() - 2);
			LogUtil.logMsg(orderId);

		} catch (Exception e) {
			orderId = null;
			CommonUtil.reportErrorCode(16);
		}

		return orderId;
	}

	/**
	 * Without "|||", the whole eventId becomes the order id and the custom code is empty; a null
	 * eventId gives a null order id.
	 */
	final void notifyResult(int resultId, String mn, String eventId) {
		String orderId = "";
		String customcode = "";
		try {
			if (eventId != null && eventId.indexOf("|||") >= 0) {
				String[] arTmp = eventId.split("");
				if (arTmp.length > 2) {
					orderId = arTmp[1];
					customcode = arTmp[2];
				} else {
					orderId = arTmp[0];
					customcode = arTmp[1];
				}
			} else {
				orderId = eventId;
				customcode = "";
			}
		} catch (Exception e) {
			// keep whatever was parsed before the failure
		}

		reportResult(resultId, mn, eventId, orderId, customcode);

	}

	/**
	 * A cancel marks neither success nor failure in RecordDatabase; only ids 1 and other non-2
	 * values are counted.
	 */
	private void reportResult(int resultId, String mn, String eventId,
			String orderId, String customcode) {
		Map paramsStringMap = new HashMap();
		LogUtil.log(logTag, resultId + ";" + mn + ";" + eventId);

		//计费结果;1-成功;2-取消;其他-失败
		String result = "fail";
		if (resultId == 1) {
			result = "success";
			RecordDatabase.getInstance(activity).markSuccess(1);
		} else if (resultId == 2) {
			result = "cancel";
		} else {
			RecordDatabase.getInstance(activity).markFail(1);
		}
		paramsStringMap.put("result", result);
		paramsStringMap.put("real_fee_value", feeValue);
		paramsStringMap.put("real_fee_type", "");

		// sdk版本信息
		String ver = "" + CommonUtil.subStringBetween(ModuleRegistry.getModules(), "", "_");
		paramsStringMap.put("sdkver", ver);

		// 更新支付通道信息
		paramsStringMap.put("", orderId);
		paramsStringMap.put("", customcode);
		// When orderInfo is null, string concatenation writes the text "null" after the separator.
		String reportData = eventId + "|||" + (orderInfo != null ? orderInfo.orderId : null);
		CommonUtil.sendPayResult(resultId, appId, channelParams, feeValue, mn, reportData,
				extraData, "");

		// 确认计费结果
		String queryFlagValue = CommonUtil.subStringBetween(payParams, "queryFlag=\"", "\"&");
		int queryFlag = CommonUtil.toInt(queryFlagValue);
		// 如果成功并且有开启确认计费的配置的情况下，需要确认计费

		if (resultId == 1 && queryFlag != 0) {
			OrderResultCallback callback = new OrderResultCallback(this, paramsStringMap);
			new PayResultReporter(activity, callback,
					payParams, appId, channelParams, feeValue,
					mn, eventId, extraData, "", orderInfo.orderId).start();
		} else {
			handler.sendMessage(Message.obtain(handler, 703, paramsStringMap));
		}
	}

	public static void initGmoSdk(Application ctx) {
		ModuleRegistry.register("");
	}

	/**
	 * Static SDK initialisation with a listener that ignores the result; exceptions are printed,
	 * not rethrown.
	 */
	public static void initSdk(Application ctx) {
		try {
			Utils.getInstances().initSDK(ctx, new NoopSdkInitListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parse the pay config.
	 * 
	 * @param context
	 */
	private void loadConfig(Context context) {
		try {
			String cfgRes = GlobalConfig.cfgContent;
			String fver = CommonUtil.trimValue(CommonUtil.subStringBetween(cfgRes, "fver=[", "]"));
			if (!"".equals(fver) && "".equals(fver)) {
				String uniCode = CommonUtil.subStringBetween(cfgRes, "unifrom=[", "]");
				uniCode = CommonUtil.trimValue(uniCode);
				String[] uniCodeList = uniCode.split(";");
				for (int idx = 0; uniCodeList != null && idx < uniCodeList.length; idx++) {
					String[] temp = uniCodeList[idx].split("-");
					if (temp == null || temp.length != 2) {
						continue;
					}
					String codeValue = temp[0];
					String price = temp[1];
					String[] codeList = codeValue.split(",");
					for (int num = 0; codeList != null && num < codeList.length; num++) {
						codeMap.put(codeList[num], price);
					}
				}
				String uniPrc = CommonUtil.subStringBetween(cfgRes, "uniprc=[", "]");
				uniPrc = CommonUtil.trimValue(uniPrc);
				String[] uniPrcList = uniPrc.split(";");
				for (int idx = 0; uniPrcList != null && idx < uniPrcList.length; idx++) {
					String[] priceMapArray = uniPrcList[idx].split("-");
					if (priceMapArray == null || priceMapArray.length != 2) {
						continue;
					}
					priceMap.put(priceMapArray[0], priceMapArray[1]);
				}
				payMode = CommonUtil.subStringBetween(cfgRes, "", "]");
			} else {
				CommonUtil.reportError("CFGRESVER_ERR", fver);
			}

		} catch (Exception e) {
			LogUtil.printException(e);
		}
	}

	/**
	 * Overwrites every per-payment field, so it must be called again for each payment; it returns
	 * this for chaining.
	 */
	public UnipayManager setup(Handler handler, Activity activity,
			String payParams, String appId, String channelParams,
			String feeValue, String extraData) {
		this.handler = handler;
		this.activity = activity;
		this.payParams = payParams;
		this.appId = appId;
		this.channelParams = channelParams;
		this.feeValue = feeValue;
		this.extraData = extraData;
		parseOrderInfo();
		return this;
	}

	/**
	 * The customcode from payParams is cut to its last three characters, e.g. "AB12345" becomes
	 * "345". A missing or shorter code falls back to resolveCustomCode, which may return null.
	 * When payParams is null, orderInfo keeps its previous value, and an exception sets it to
	 * null, which pay2 reports as PARAM_ERROR.
	 */
	public void parseOrderInfo() {
		try {
			if (this.payParams != null) {
				this.orderInfo = new UnipayOrderBean();

				orderInfo.customCode = CommonUtil.subStringBetween(this.payParams,"customcode=\"", "\"&");
				if (orderInfo.customCode != null && !"".equals(orderInfo.customCode) && orderInfo.customCode.length() >= 3) {
					orderInfo.customCode = orderInfo.customCode.substring(orderInfo.customCode.length() - 3);
				} else {
					orderInfo.customCode = resolveCustomCode();
				}

				orderInfo.orderId = CommonUtil.subStringBetween(this.payParams, "orderid=\"", "\"&");
			}
		} catch (Exception e) {
			LogUtil.logException(logTag, e);
			orderInfo = null;
		}

	}

	public void ensurePayContext(Activity activity) {
		if (!payContextReady) {
			this.payContextReady = true;
			Utils.getInstances().initPayContext(activity,
					new PayContextListener(this));
		}
	}

	/**
	 * etn is the third channel field masked to its low 16 bits, e.g. 65537 becomes 1, or 0 when
	 * there is no third field. The method returns null when neither map matches or parsing throws.
	 */
	public String resolveCustomCode() {
		String result = null;
		try {
			String[] data3Array = channelParams.split(";");
			int etn = 0;
			if (data3Array.length > 2) {
				etn = Integer.valueOf(data3Array[2]);
				etn = etn & 0xFFFF;
			}

			result = codeMap.get(String.valueOf(etn));
			if (result == null || "".equals(result)) {
				result = priceMap.get(this.feeValue);
			}
		} catch (Exception e) {
			LogUtil.printException(e);
		}

		return result;
	}

	/**
	 * An order-id parameter is built only when payMode is "0" or "", and a null payMode returns
	 * null. Even then it is added only if PhoneInfo knows neither the etn pay point nor the fee. A
	 * channel string with fewer than three fields throws inside the try and also returns null.
	 */
	public String buildOrderParam(Context context, String data1,
			String channelPara, String extraData) {

		String orderParam = null;
		if (!"0".equals(payMode) && !"".equals(payMode)) {
			// 此模式不传orderid
		} else {
			String nOrderId = buildOrderId(context, data1, channelPara,
					extraData);

			// 默认不用传orderid
			try {
				String[] data3Array = channelPara.split(";");
				int etn = Integer.valueOf(data3Array[2]);
				etn = etn & 0xFFFF;
				if (!PhoneInfo.getInstance(context).containsPayPoint(String.valueOf(etn))
						&& !PhoneInfo.getInstance(context).containsFee(extraData)) {
					orderParam = String.format("&orderid=\"%s\"&", nOrderId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return orderParam;
	}

	/**
	 * Requires setup first. Failures go through notifyResult with id 0, marked PARAM_ERROR when
	 * orderInfo is null or EXEC_EXCEPTION when anything throws.
	 */
	public void pay2() {
		LogUtil.log(logTag, "pay");
		if (orderInfo == null) {
			notifyResult(0, "", "PARAM_ERROR");
		} else {
			LogUtil.log(logTag, orderInfo.toString());
			try {
				ensurePayContext(activity);
				// A null customCode or one shorter than three characters throws here and ends as
				// EXEC_EXCEPTION.
				String payCode = orderInfo.customCode.substring(
						orderInfo.customCode.length() - 3,
						orderInfo.customCode.length());
				System.out.println("number=" + payCode);
				// payMode "1", "2" or "" makes the same payOnline call with the parsed order id;
				// any other value uses pay, which takes no order id.
				if ("1".equals(payMode) || "".equals(payMode)) {
					Utils.getInstances().payOnline(activity, payCode, "1",
							this.orderInfo.orderId, payResultListener);
				} else if ("2".equals(payMode) || "".equals(payMode)) {
					Utils.getInstances().payOnline(activity, payCode, "1",
							this.orderInfo.orderId, payResultListener);
				} else {
					Utils.getInstances().pay(activity, payCode,
							payResultListener);
				}
			} catch (Exception e) {
				LogUtil.printException(e);
				notifyResult(0, "", "EXEC_EXCEPTION");
			}
		}
	}
}
