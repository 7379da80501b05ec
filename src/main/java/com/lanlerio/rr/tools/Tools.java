/*
 * Computes MD5 digests of a stream or a string and turns them, through toHex, into 32 lowercase
 * hex characters.
 */
package com.lanlerio.rr.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具，结果为小写十六进制
 */
public class Tools {

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static String makeMD5(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at the end of the stream, and only the len bytes actually read are fed
        // to the digest.
        while ((len = in.read(buffer)) != -1) {
            md.update(buffer, 0, len);
        }
        return toHex(md.digest());
    }

    /**
     * MD5 of the string's UTF-8 bytes.
     */
    public static String makeMD5String(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return toHex(md.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0–255, so -1 prints as ff and not as a negative
            // number. %02x keeps the leading zero, so 0x0a gives 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
