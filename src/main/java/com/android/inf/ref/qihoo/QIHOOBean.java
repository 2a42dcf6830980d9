/*
 * Mutable holder for account and order fields, each defaulting to an empty string except paytypes.
 * toString renders them into one line for logging.
 */
package com.android.inf.ref.qihoo;

public class QIHOOBean {
	public String accesstoken = ""; // 用户的access_token
	public String qihoouserid = ""; // 用户的360Id
	public String appkey = "";
	public String privatekey = ""; // 私钥。
	public String price = ""; // 商品的价格。
	public String exchangerate = ""; // 兑换比例。
	public String productname = ""; // 商品名称。
	public String productid = ""; // 商品ID。
	public String notifyuri = ""; // 通知URI。
	public String appname = ""; // 应用的名称。
	public String appusername = ""; // 应用中用户的名称。
	public String appuserid = ""; // 应用中用户的ID。
	public String appext1 = ""; // 扩展参数1。
	public String appext2 = ""; // 扩展参数2。
	public String orderid = ""; // 订单号。
	/**
	 * The only field without a default; it stays null until assigned, and toString then skips it.
	 */
	public String[] paytypes; // 支付类型。

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String split = ", ";
		String split_end = " ]";

		sb.append("");
		sb.append("accessToken" + "" + "=");
		sb.append(accesstoken);
		sb.append("" + "" + "=");
		sb.append(qihoouserid);
		sb.append(split + "appKey=");
		sb.append(appkey);
		sb.append(split + "privateKey=");
		sb.append(privatekey);
		sb.append(split + "price=");
		sb.append(price);
		sb.append(split + "exchangeRate=");
		sb.append(exchangerate);
		sb.append(split + "productName=");
		sb.append(productname);
		sb.append(split + "productId=");
		sb.append(productid);
		sb.append(split + "notifyUri=");
		sb.append(notifyuri);
		sb.append(split + "appName=");
		sb.append(appname);
		sb.append(split + "appUserName=");
		sb.append(appusername);
		sb.append(split + "appUserId=");
		sb.append(appuserid);
		sb.append("" + "=");
		sb.append(appext1);
		sb.append("" + "=");
		sb.append(appext2);
		sb.append(split + "orderid=");
		sb.append(orderid);
		// Each pay type is appended with its index, e.g. two entries a and b give " payType<0>=a
		// payType<1>=b".
		if (paytypes != null) {
			for (int i = 0; i < paytypes.length; i++) {
				sb.append(" payType<" + i + ">=");
				sb.append(paytypes[i]);
			}
		}
		sb.append(split_end);
		return sb.toString();
	}
}
