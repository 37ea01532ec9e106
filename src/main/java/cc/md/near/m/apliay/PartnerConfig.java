/*
 * Holds static merchant settings and string helpers for Alipay and WeChat Pay. getOrderInfo builds
 * the Alipay order string from the merchant fields and the order values. The other helpers give a
 * WeChat request its nonce, timestamp and local IP, its MD5 signature over the sorted parameters
 * and its XML body, and turn an XML reply into a map.
 */
package cc.md.near.m.apliay;

import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import com.garleto.near.app.context.ApiConstant;

/**
 * 支付宝、微信支付的商户设置和签名用的工具
 */
public class PartnerConfig {
	// 商户设置: 这里没有商户号和密钥, 付款在 performPay 的提示处停下
	private static String partner = "";
	private static String seller = "";
	private static String rsaPrivate = "";
	private static String wxApiKey = "";

	public static String PARTNER() {
		return partner;
	}

	public static String SELLER() {
		return seller;
	}

	public static String RSA_PRIVATE() {
		return rsaPrivate;
	}

	/** 支付宝订单信息 */
	public static String getOrderInfo(String orderId, String price, String body, String subject,
			String source) {
		// Each value goes in as given inside double quotes, and the pairs are joined with &.
		// notify_url carries source as a query parameter.
		return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + ApiConstant.HOST + "/ashx/AlipayNotify.ashx?source=" + source
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"&return_url=\"m.alipay.com\"";
	}

	public static String genNonceStr() {
		// MD5 of a random number below 10000, so the nonce is always 32 upper-case hex characters.
		return md5(String.valueOf(new Random().nextInt(10000)));
	}

	public static long genTimeStamp() {
		// Unix time in seconds.
		return System.currentTimeMillis() / 1000;
	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface order. If there is no such
			// address, or any error occurs, the result is 127.0.0.1.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address)
						return a.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "127.0.0.1";
	}

	/** 微信签名: 参数按名排序拼成 k=v&, 加 key=密钥, MD5 大写 */
	public static String genPackageSign(List<NameValuePair> params) {
		// Sorts a copy so the caller's list keeps its order. Names compare by String.compareTo,
		// which orders by character code, so upper case sorts before lower case.
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder sb = new StringBuilder();
		// For example, pairs b=2 and a=1 become "a=1&b=2&" and then get the key appended before
		// hashing.
		for (NameValuePair p : sorted) {
			sb.append(p.getName()).append('=').append(p.getValue()).append('&');
		}
		sb.append("key=").append(wxApiKey);
		return md5(sb.toString());
	}

	public static String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		// Pairs keep their list order and each becomes <name>value</name>; (a,1) gives
		// <xml><a>1</a></xml>.
		for (NameValuePair p : params) {
			sb.append('<').append(p.getName()).append('>').append(p.getValue())
					.append("</").append(p.getName()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	/** 微信返回的 xml 转成 名->值, 解析失败为 null */
	public static Map<String, String> decodeXml(String content) {
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The root element is skipped and nextText reads each child's text. A repeated
				// name keeps its last value. An element with child elements makes nextText throw,
				// which ends in null.
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName()))
					xml.put(parser.getName(), parser.nextText());
				event = parser.next();
			}
			return xml;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Upper-case hex, two digits per byte; the & 0xff keeps negative bytes from sign-extending.
	 */
	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
