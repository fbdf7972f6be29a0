/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hexadecimal characters,
 * or null when str is null or hashing fails.
 */
package com.talnetra.luoyang.tianxia.teacherapp.net;

import java.security.MessageDigest;

/**
 * md5加密工具类
 */
public class Md5Util {
	/**
	 * 对字符串进行md5加密
	 */
	public static final String md5(String str) {
		char md5String[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// Uses the platform default charset, so non-ASCII text may hash differently across
			// devices.
			byte[] strTemp = str.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char sTemp[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// High nibble first: byte 0xA7 gives 'A' then '7'.
				sTemp[k++] = md5String[byte0 >>> 4 & 0xf];
				sTemp[k++] = md5String[byte0 & 0xf];
			}
			return new String(sTemp);

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
}
