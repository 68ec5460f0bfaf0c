package com.zentevo.util;

import java.util.Base64;

/**
 * Encodes bytes as Base64 text.
 */
public class BASE64Encoder {

	/**
	 * Returns the Base64 text of the bytes.
	 */
	public String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
