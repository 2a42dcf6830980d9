/*
 * Holds the order id and pay code parsed from payParams. toString renders them as
 * UnipayBean[orderid=…,customcode=…] for logging, with unset fields shown as null.
 */
package com.android.inf.unipay;

public class UnipayOrderBean {

	public String orderId;
	public String customCode;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UnipayBean");
		builder.append("[");
		builder.append("orderid");
		builder.append("=");
		builder.append(orderId);
		builder.append(",");
		builder.append("customcode");
		builder.append("=");
		builder.append(customCode);
		builder.append("]");
		return builder.toString();
	}
}
