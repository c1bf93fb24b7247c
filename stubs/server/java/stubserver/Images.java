// Stand-in for the app's backend: makes the seeded placeholder files (solid PNG, two-frame GIF,
// short silent WAV) that common/download serves for the seed's image and sound ids.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class Images {
	private Images() {
	}

	static int[] rgb(String hex) {
		String h = hex.startsWith("#") ? hex.substring(1) : hex;
		int v = Integer.parseInt(h, 16);
		return new int[]{(v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff};
	}

	/** A solid w×h PNG. */
	public static byte[] png(String color, int w, int h) {
		int[] c = rgb(color);
		byte[] raw = new byte[h * (1 + w * 3)];
		int i = 0;
		for (int y = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) c[0];
				raw[i++] = (byte) c[1];
				raw[i++] = (byte) c[2];
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a}, 0, 8);
		byte[] ihdr = new byte[13];
		put32(ihdr, 0, w);
		put32(ihdr, 4, h);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // RGB
		chunk(o, "IHDR", ihdr);
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void put32(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
		byte[] len = new byte[4];
		put32(len, 0, data.length);
		o.write(len, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t, 0, 4);
		o.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		put32(c, 0, (int) crc.getValue());
		o.write(c, 0, 4);
	}

	/** A w×h GIF of two solid frames (color, then color2), looping, 300 ms each. */
	public static byte[] gif(String color, String color2, int w, int h) {
		int[] a = rgb(color), b = rgb(color2);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		write(o, "GIF89a".getBytes(StandardCharsets.US_ASCII));
		le16(o, w);
		le16(o, h);
		o.write(0xF1); // global colour table, 2 bits resolution… 4 entries
		o.write(0);
		o.write(0);
		int[][] table = {a, b, {0, 0, 0}, {255, 255, 255}};
		for (int[] c : table) {
			o.write(c[0]);
			o.write(c[1]);
			o.write(c[2]);
		}
		// NETSCAPE looping extension
		write(o, new byte[]{0x21, (byte) 0xFF, 0x0B});
		write(o, "NETSCAPE2.0".getBytes(StandardCharsets.US_ASCII));
		write(o, new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
		for (int frame = 0; frame < 2; frame++) {
			write(o, new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
			le16(o, 30); // 300 ms
			write(o, new byte[]{0x00, 0x00});
			o.write(0x2C);
			le16(o, 0);
			le16(o, 0);
			le16(o, w);
			le16(o, h);
			o.write(0);
			o.write(2); // LZW minimum code size
			byte[] data = lzwSolid(frame, w * h);
			for (int i = 0; i < data.length; i += 255) {
				int n = Math.min(255, data.length - i);
				o.write(n);
				o.write(data, i, n);
			}
			o.write(0);
		}
		o.write(0x3B);
		return o.toByteArray();
	}

	/**
	 * LZW data for n pixels of one colour index, 3-bit codes: a clear code before every two pixels
	 * keeps the code table (and so the code size) from growing.
	 */
	private static byte[] lzwSolid(int index, int n) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int acc = 0, bits = 0;
		int[] codes = new int[n + n / 2 + 3];
		int k = 0;
		for (int i = 0; i < n; i += 2) {
			codes[k++] = 4; // clear
			codes[k++] = index;
			if (i + 1 < n) {
				codes[k++] = index;
			}
		}
		codes[k++] = 5; // end of information
		for (int i = 0; i < k; i++) {
			acc |= codes[i] << bits;
			bits += 3;
			while (bits >= 8) {
				o.write(acc & 0xff);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			o.write(acc & 0xff);
		}
		return o.toByteArray();
	}

	/** A mono 8 kHz 16-bit silent WAV of the given length. */
	public static byte[] wav(int millis) {
		int samples = 8 * millis;
		int dataLen = samples * 2;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		write(o, "RIFF".getBytes(StandardCharsets.US_ASCII));
		le32(o, 36 + dataLen);
		write(o, "WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		le32(o, 16);
		le16(o, 1);
		le16(o, 1);
		le32(o, 8000);
		le32(o, 16000);
		le16(o, 2);
		le16(o, 16);
		write(o, "data".getBytes(StandardCharsets.US_ASCII));
		le32(o, dataLen);
		write(o, new byte[dataLen]);
		return o.toByteArray();
	}

	private static void write(ByteArrayOutputStream o, byte[] b) {
		o.write(b, 0, b.length);
	}

	private static void le16(ByteArrayOutputStream o, int v) {
		o.write(v & 0xff);
		o.write((v >> 8) & 0xff);
	}

	private static void le32(ByteArrayOutputStream o, int v) {
		le16(o, v & 0xffff);
		le16(o, (v >>> 16) & 0xffff);
	}
}
