/*
 * Converts between byte arrays and standard Base64 text using lookup tables built once in the
 * static block. encode emits four characters for every three input bytes and pads a trailing one-
 * or two-byte group with '='. decode strips whitespace, checks the length and each character, and
 * rebuilds three bytes per group, returning null rather than throwing on malformed text.
 */
package com.galdevik.api.utils;


public final class Base64Codec {

	/**
	 * Holds the 6-bit value of each ASCII character, or -1 outside the alphabet; it has only 128
	 * entries, so lookups must first check c < 128.
	 */
	private static final byte[] DECODE_TABLE = new byte[128];
	private static final char[] ENCODE_TABLE = new char[64];

	static {
		for (int i = 0; i < 128; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (char) ('A' + i);

		for (int i = 26, j = 0; i <= 51; i++, j++)
			ENCODE_TABLE[i] = (char) ('a' + j);

		for (int i = 52, j = 0; i <= 61; i++, j++)
			ENCODE_TABLE[i] = (char) ('0' + j);
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	private static boolean isBase64Char(char c) {
		return c < 128 && DECODE_TABLE[c] != -1;
	}

	private static boolean isPadding(char c) {
		return c == '=';
	}

	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		int len = data.length * 8;
		if (len == 0) {
			return "";
		}
		// n is the number of bits left after whole 24-bit groups: 0, 8 (one byte left) or 16 (two
		// bytes left). For 4 input bytes len is 32, so n is 8, and one full group plus one padded
		// group gives 8 characters.
		int n = len % 24;
		len /= 24;
		// one extra output group for a trailing partial group
		char[] char64 = new char[(n != 0 ? len + 1 : len) * 4];

		int byte1 = 0;
		int byte3 = 0;
		int byte2Low4 = 0;
		int byte2 = 0;
		int byte1Low2 = 0;

		int k = 0;
		int i = 0;
		for (int j = 0; j < len; j++) {
			byte1 = data[k++];
			byte2 = data[k++];
			byte3 = data[k++];

			byte2Low4 = (byte) (byte2 & 0xf);
			byte1Low2 = (byte) (byte1 & 0x3);

			// shift without sign extension
			byte b1 = ((byte1 & 0xffffff80) == 0) ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 0xc0);
			byte b2 = ((byte2 & 0xffffff80) == 0) ? (byte) (byte2 >> 4) : (byte) (byte2 >> 4 ^ 0xf0);
			byte b3 = ((byte3 & 0xffffff80) == 0) ? (byte) (byte3 >> 6) : (byte) (byte3 >> 6 ^ 0xfc);

			// Worked example with "Man" (0x4D 0x61 0x6E): the top six bits of 0x4D give 19 ('T').
			// The low two bits of 0x4D are 1, shifted left four plus 0x61's top nibble 6 gives 22
			// ('W'). 0x61's low nibble 1, shifted left two plus 0x6E's top two bits 1, gives 5
			// ('F'). 0x6E & 0x3f gives 46 ('u').
			char64[i++] = ENCODE_TABLE[b1];
			b1 = (byte) (byte1Low2 << 4 | b2);
			char64[i++] = ENCODE_TABLE[b1];
			char64[i++] = ENCODE_TABLE[(byte2Low4 << 2 | b3)];
			char64[i++] = ENCODE_TABLE[byte3 & 0x3f];
		}
		if (n == 8) {
			byte1 = data[k];
			byte1Low2 = (byte) (byte1 & 0x3);

			byte b1 = ((byte1 & 0xffffff80) == 0) ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 0xc0);
			char64[i++] = ENCODE_TABLE[b1];
			char64[i++] = ENCODE_TABLE[(byte1Low2 << 4)];
			char64[i++] = '=';
			char64[i] = '=';
		} else if (n == 16) {
			byte1 = data[k];
			byte2 = data[(k + 1)];
			byte2Low4 = (byte) (byte2 & 0xf);
			byte1Low2 = (byte) (byte1 & 0x3);

			byte b1 = ((byte1 & 0xffffff80) == 0) ? (byte) (byte1 >> 2) : (byte) (byte1 >> 2 ^ 0xc0);
			byte b2 = ((byte2 & 0xffffff80) == 0) ? (byte) (byte2 >> 4) : (byte) (byte2 >> 4 ^ 0xf0);

			char64[i++] = ENCODE_TABLE[b1];
			b1 = (byte) (byte1Low2 << 4 | b2);
			char64[i++] = ENCODE_TABLE[b1];
			char64[i++] = ENCODE_TABLE[(byte2Low4 << 2)];
			char64[i] = '=';
		}
		return new String(char64);
	}

	public static byte[] decode(String s) {
		if (s == null) {
			return null;
		} else {
			char[] data = s.toCharArray();
			int slen = 0;
			// strip whitespace in place
			if (data != null) {
				int dlen = data.length;
				for (int j = 0; j < dlen; j++) {
					boolean whitespace = (data[j] == ' ') || (data[j] == '\r') || (data[j] == '\n') || (data[j] == '\t');
					if (!whitespace) {
						data[(slen++)] = data[j];
					}
				}
			}

			// After whitespace removal the text must form whole 4-character groups, so "QUJD"
			// passes and "QUJ" returns null; empty or all-whitespace text returns an empty array.
			if (slen % 4 != 0) {
				return null;
			}
			int n = slen / 4;
			if (n == 0) {
				return new byte[0];
			}

			int i = 0;
			int dataLen = 0;
			char c1 = 0;
			char c2 = 0;
			char c3 = 0;
			char c4 = 0;
			byte b1 = 0;
			byte b2 = 0;
			byte b3 = 0;
			byte b4 = 0;

			byte[] dst = new byte[n * 3];

			int group = 0;
			// Every group but the last must be four alphabet characters, so '=' before the final
			// group fails; the last group is handled separately because it may carry padding.
			for (; group < n - 1; group++) {
				if ((!isBase64Char(c1 = data[(dataLen++)])) || (!isBase64Char(c2 = data[(dataLen++)])) || (!isBase64Char(c3 = data[(dataLen++)]))
						|| (!isBase64Char(c4 = data[(dataLen++)]))) {
					return null;
				}
				b1 = DECODE_TABLE[c1];
				b2 = DECODE_TABLE[c2];
				b3 = DECODE_TABLE[c3];
				b4 = DECODE_TABLE[c4];
				dst[(i++)] = (byte) (b1 << 2 | b2 >> 4);
				dst[(i++)] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
				dst[(i++)] = (byte) (b3 << 6 | b4);
			}
			if ((!isBase64Char(c1 = data[(dataLen++)])) || (!isBase64Char(c2 = data[(dataLen++)]))) {
				return null;
			}
			b1 = DECODE_TABLE[c1];
			b2 = DECODE_TABLE[c2];
			c3 = data[(dataLen++)];
			c4 = data[dataLen];
			if ((!isBase64Char(c3)) || (!isBase64Char(c4))) {
				// "xx==" decodes to one byte and "xxx=" to two, and the unused low bits of the
				// last data character must be zero. "TQ==" gives 19<<2 | 16>>4 = 77, while "TR=="
				// is rejected because 17 & 0xf is 1.
				if ((isPadding(c3)) && (isPadding(c4))) {
					if ((b2 & 0xf) != 0) {
						return null;
					}
					byte[] tmp = new byte[group * 3 + 1];
					System.arraycopy(dst, 0, tmp, 0, group * 3);
					tmp[i] = (byte) (b1 << 2 | b2 >> 4);
					return tmp;
				}
				if ((!isPadding(c3)) && (isPadding(c4))) {
					b3 = DECODE_TABLE[c3];
					if ((b3 & 0x3) != 0) {
						return null;
					}
					byte[] tmp = new byte[group * 3 + 2];
					System.arraycopy(dst, 0, tmp, 0, group * 3);
					tmp[(i++)] = (byte) (b1 << 2 | b2 >> 4);
					tmp[i] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
					return tmp;
				}
				// Any other final group, such as padding followed by a data character, returns
				// null.
				return null;
			}
			b3 = DECODE_TABLE[c3];
			b4 = DECODE_TABLE[c4];
			dst[(i++)] = (byte) (b1 << 2 | b2 >> 4);
			dst[(i++)] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
			dst[i] = (byte) (b3 << 6 | b4);
			return dst;
		}
	}
}
