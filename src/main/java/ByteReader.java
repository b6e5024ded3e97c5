/**
 * Reads big-endian numbers and strings from a byte array, moving position past what it reads.
 */
public final class ByteReader {

	public byte[] data;

	/* 下一个要读的字节 */
	public int position;

	public ByteReader(byte[] data) {
		this.data = data;
	}

	/**
	 * Reads n bytes (1 to 4) as one unsigned big-endian number.
	 */
	public final int read(int n) {
		int value = 0;
		for (int i = 0; i < n; i++) {
			value = (value << 8) | (data[position++] & 0xff);
		}
		return value;
	}

	public final byte readByte() {
		return data[position++];
	}

	/**
	 * A string is a 2-byte length followed by that many bytes of UTF-8.
	 */
	public final String readString() {
		int length = read(2);
		String s;
		try {
			s = new String(data, position, length, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			s = new String(data, position, length);
		}
		position += length;
		return s;
	}
}
