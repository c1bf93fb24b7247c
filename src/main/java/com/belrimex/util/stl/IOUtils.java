package com.belrimex.util.stl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for reading model files.
 */
public class IOUtils {

	/**
	 * Reads the stream to its end. The stream is left open.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	/**
	 * Closes the stream if there is one, ignoring any error.
	 */
	public static void closeQuietly(InputStream input) {
		if (input == null) {
			return;
		}
		try {
			input.close();
		} catch (IOException e) {
			// nothing to do: the stream is given up either way
		}
	}
}
