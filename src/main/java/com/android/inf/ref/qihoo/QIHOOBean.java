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
	public String[] paytypes; // 支付类型。

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String split = ", ";
		String split_end = " ]";

		sb.append("");
		final String TAB10 = "  accessToken  ";
		sb.append(TAB10.trim() + "" + "=");
		sb.append(accesstoken);
		final String TAB11 = "";
		sb.append(TAB11.trim() + "" + "=");
		sb.append(qihoouserid);
		final String TAB24 = "appKey       ";
		sb.append(split + TAB24.trim() + "=");
		sb.append(appkey);
		final String TAB2 = "privateKey   ";
		sb.append(split + TAB2.trim() + "=");
		sb.append(privatekey);
		final String TAB6 = "price        ";
		sb.append(split + TAB6.trim() + "=");
		sb.append(price);
		final String TAB25 = "exchangeRate ";
		sb.append(split + TAB25.trim() + "=");
		sb.append(exchangerate);
		final String TAB27 = "productName  ";
		sb.append(split + TAB27.trim() + "=");
		sb.append(productname);
		final String TAB28 = "productId    ";
		sb.append(split + TAB28.trim() + "=");
		sb.append(productid);
		final String TAB30 = "notifyUri    ";
		sb.append(split + TAB30.trim() + "=");
		sb.append(notifyuri);
		final String TAB31 = "appName      ";
		sb.append(split + TAB31.trim() + "=");
		sb.append(appname);
		final String TAB32 = "appUserName  ";
		sb.append(split + TAB32.trim() + "=");
		sb.append(appusername);
		final String TAB34 = "appUserId    ";
		sb.append(split + TAB34.trim() + "=");
		sb.append(appuserid);
		final String TAB36 = "";
		sb.append(TAB36.trim() + "=");
		sb.append(appext1);
		final String TAB38 = "";
		sb.append(TAB38.trim() + "=");
		sb.append(appext2);
		final String TAB39 = "orderid      ";
		sb.append(split + TAB39.trim() + "=");
		sb.append(orderid);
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
