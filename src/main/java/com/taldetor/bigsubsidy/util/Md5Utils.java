/*
 * Computes hexadecimal digests of strings. md5 calls digest with no algorithm, digest falls back
 * to MD5, and toHex turns the digest bytes into lowercase two-digit hex pairs.
 */
package com.taldetor.bigsubsidy.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	/**
	 * MD5加密 生成32位md5码
	 * 
	 * @param strSrc 待加密字符串
	 * @return 返回32位md5码
	 */
	public static String md5(String strSrc) {
		return digest(strSrc, null);
	}

	/**
	 * 按指定算法计算摘要，算法为空时使用MD5
	 * 
	 * @param strSrc 待加密字符串
	 * @param encName 摘要算法名称
	 * @return 十六进制摘要，算法不可用时返回null
	 */
	public static String digest(String strSrc, String encName) {
		MessageDigest md = null;
		String strDes = null;

		// getBytes uses the platform default charset, so the same text can hash differently where
		// that charset differs.
		byte[] bt = strSrc.getBytes();
		try {
			if (encName == null || encName.equals("")) {
				encName = "MD5";
			}
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = toHex(md.digest()); // to HexString
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return strDes;
	}

	public static String toHex(byte[] bts) {
		String des = "", tmp = "";
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending. For example, byte -1
			// gives "ff", and byte 10 gives "a", which is then padded to "0a".
			tmp = Integer.toHexString(bts[i] & 0xFF); // 每个字节转为两位十六进制
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}
}
