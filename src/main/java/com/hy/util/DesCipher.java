/*
 * Encrypts strings with the JCE "DES" transformation under one fixed key and writes the ciphertext
 * as uppercase hex, then reverses that. Both methods catch every exception and return their input
 * unchanged, so a null input comes back as null.
 */
package com.hy.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
    private static String algorithm = "DES";
    private static String key = "CHANGEME";
    private static SecretKey secretKey = new SecretKeySpec(key.getBytes(), algorithm);

    /**
     * 加密（先根据key进行加密，然后在将二进制转译换成十六进制） <BR>
     * 如：加密后的字节码为：11001110（二进制） <BR>
     * 先将其转换成十六进制：CE（十六进制） <BR>
     * 失败时返回原字符串
     */
    public static String encrypt(String value) {
        String str = value;

        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // String bytes use the platform default charset, as does the String built in decrypt,
            // so both ends must share it.
            byte[] cipherByte = cipher.doFinal(value.getBytes());
            String cipherText = "";
            for (int i = 0; i < cipherByte.length; i++) {
                String temp = Integer.toHexString(0XFF & cipherByte[i]);
                // Pads single hex digits, so byte 0x0E becomes "0E" and each byte always gives
                // exactly two characters.
                if (temp.length() == 1) {
                    cipherText = cipherText + "0" + temp;
                } else {
                    cipherText = cipherText + temp;
                }
            }
            str = cipherText.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 解密（先将十六进制转译成二进制，然后在根据key进行解密）<BR>
     * 失败时返回原字符串
     */
    public static String decrypt(String value) {
        String str = value;

        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] cipherByte = new byte[value.length() >>> 1];
            // Reads two hex digits per byte; with an odd length the last character is never
            // parsed, and a non-hex pair throws, so the input is returned as is.
            for (int i = 0, j = value.length() - 2; i <= j; i += 2) {
                cipherByte[i >>> 1] = (byte) (Integer.parseInt(
                        value.substring(i, i + 2).trim(), 16) & 0XFF);
            }
            cipherByte = cipher.doFinal(cipherByte);
            str = new String(cipherByte);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
}
