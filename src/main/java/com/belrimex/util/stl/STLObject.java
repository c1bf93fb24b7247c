/*
 * Turns STL bytes into direct float buffers of vertices and per-vertex normals, plus an
 * axis-aligned bounding box that callers use through getSize and the getCenter methods. parse
 * picks the binary or the ASCII reader; each reader builds flat arrays of nine floats per
 * triangle, and store then fills in the bounds and the buffers. The public fields are all written
 * on the parsing thread before the result is posted to the main thread.
 */
package com.belrimex.util.stl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belrimex.koudaikamen.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A triangle model read from the bytes of an STL file, binary or ASCII. Parsing runs on its own
 * thread; when it is done the callback's readstlfinish() runs on the main thread, always after the
 * constructor has returned. A file that can't be read, or one with more than MAX_TRIANGLES
 * triangles, shows its error message instead and the callback is not called.
 */
public class STLObject {

	public interface IFinishCallBack {
		void readstlfinish();
	}

	/** The most triangles a model may have. */
	public static final int MAX_TRIANGLES = 500000;

	/** Three vertices (x, y, z) per triangle. */
	public FloatBuffer vertexBuffer;
	/** The facet normal, repeated for each of the three vertices. */
	public FloatBuffer normalBuffer;
	/**
	 * Stays 0 until a parse succeeds; after that each buffer holds triangleCount * 9 floats.
	 */
	public int triangleCount;

	/**
	 * Set only by store; until then they stay 0, so getSize returns 0.
	 */
	public float maxX, maxY, maxZ;
	public float minX, minY, minZ;

