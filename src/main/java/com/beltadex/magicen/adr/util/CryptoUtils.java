/*
 * Hex-encodes byte arrays, hashes bytes or text through MessageDigest into lowercase hex, and
 * RSA-encrypts bytes with a Base64 X.509 public key into URL-safe Base64; any failure prints a
 * stack trace and yields null.
 */
package com.beltadex.magicen.adr.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtils {

	public static char[] toHex(byte[] buffer) {
		char[] table = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		char[] res = new char[2 * buffer.length];
		int index = 0;
		for (int i = 0; i < buffer.length; i++) {
			byte b = buffer[i];
			// The mask undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is
			// 10, giving 'a'; the low nibble 11 gives 'b', so the byte becomes "ab".
			int highByte = (b >> 4) & 0x0f;
			res[index++] = table[highByte];

			int lowByte = b & 0x0f;
			res[index++] = table[lowByte];
		}

		return res;
	}

	public static String digest(byte[] buf, String algorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			digest.update(buf, 0, buf.length);
			byte[] bytes = digest.digest();
			return new String(toHex(bytes));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String hashText(String text) {
		// getBytes() uses the platform default charset, so the same text can hash differently
		// where that default differs.
		return digest(text.getBytes(), "MD5");
	}

	public static String rsaEncrypt(byte[] plainText, byte[] publicKey) {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(
					publicKey, Base64.DEFAULT));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			PublicKey pubkey = keyFactory.generatePublic(keySpec);

			// PKCS#1 v1.5 padding caps plainText at the key size in bytes minus 11; longer input
			// throws in doFinal and the method returns null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubkey);
			byte[] encryptedText = cipher.doFinal(plainText);

			return new String(Base64.encode(encryptedText, Base64.URL_SAFE
					| Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
