/*
 * Implements RC4 three ways that share one key schedule and keystream loop: a keystream generator
 * paired with getResult, a String variant and a byte-array variant. For the same key bytes all
 * three produce the same keystream, so getResult(HloveyRC4(key, data.length), data) equals
 * HloveyRC4(data, key). Applying any variant twice with the same key restores the input. Each call
 * builds its own Sbox, so calls share no state.
 */
package com.renmevex.segs.sterm.encryption;

/**   
 * 类说明   
 *   Description: RC4相关加密算法
 */
public class RC4 {


    /**
     * Returns len keystream bytes, and len 0 gives an empty array. An empty key throws
     * ArithmeticException from the modulo.
     */
    public static byte[] HloveyRC4(byte[] key, int len) {//密钥和长度

        int Sbox[] = new int[256];    //建盒
        byte[] enKey = new byte[256];    //存对应的密钥

        for (short i = 0; i < 256; i++) {    //初始化Sbox
            Sbox[i] = i;
        }

        for (int i = 0; i < 256; i++) {    //保存对应密钥
            enKey[i] = key[i % key.length];
        }


        for (int i = 0, j = 0; i < 256; i++) {    //用密钥对应的ASCII码值打乱Sbox里的排列结果
            // Adding 256 makes a negative byte count as unsigned, so key byte -1 adds 255, the
            // same as the & 0xff in the other variants.
            if (enKey[i] < 0) {
                j = (j + Sbox[i] + enKey[i] + 256) % 256;
            } else {
                j = (j + Sbox[i] + enKey[i]) % 256;
            }
            int temp = Sbox[i];
            Sbox[i] = Sbox[j];
            Sbox[j] = temp;
        }

        byte[] enKeys = new byte[len];

        // l runs 1, 2, ..., 255, 0, so the first output uses Sbox[1]. Each step swaps two entries,
        // which keeps Sbox a permutation of 0..255.
        for (int m = 0, l = 0, n = 0; m < len; m++) {
            l++;
            l %= 256;
            n = (n + Sbox[l]) % 256;
            int temp = Sbox[l];
            Sbox[l] = Sbox[n];
            Sbox[n] = temp;

            int k = Sbox[(Sbox[l] + Sbox[n]) % 256];
            enKeys[m] = (byte) k;
        }

        return enKeys;
    }


    /**
     * XORs data into key in place and returns that same key array. key must be at least as long as
     * data, and any extra key bytes stay unchanged.
     */
    public static byte[] getResult(byte[] key, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            key[i] ^= data[i];
        }
        return key;
    }


    /**
     * 解密算法
     *
     * @param str 字符串str
     * @param pwd key
     * @return 解密后的字符串
     */
    public static String HloveyRC4(String str, String pwd) {
        if (str == null || pwd == null)
            return null;

        int Sbox[] = new int[256];
        byte[] pwdBytes = new byte[256];

        for (short i = 0; i < 256; i++) {
            Sbox[i] = i;
        }

        for (int i = 0; i < 256; i++) {
            // Only the low 8 bits of each password char are kept.
            pwdBytes[i] = (byte) pwd.charAt(i % pwd.length());
        }

        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + Sbox[i] + (pwdBytes[i] & 0xff)) % 256;
            int temp = Sbox[i];
            Sbox[i] = Sbox[j];
            Sbox[j] = temp;
        }

        char[] in = str.toCharArray();
        char[] out = new char[in.length];

        // HloveyRC4方式加密
        for (int m = 0, l = 0, n = 0; m < in.length; m++) {
            l++;
            l %= 256;
            n = (n + Sbox[l]) % 256;
            int temp = Sbox[l];
            Sbox[l] = Sbox[n];
            Sbox[n] = temp;

            int k = Sbox[(Sbox[l] + Sbox[n]) % 256];// 明文与k进行异或运算
            // k is at most 255, so only the low 8 bits of each char change and the high bits pass
            // through.
            out[m] = (char) ((char) k ^ in[m]);
        }
        return new String(out);
    }

    public static byte[] HloveyRC4(byte[] str, byte[] pwd) {
        int Sbox[] = new int[256];
        byte[] pwdBytes = new byte[256];

        for (short i = 0; i < 256; i++) {
            Sbox[i] = i;
        }

        for (int i = 0; i < 256; i++) {
            pwdBytes[i] = pwd[i % pwd.length];
        }

        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + Sbox[i] + (pwdBytes[i] & 0xff)) % 256;
            int temp = Sbox[i] & 0xff;
            Sbox[i] = Sbox[j];
            Sbox[j] = temp;
        }

        byte[] out = new byte[str.length];

        // HloveyRC4方式加密
        for (int m = 0, l = 0, n = 0; m < out.length; m++) {
            l++;
            l %= 256;
            // The 0xff masks leave values unchanged because Sbox entries stay in 0..255.
            n = (n + Sbox[l] & 0xff) % 256;
            int temp = Sbox[l] & 0xff;
            Sbox[l] = Sbox[n];
            Sbox[n] = temp;

            byte k = (byte) (Sbox[(Sbox[l] + (Sbox[n] & 0xff)) % 256] & 0xff);// 明文与k进行异或运算
            out[m] = (byte) (k ^ str[m]);
        }
        return out;
    }
}
