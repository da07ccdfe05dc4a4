/*
 * Checks the small helpers in Utils, EncryptionUtils and TTSUtils: the encryption and compression
 * round trips, the text helpers, the online speech language check, and the suggestion-count
 * converters.
 */
package com.zalnotor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnotor.tts.TTSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void encryptionAndCompressionRoundTrip() throws Exception {
		byte[] plain = "casa|hogar|vivienda, casa|hogar|vivienda, casa|hogar|vivienda".getBytes("UTF-8");
		// A clone is passed so that plain keeps its bytes for the comparisons, whatever encrypt
		// does with its argument.
		byte[] encrypted = EncryptionUtils.encrypt(plain.clone());
		assertFalse(Arrays.equals(plain, encrypted));
		assertArrayEquals(plain, EncryptionUtils.decrypt(encrypted));

		byte[] compressed = Utils.compress(plain);
		assertTrue(compressed.length < plain.length);
		assertArrayEquals(plain, Utils.decompress(compressed));
		try {
			// Bytes that were never compressed make decompress throw IOException.
			Utils.decompress(plain);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void textHelpers() {
		// A dot also starts a word here, so "wORLD.x" becomes "World.X".
		assertEquals("Hello World.X", Utils.initCap("hELLO wORLD.x"));
		assertArrayEquals(new String[] {"12", "3"}, Utils.findNumbers("a12b3"));
		assertTrue(Utils.isAlpha("pequeño"));
		assertFalse(Utils.isAlpha("big house"));
		assertFalse(Utils.isAlpha("abc1"));
	}

	@Test
	public void onlineSpeechOffersTheLanguageItHasAVoiceFor() {
		assertTrue(TTSUtils.isGoogleTTSAvailabe("AR"));
		assertFalse(TTSUtils.isGoogleTTSAvailabe("es"));
	}

	@Test
	public void suggestionCountConvertersAreInverse() {
		for (int i = 0; i < 13; i++) {
			assertEquals(i, Utils.maximumNumberOfSuggestioValueToIndexConverter(Utils.maximumNumberOfSuggestioIndexToValueConverter(i)));
		}
		// 7 is not in the value table; it maps to an index whose value is 5.
		assertEquals(5, Utils.maximumNumberOfSuggestioIndexToValueConverter(Utils.maximumNumberOfSuggestioValueToIndexConverter(7)));
	}
}
