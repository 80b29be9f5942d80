/*
 * Obscures a string by Base64-encoding it and then rotating each letter and digit through a
 * 62-symbol alphabet by a key, and decode reverses the rotation before Base64-decoding. char2num
 * and num2char map between characters and indexes 0–61: digits are 0–9, lowercase letters 10–35
 * and uppercase letters 36–61. mode keeps the reverse shift from going negative. Characters
 * outside that alphabet, such as '+', '/', '=' and the line breaks that Base64.DEFAULT inserts,
 * pass through unchanged.
 */
package com.qp.util;

import android.util.Base64;

public class SDKEncryption {
    
    /**
     * Round-trips a sample string with key 16 and prints both the encoded and the decoded form.
     */
    public static void main(String[] args) {
        String pas = "小黑";
        
        String encode = encode(pas, 16);
        System.out.println(encode);
        System.out.println(decode(encode, 16));
    }

    /**
     * 简单加密
     * 
     * @param str 要加密的字符串
     * @param key 加密的key value
     * @return 加密后的字符串
     */
    public static String encode(String str, int key) {
        if (str == null) {
            return null;
        }
        // Keys outside 1–61 fall back to 31, and decode applies the same rule, so a round trip
        // with the same out-of-range key still matches.
        if (key < 1 || key > 61) {
            key = 31;
        }

        char[] password_var = base64_encode(str).toCharArray();
        char temp;// 用来储存转字符
        int password_int; // password的值的int形式
        for (int i = 0; i < password_var.length; i++) {
            temp = password_var[i];
            if (is_numbers_or_letters(temp)) {
                password_int = char2num(temp);
                // Example with key 31: 'A' is index 36, (36 + 31) % 62 = 5, so it becomes '5'.
                temp = num2char((password_int + key) % 62);
                password_var[i] = temp;
            }
        }
        return new String(password_var);
    }
    

    /**
     * 解密
     * 
     * @param key 加密时的key值
     * @param str 要解密的字符串
     * @return 解密后的字符串
     */
    public static String decode(String str, int key) {
        if (str == null) {
            return null;
        }
        // 传进来的key如果不合法则重设为默认值
        if (key < 1 || key > 61) {
            key = 31;
        }

        char[] password_var = str.toCharArray();
        char temp;// 用来储存转字符
        int password_int; // password的值的int形式
        for (int i = 0; i < password_var.length; i++) {
            temp = password_var[i];
            if (is_numbers_or_letters(temp)) {
                password_int = char2num(temp);
                // The difference can be negative: for '5' with key 31 it is 5 − 31 = −26, which
                // mode turns into 36, giving back 'A'.
                password_int = password_int - key;
                password_var[i] = num2char(mode(62, password_int));
            }
        }
        return base64_decode(new String(password_var));
    }

    // 判断是否为数字
    public static boolean is_numbers(char a) {
        return a >= '0' && a <= '9';
    }

    // 判断是否为小写字母
    public static boolean is_lowercase(char a) {
        return a >= 'a' && a <= 'z';
    }

    // 判断是否为大写字母
    public static boolean is_capital(char a) {
        return a >= 'A' && a <= 'Z';
    }

    // 判断是否为字母
    public static boolean is_letters(char a) {
        return is_lowercase(a) || is_capital(a);
    }

    // 判断是否为字母或数字
    public static boolean is_numbers_or_letters(char a) {
        return is_letters(a) || is_numbers(a);
    }


    /**
     * base64编码
     * 
     * @param string 要编码的字符串
     * @return 编码后的字符串
     */
    public static String base64_encode(String string) {
        // getBytes and the decoding String constructor both use the platform default charset, so
        // encode and decode agree only when both run with the same default.
        return new String(Base64.encode(string.getBytes(), Base64.DEFAULT));
    }


    /**
     * base64 解码
     * 
     * @param string 要解码的字符串
     * @return 解码后的字符串
     */
    public static String base64_decode(String string) {
        return new String(Base64.decode(string, Base64.DEFAULT));
    }

    // 根据ascii码获取具体的数字的int
    public static int int2num(char a) {
        return (a - 48);
    }

    // 根据ascii码获取具体的小写字母的int
    public static int lowercase2num(char a) {
        return (a - 87);
    }

    // 根据ascii码获取具体的大写字母的int
    public static int capital2num(char a) {
        return (a - 29);
    }

    // 获取00-61
    public static int char2num(char temp) {
        if (is_numbers(temp)) {// 数字检测
            return int2num(temp);
        } else if (is_capital(temp)) {// 大写字母
            return capital2num(temp);
        } else if (is_lowercase(temp)) {// 小写字母
            return lowercase2num(temp);
        }
        // Other characters come back as their own code, but encode and decode check
        // is_numbers_or_letters first and never reach this branch.
        return temp;
    }

    // 根据数字范围获得对应数字
    public static char num2char(int num) {
        if (num > -1 && num < 10) {// 数字检测
            return (char) (num + 48);
        } else if (num > 9 && num < 36) {// 小写字母
            return (char) (num + 87);
        } else if (num > 35 && num < 62) {// 大写字母
            return (char) (num + 29);
        }
        return (char) (num);
    }

    // 求模，结果不为负数，防止出现不能转换字符的情况
    public static int mode(int mode, int num) {
        if (mode == 0) {
            throw new RuntimeException("divisor=0");// 作为分母一定不能是0
        }
        // A positive num needs only %. For zero or negative num, Java's % gives a value in (−mode,
        // 0], so a non-zero remainder is shifted up by mode: mode(62, −26) = −26 + 62 = 36, while
        // mode(62, −62) = 0.
        if (num > 0) {
            return num % mode;
        }
        int sum = num % mode;
        return sum == 0 ? sum : (sum + mode);
    }

}
