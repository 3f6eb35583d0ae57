package com.ibm.jutil;

/**
 * Conversions between numbers, hex text and byte arrays.
 */
public class Util {

	protected Util() {
	}

	/**
	 * Returns the byte as two upper-case hex digits, e.g. (byte) 3 gives "03".
	 */
	public static String toHexString(byte b) {
		// Masking to 0..255 stops a negative byte from sign-extending: (byte) -1 gives "FF", not
		// "FFFFFFFF".
		return toHexString(b & 0xFF, '0', 2, 2);
	}

	/**
	 * Returns the value as upper-case hex, padded on the left with pad to
	 * minLength and keeping the last maxLength digits.
	 */
	public static String toHexString(int value, char pad, int minLength, int maxLength) {
		StringBuffer sb = new StringBuffer(Integer.toHexString(value).toUpperCase());
		while (sb.length() < minLength) {
			sb.insert(0, pad);
		}
		// Cutting keeps the low digits: 0x12345 with maxLength 4 gives "2345". A negative value
		// has 8 hex digits before cutting.
		if (sb.length() > maxLength) {
			return sb.substring(sb.length() - maxLength);
		}
		return sb.toString();
	}

	/**
	 * Returns the bytes as readable hex separated by blanks, e.g. "1A 2B 03".
	 */
	public static String toFormatedHexString(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(toHexString(data[i]));
		}
		return sb.toString();
	}

	/**
	 * Returns the value of the first length characters of s in the given
	 * radix, or -1 when they are not a number.
	 */
	public static int getIntFromString(String s, int length, int radix) {
		try {
			// Text shorter than length is parsed whole. Null, empty or non-digit text gives -1,
			// which "-1" itself also yields.
			return Integer.parseInt(s.substring(0, Math.min(length, s.length())), radix);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns the low 16 bits of the value as {high byte, low byte}.
	 */
	public static byte[] splitInt(int value) {
		// Bits above 16 are dropped: 0x12345 gives {0x23, 0x45}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * Converts hex text such as "1A2B" into its bytes.
	 * 
	 * @exception NumberFormatException
	 *                for an odd length or a character that is no hex digit
	 */
	public static byte[] convertHexStringToBytearray(String hex) throws NumberFormatException {
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("Odd length of hex string: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Character.digit accepts both letter cases and returns -1 for anything that is not a
			// hex digit. Empty text gives an empty array.
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new NumberFormatException("Not a hex string: " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
