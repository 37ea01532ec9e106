/*
 * Splits a raw Alipay result string into its resultStatus and result parts at construction.
 */
package cc.md.near.m.bean;

/**
 * 支付宝结果 resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	/**
	 * For example, "resultStatus={x};result={y};memo={}" gives x and y. The "={" suffix stops
	 * "result" from matching "resultStatus". The last field falls back to the final '}', and a
	 * missing key or null input gives "".
	 */
	private static String value(String raw, String key) {
		int start = raw == null ? -1 : raw.indexOf(key + "={");
		if (start < 0)
			return "";
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0)
			end = raw.lastIndexOf("}");
		return end < start ? "" : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
