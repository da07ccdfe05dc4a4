/*
 * Scrambles and restores bytes by XOR with a fixed password's bytes repeated across the data;
 * since XOR undoes itself, encrypt and decrypt run the same loop.
 */
package com.zalnotor.utils;

public class EncryptionUtils {

	private final static String PASSWORD = "CHANGE_ME";
	private final static byte[] ENCRYPTION_KEYS = PASSWORD.getBytes();

	// XORs the data in place with the repeating key
	public static byte[] encrypt(byte[] data) {

		try {
			byte[] keys = ENCRYPTION_KEYS;
			int keyLenght = keys.length;

			int len = data.length;
			for (int i = 0; i < len; i++) {
				// Data byte i pairs with key byte i % keyLenght, so a key of n bytes repeats every
				// n data bytes.
				data[i] = (byte) (keys[i % keyLenght] ^ data[i]);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// XORs the data in place with the repeating key, reversing encrypt
	public static byte[] decrypt(byte[] data) {

		try {
			byte[] keys = ENCRYPTION_KEYS;
			int keyLenght = keys.length;

			int len = data.length;
			for (int i = 0; i < len; i++) {
				data[i] = (byte) (keys[i % keyLenght] ^ data[i]);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}	

}
