// Stand-in for the billing SDK's HMAC helper: real HMACs through javax.crypto, as lowercase hex.
package vn.zg.py.zmpsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACUtil {
    /** The algorithms an order's MAC may use, picked by index. */
    public static final List<String> HMACS = Collections.unmodifiableList(
            Arrays.asList("HmacMD5", "HmacSHA1", "HmacSHA256"));

    /** HMAC of data (UTF-8) with key (UTF-8) under algorithm, as lowercase hex. */
    public static String HMacHexStringEncode(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