	public STLObject(final byte[] stl, final Context context, final IFinishCallBack callBack) {
		// Posting to the main looper makes the toast and the callback run on the UI thread,
		// whatever thread built the object.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 0 means success; any other value is the string resource id of the message to
				// show.
				int error = 0;
				try {
					if (!parse(stl)) {
						error = R.string.error_fetch_data;
					}
				} catch (TooBigException e) {
					error = R.string.error_outbig;
				} catch (OutOfMemoryError e) {
					error = R.string.error_outbig;
				} catch (Exception e) {
					Log.e("STL parse failed: " + e);
					error = R.string.error_fetch_data;
				}
				final int message = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (message != 0) {
							// With no context the error is dropped silently, and the callback
							// still does not run.
							if (context != null) {
								Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
							}
						} else if (callBack != null) {
							callBack.readstlfinish();
						}
					}
				});
			}
		}, "STLObject").start();
	}

	/** The model's largest extent along x, y or z. */
	public float getSize() {
		// For example, a box measuring 10 × 4 × 2 gives 10.
		return Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
	}

	public float getCenterX() {
		return (maxX + minX) / 2f;
	}

	public float getCenterY() {
		return (maxY + minY) / 2f;
	}

	public float getCenterZ() {
		return (maxZ + minZ) / 2f;
	}

	/**
	 * A checked exception that carries the over-limit case out of either parser to the thread's
	 * catch.
	 */
	private static class TooBigException extends Exception {
	}

	private boolean parse(byte[] stl) throws TooBigException {
		if (stl == null || stl.length == 0) {
			return false;
		}
		if (isBinary(stl)) {
			return parseBinary(stl);
		}
		return parseAscii(new String(stl, Charset.forName("US-ASCII")));
	}

	/**
	 * A binary file is an 80-byte header, a little-endian triangle count and 50 bytes per
	 * triangle. An ASCII file starts with "solid" and holds "facet".
	 */
	private static boolean isBinary(byte[] stl) {
		if (stl.length >= 84) {
			// The mask reads the count as unsigned, so a count above Integer.MAX_VALUE does not go
			// negative. An exact size match wins even when the header starts with "solid": two
			// triangles need 84 + 2 × 50 = 184 bytes.
			long count = ByteBuffer.wrap(stl, 80, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
			if (84 + count * 50 == stl.length) {
				return true;
			}
		}
		// Only the first 1024 bytes are examined. Text starting with "solid" counts as ASCII if
		// "facet" appears there or the whole file is under 1024 bytes; everything else is treated
		// as binary.
		String head = new String(stl, 0, Math.min(stl.length, 1024), Charset.forName("US-ASCII")).trim().toLowerCase(Locale.US);
		return !(head.startsWith("solid") && (head.contains("facet") || stl.length < 1024));
	}

	private boolean parseBinary(byte[] stl) throws TooBigException {
		if (stl.length < 84) {
			return false;
		}
		ByteBuffer in = ByteBuffer.wrap(stl).order(ByteOrder.LITTLE_ENDIAN);
		long count = in.getInt(80) & 0xFFFFFFFFL;
		// The limit is checked before the length, so a huge declared count reports too big even
		// when the bytes are short.
		if (count > MAX_TRIANGLES) {
			throw new TooBigException();
		}
		// Extra trailing bytes are allowed here, but missing ones reject the file.
		if (count == 0 || 84 + count * 50 > stl.length) {
			return false;
		}
		int n = (int) count;
		// Each triangle's normal is copied to all three of its vertices, so normals lines up with
		// vertices index for index.
		float[] vertices = new float[n * 9];
		float[] normals = new float[n * 9];
		in.position(84);
		for (int t = 0; t < n; t++) {
			// Each 50-byte record is read in order: the normal, then three vertices (12 floats, 48
			// bytes), then a 2-byte field.
			float nx = in.getFloat(), ny = in.getFloat(), nz = in.getFloat();
			for (int v = 0; v < 3; v++) {
				int i = t * 9 + v * 3;
				vertices[i] = in.getFloat();
				vertices[i + 1] = in.getFloat();
				vertices[i + 2] = in.getFloat();
				normals[i] = nx;
				normals[i + 1] = ny;
				normals[i + 2] = nz;
			}
			in.getShort(); // attribute byte count
		}
		store(vertices, normals, n);
		return true;
	}

	private boolean parseAscii(String text) throws TooBigException {
		ArrayList<float[]> facets = new ArrayList<>();
		float[] normal = new float[3];
		float[] current = null;
		int vertexIndex = 0;
		// Splitting on \n alone still works for \r\n files, because trim removes the trailing \r
		// along with any indentation.
		for (String raw : text.split("\n")) {
			String line = raw.trim();
			if (line.startsWith("facet")) {
				String[] p = line.split("\\s+");
				// A facet line without three normal values keeps the previous facet's normal, or
				// zeros for the first facet.
				if (p.length >= 5) {
					normal = new float[]{Float.parseFloat(p[2]), Float.parseFloat(p[3]), Float.parseFloat(p[4])};
				}
				current = new float[9];
				vertexIndex = 0;
			} else if (line.startsWith("vertex") && current != null) {
				String[] p = line.split("\\s+");
				// A fourth vertex in one facet, or a vertex line with fewer than three numbers,
				// fails the whole parse.
				if (p.length < 4 || vertexIndex > 2) {
					return false;
				}
				current[vertexIndex * 3] = Float.parseFloat(p[1]);
				current[vertexIndex * 3 + 1] = Float.parseFloat(p[2]);
				current[vertexIndex * 3 + 2] = Float.parseFloat(p[3]);
				vertexIndex++;
			} else if (line.startsWith("endfacet") && current != null) {
				// For example, a facet with only two vertices ends here and rejects the file.
				if (vertexIndex != 3) {
					return false;
				}
				// Packs nine vertex floats followed by three normal floats; the loop below unpacks
				// them again.
				float[] facet = new float[12];
				System.arraycopy(current, 0, facet, 0, 9);
				System.arraycopy(normal, 0, facet, 9, 3);
				facets.add(facet);
				// Checked as facets are collected, so parsing stops at 500,001 triangles instead
				// of reading the rest.
				if (facets.size() > MAX_TRIANGLES) {
					throw new TooBigException();
				}
				// Cleared so that stray vertex or endfacet lines before the next facet are
				// skipped.
				current = null;
			}
		}
		if (facets.isEmpty()) {
			return false;
		}
		int n = facets.size();
		float[] vertices = new float[n * 9];
		float[] normals = new float[n * 9];
		for (int t = 0; t < n; t++) {
			float[] f = facets.get(t);
			System.arraycopy(f, 0, vertices, t * 9, 9);
			for (int v = 0; v < 3; v++) {
				System.arraycopy(f, 9, normals, t * 9 + v * 3, 3);
			}
		}
		store(vertices, normals, n);
		return true;
	}

	private void store(float[] vertices, float[] normals, int count) {
		// Starting at the extremes lets the first vertex set every bound. -MAX_VALUE is used
		// because Float.MIN_VALUE is the smallest positive float, not the most negative one.
		minX = minY = minZ = Float.MAX_VALUE;
		maxX = maxY = maxZ = -Float.MAX_VALUE;
		for (int i = 0; i < vertices.length; i += 3) {
			minX = Math.min(minX, vertices[i]);
			maxX = Math.max(maxX, vertices[i]);
			minY = Math.min(minY, vertices[i + 1]);
			maxY = Math.max(maxY, vertices[i + 1]);
			minZ = Math.min(minZ, vertices[i + 2]);
			maxZ = Math.max(maxZ, vertices[i + 2]);
		}
		vertexBuffer = toBuffer(vertices);
		normalBuffer = toBuffer(normals);
		triangleCount = count;
	}

	private static FloatBuffer toBuffer(float[] values) {
		// A direct buffer in native byte order at 4 bytes per float, as OpenGL pointer calls need.
		// The position is reset to 0 after the put so readers start at the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
