/*
 * Produces a hashed username credential. The constructor fixes the current time in whole seconds,
 * and getTokenUsername hashes the username, that time and AppConstants.apiToken into a 32-digit
 * MD5 hex string. Every token from one instance uses the same time value, which getTime exposes.
 */
package com.pelvetor.intesishome.api.NewAPI;

import com.pelvetor.intesishome.AppConstants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

public final class IOTokenTime {

    private final int time;

    public IOTokenTime() {
        // Milliseconds since the epoch divided by 1000 gives seconds, truncated toward zero.
        time = (int) (new Date().getTime() / 1000);
    }

    public String getTokenUsername(String username) {

        /** token = md5(username + time + api_token) **/
        String str = String.format(Locale.US, "%s%d%s", username, time, AppConstants.apiToken);


       return md5(str);

    }

    public int getTime() {
        return time;
    }

    private String md5(String str) {
        String ret = null;

        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a non-ASCII username hashes according
            // to that charset.
            byte[] digest = m.digest(str.getBytes());
            BigInteger biginteger = new BigInteger(1, digest);
            // BigInteger drops leading zero bytes, so a digest starting with 0x0a gives only 31
            // hex digits; the loop pads it back to 32 with leading zeros.
            ret = biginteger.toString(16);
            while (ret.length() < 32) {
                ret = "0" + ret;
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        return ret;
    }
}
