/*
 * Wraps the platform AES encrypter: aesEncrypt returns the encrypted string, and aesDecrypt
 * returns the decrypted string, or the input unchanged when decryption throws.
 */
package kd.epm.eb.common.utils;

import kd.bos.encrypt.EncrypterFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.shrek.service.ShrekCubeServiceHelper;

public class EncryptUtils {
	private static final Log log = LogFactory.getLog(ShrekCubeServiceHelper.class);
	
	public static String aesEncrypt(String str){
		return EncrypterFactory.getAesEncrypter().encrypt(str);
	}
	
	public static String aesDecrypt(String str){
		String decryptStr = str;
		try{
			decryptStr = EncrypterFactory.getAesEncrypter().decrypt(str);
		}catch(Exception e){
			
		}
		return decryptStr;
	}
	
}
