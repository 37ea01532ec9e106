// Stand-in for WeChat pay's sample Util.httpPost, i.e. for the WeChat pay server (unifiedorder): it makes no
// prepay order, so the answer is an empty xml (never null) and the pay ends unpaid. Nothing is sent.
package net.sourceforge.simcpux;

public class Util {
	public static byte[] httpPost(String url, String entity) {
		return "<xml></xml>".getBytes();
	}
}
