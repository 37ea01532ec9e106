/*
 * Signs a string with RSA over SHA-1 using a Base64 PKCS#8 private key and returns the signature
 * as one Base64 line (NO_WRAP adds no line breaks). Any failure, such as an unreadable key,
 * returns null.
 */
package cc.md.near.m.apliay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

/**
 * 支付宝订单签名: RSA-SHA1, PKCS8 私钥
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
