/*
 * Computes MD5 digests and renders them as 32 uppercase hex characters, for a string, a byte array
 * or a file's contents. The string and array versions return an empty string for empty input and
 * null if hashing fails. The file version reads the file in 1 KB chunks and returns null on any
 * read or digest error.
 */
package com.dorrinex.bi;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
    private MD5Util() {
    }

    public final static String MD5(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] bytes = mdTemp.digest();
            int len = bytes.length;
            char chars[] = new char[len * 2];
            int k = 0;
            for (int i = 0; i < len; i++) {
                byte b = bytes[i];
                // The byte is sign-extended to int, and >>> binds tighter than &, so the mask
                // keeps only the high nibble. For byte 0xA5 (-91) the int is 0xFFFFFFA5, shifted
                // it is 0x0FFFFFFA, and masked it is 0xA, giving 'A'; the low nibble then gives
                // '5'.
                chars[k++] = hexDigits[b >>> 4 & 0xf];
                chars[k++] = hexDigits[b & 0xf];
            }
            return new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final static String getMessageDigest(byte[] buffer) {
        if (buffer == null || buffer.length == 0) {
            return "";
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static String MD5File(File file) {
        byte[] buffer = new byte[1024];
        try (InputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while (true) {
                int len = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop and returns the digest. An
                // empty file gives the MD5 of no bytes, not an empty string.
                if (len > 0) {
                    digest.update(buffer, 0, len);
                } else {
                    return toHexString(digest.digest());
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHexString(byte[] bytes) {
        char hex[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (byte aByte : bytes) {
            // Masking before shifting yields the same high nibble as the shift-then-mask form in
            // the other methods.
            int bit = (aByte & 0xf0) >>> 4;
            hexString.append(hex[bit]);
            bit = aByte & 0x0f;
            hexString.append(hex[bit]);
        }
        return hexString.toString();
    }
}
