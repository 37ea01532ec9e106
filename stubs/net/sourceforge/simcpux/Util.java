// Stand-in for WeChat pay's sample Util.httpPost, i.e. for the WeChat pay server (unifiedorder): it knows no
// merchant, so it answers as that server answers an order of a merchant it does not know, return_code FAIL and no
// prepay order (never null); the pay ends unpaid. Nothing is sent.
package net.sourceforge.simcpux;

public class Util {
	public static byte[] httpPost(String url, String entity) {
		return "<xml><return_code>FAIL</return_code><return_msg>商户号不存在</return_msg></xml>".getBytes();
	}
}
