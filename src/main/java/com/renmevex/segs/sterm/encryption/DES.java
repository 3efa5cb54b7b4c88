/*
 * Wraps the JCE DES cipher for byte arrays. Each call builds a fresh key from the first 8 key
 * bytes and runs one DES pass in ECB mode with no padding, so the input length must be a multiple
 * of 8. encrypt catches every failure and returns null, while decrypt passes the checked
 * exceptions to the caller. The String overloads only convert the key and delegate.
 */
package com.renmevex.segs.sterm.encryption;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {

    /**
     * DES加密
     *
     * @param data 数据长度必须是8的倍数
     * @param key  密钥至少8字节
     * @return 加密结果，失败时返回null
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        // Any Throwable is printed and turned into a null return, including a key under 8 bytes or
        // data whose length is not a multiple of 8.
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            // ECB with NoPadding handles each 8-byte block independently, so 16 input bytes give
            // exactly 16 output bytes.
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
            return cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    public static byte[] encrypt(byte[] data, String key) {

        // getBytes uses the platform default charset, so the same key string can yield different
        // key bytes on differently configured systems.
        return encrypt(data, key.getBytes());
    }


    /**
     * DES解密
     *
     * @param data 数据长度必须是8的倍数
     * @param key  密钥至少8字节
     * @return 解密结果
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DES算法要求有一个可信任的随机数源

        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂，然后用它把DESKeySpec转换成SecretKey对象

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        //用密钥初始化Cipher对象

        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // 正式执行解密操作
        return cipher.doFinal(data);

    }

    public static byte[] decrypt(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        return decrypt(data, key.getBytes());
    }
}
