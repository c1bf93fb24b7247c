// Stands in for the native GIF decoder of android-gif-drawable (libpl_droidsonroids_gif), which has
// no build for these machines: a Robolectric shadow of pl.droidsonroids.gif.GifInfoHandle that
// answers its native methods in Java. The GIF is decoded for real with javax.imageio: every frame is
// composed onto the logical screen (frame position, transparency and disposal method), and the
// frame delays, loop count (NETSCAPE2.0 extension) and comment are read from the file. A handle
// (the library's gifInfoPtr) is a key into a table of decoded GIFs; rendering copies the frame's
// pixels into the library's Bitmap.
//
// Register it in src/test/resources/robolectric.properties:
//   shadows=gifshadow.ShadowGifInfoHandle
//   instrumentedPackages=pl.droidsonroids.gif
package gifshadow;

import android.graphics.Bitmap;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

	/** Delay used for frames whose GIF delay is 0 or 10 ms, as browsers and players do. */
	private static final int DEFAULT_FRAME_DELAY_MS = 100;

	private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<Long, Gif>();
	private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

	@Implementation
	protected static void __staticInitializer__() {
		// The real initializer loads the native library; nothing is loaded here, the methods below
		// take its place.
	}

	// ---- opening ----

	@Implementation
	protected static long openByteArray(byte[] bytes) throws GifIOException {
		if (bytes == null) {
			throw error(GifError.OPEN_FAILED, "byte array is null");
		}
		return register(decode(bytes));
	}

	@Implementation
	protected static long openDirectByteBuffer(ByteBuffer buffer) throws GifIOException {
		if (buffer == null || !buffer.isDirect()) {
			throw error(GifError.INVALID_BYTE_BUFFER, "buffer is not direct");
		}
		ByteBuffer copy = buffer.duplicate();
		copy.rewind();
		byte[] bytes = new byte[copy.remaining()];
		copy.get(bytes);
		return register(decode(bytes));
	}

	@Implementation
	protected static long openStream(InputStream stream) throws GifIOException {
		try {
			return register(decode(readAll(stream)));
		} catch (IOException e) {
			throw error(GifError.READ_FAILED, e.getMessage());
		}
	}

	@Implementation
	protected static long openFile(String path) throws GifIOException {
		File file = new File(path);
		FileInputStream in;
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			throw error(GifError.OPEN_FAILED, e.getMessage());
		}
		try {
			return register(decode(readAll(in)));
		} catch (IOException e) {
			throw error(GifError.READ_FAILED, e.getMessage());
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * File descriptors (GifDrawable(FileDescriptor), and resources and assets through their
	 * AssetFileDescriptor): the GIF is read from the descriptor starting at the offset.
	 */
	@Implementation
	protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor)
			throws GifIOException {
		FileInputStream in = new FileInputStream(fd);
		try {
			FileChannel channel = in.getChannel();
			channel.position(offset);
			return register(decode(readAll(in)));
		} catch (IOException e) {
			throw error(GifError.READ_FAILED, e.getMessage());
		} finally {
			if (closeOriginalDescriptor) {
				closeQuietly(in);
			}
		}
	}

	// ---- frames and rendering ----

	@Implementation
	protected static long renderFrame(long handle, Bitmap bitmap) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return -1;
		}
		synchronized (gif) {
			if (gif.completed) {
				return -1;
			}
			int next = gif.index + 1 >= gif.frameCount() ? 0 : gif.index + 1;
			gif.show(next, bitmap);
			if (gif.frameCount() == 1) {
				return -1;
			}
			if (next == gif.frameCount() - 1) {
				gif.loop++;
				if (gif.loopCount != 0 && gif.loop >= gif.loopCount) {
					gif.completed = true;
					return -1;
				}
			}
			return gif.scaledDelay(next);
		}
	}

	@Implementation
	protected static void seekToFrame(long handle, int index, Bitmap bitmap) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return;
		}
		synchronized (gif) {
			int target = Math.min(Math.max(index, 0), gif.frameCount() - 1);
			gif.show(target, bitmap);
			if (gif.remainder >= 0) {
				gif.remainder = gif.scaledDelay(target);
			}
		}
	}

	@Implementation
	protected static void seekToTime(long handle, int position, Bitmap bitmap) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return;
		}
		synchronized (gif) {
			int start = 0;
			int target = gif.frameCount() - 1;
			for (int i = 0; i < gif.frameCount(); i++) {
				if (position < start + gif.delays[i]) {
					target = i;
					break;
				}
				start += gif.delays[i];
			}
			if (target == gif.frameCount() - 1 && position >= gif.duration()) {
				start = gif.duration() - gif.delays[target];
			}
			gif.show(target, bitmap);
			int into = Math.min(Math.max(position - start, 0), gif.delays[target]);
			gif.renderTime = SystemClock.uptimeMillis() - (long) (into / gif.speed);
			if (gif.remainder >= 0) {
				gif.remainder = (long) ((gif.delays[target] - into) / gif.speed);
			}
		}
	}

	@Implementation
	protected static boolean reset(long handle) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return false;
		}
		synchronized (gif) {
			gif.index = -1;
			gif.loop = 0;
			gif.completed = false;
			gif.remainder = -1;
			return true;
		}
	}

	@Implementation
	protected static void saveRemainder(long handle) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return;
		}
		synchronized (gif) {
			if (gif.index < 0 || gif.completed) {
				gif.remainder = -1;
				return;
			}
			long left = gif.renderTime + gif.scaledDelay(gif.index) - SystemClock.uptimeMillis();
			gif.remainder = Math.max(left, 0);
		}
	}

	@Implementation
	protected static long restoreRemainder(long handle) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return -1;
		}
		synchronized (gif) {
			if (gif.remainder < 0 || gif.completed || gif.frameCount() == 1) {
				return -1;
			}
			long left = gif.remainder;
			gif.remainder = -1;
			gif.renderTime = SystemClock.uptimeMillis() - (gif.scaledDelay(gif.index) - left);
			return left;
		}
	}

	@Implementation
	protected static long[] getSavedState(long handle) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return new long[0];
		}
		synchronized (gif) {
			long left = gif.remainder >= 0 ? gif.remainder
					: gif.index < 0 ? 0 : Math.max(gif.renderTime + gif.scaledDelay(gif.index) - SystemClock.uptimeMillis(), 0);
			return new long[] {gif.index, gif.loop, left};
		}
	}

	@Implementation
	protected static int restoreSavedState(long handle, long[] state, Bitmap bitmap) {
		Gif gif = GIFS.get(handle);
		if (gif == null || state == null || state.length != 3 || state[0] < 0 || state[0] >= gif.frameCount()) {
			return -1;
		}
		synchronized (gif) {
			gif.show((int) state[0], bitmap);
			gif.loop = (int) state[1];
			gif.completed = gif.loopCount != 0 && gif.loop >= gif.loopCount;
			gif.renderTime = SystemClock.uptimeMillis() - (gif.scaledDelay(gif.index) - state[2]);
			return (int) state[2];
		}
	}

	@Implementation
	protected static void free(long handle) {
		GIFS.remove(handle);
	}

	// ---- properties ----

	@Implementation
	protected static int getWidth(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.width;
	}

	@Implementation
	protected static int getHeight(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.height;
	}

	@Implementation
	protected static int getNumberOfFrames(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.frameCount();
	}

	@Implementation
	protected static int getDuration(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.duration();
	}

	@Implementation
	protected static int getFrameDuration(long handle, int index) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.delays[index];
	}

	@Implementation
	protected static int getCurrentPosition(long handle) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return 0;
		}
		synchronized (gif) {
			if (gif.index < 0) {
				return 0;
			}
			int before = 0;
			for (int i = 0; i < gif.index; i++) {
				before += gif.delays[i];
			}
			long inFrame = gif.remainder >= 0
					? gif.scaledDelay(gif.index) - gif.remainder
					: SystemClock.uptimeMillis() - gif.renderTime;
			inFrame = (long) (inFrame * gif.speed);
			return before + (int) Math.min(Math.max(inFrame, 0), gif.delays[gif.index]);
		}
	}

	@Implementation
	protected static int getCurrentFrameIndex(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? -1 : gif.index;
	}

	@Implementation
	protected static int getCurrentLoop(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.loop;
	}

	@Implementation
	protected static boolean isAnimationCompleted(long handle) {
		Gif gif = GIFS.get(handle);
		return gif != null && gif.completed;
	}

	@Implementation
	protected static int getLoopCount(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.loopCount;
	}

	@Implementation
	protected static void setLoopCount(long handle, char loopCount) {
		Gif gif = GIFS.get(handle);
		if (gif != null) {
			synchronized (gif) {
				gif.loopCount = loopCount;
			}
		}
	}

	@Implementation
	protected static void setSpeedFactor(long handle, float factor) {
		Gif gif = GIFS.get(handle);
		if (gif != null) {
			synchronized (gif) {
				gif.speed = factor;
			}
		}
	}

	@Implementation
	protected static String getComment(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? null : gif.comment;
	}

	@Implementation
	protected static long getSourceLength(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : gif.sourceLength;
	}

	@Implementation
	protected static int getNativeErrorCode(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? GifError.NO_ERROR.getErrorCode() : gif.errorCode;
	}

	@Implementation
	protected static boolean isOpaque(long handle) {
		Gif gif = GIFS.get(handle);
		return gif != null && gif.opaque;
	}

	/** GifOptions: inSampleSize (1, 2, 4 … = keep every n-th pixel) and inIsOpaque. */
	@Implementation
	protected static void setOptions(long handle, char sampleSize, boolean isOpaque) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return;
		}
		synchronized (gif) {
			if (sampleSize > 1) {
				gif.subsample(sampleSize);
			}
			if (isOpaque) {
				gif.opaque = true;
			}
		}
	}

	@Implementation
	protected static long getAllocationByteCount(long handle) {
		Gif gif = GIFS.get(handle);
		return gif == null ? 0 : (long) gif.frameCount() * gif.width * gif.height * 4;
	}

	@Implementation
	protected static long getMetadataByteCount(long handle) {
		Gif gif = GIFS.get(handle);
		if (gif == null) {
			return 0;
		}
		return (long) gif.frameCount() * 4 + (gif.comment == null ? 0 : gif.comment.length() * 2);
	}

	// ---- decoding ----

	/** One decoded GIF and its playback state. */
	private static final class Gif {
		int width;
		int height;
		List<int[]> frames = new ArrayList<int[]>();
		int[] delays;
		int loopCount = 1;
		String comment;
		long sourceLength;
		int errorCode = GifError.NO_ERROR.getErrorCode();
		boolean opaque;

		int index = -1;
		int loop;
		boolean completed;
		long renderTime;
		long remainder = -1;
		float speed = 1f;

		int frameCount() {
			return frames.size();
		}

		int duration() {
			int sum = 0;
			for (int d : delays) {
				sum += d;
			}
			return sum;
		}

		long scaledDelay(int frame) {
			return (long) (delays[frame] / speed);
		}

		void show(int frame, Bitmap bitmap) {
			index = frame;
			renderTime = SystemClock.uptimeMillis();
			if (bitmap != null) {
				bitmap.setPixels(frames.get(frame), 0, width, 0, 0,
						Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
			}
		}

		void subsample(int n) {
			int w = Math.max(width / n, 1);
			int h = Math.max(height / n, 1);
			List<int[]> scaled = new ArrayList<int[]>();
			for (int[] src : frames) {
				int[] dst = new int[w * h];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						dst[y * w + x] = src[Math.min(y * n, height - 1) * width + Math.min(x * n, width - 1)];
					}
				}
				scaled.add(dst);
			}
			frames = scaled;
			width = w;
			height = h;
		}
	}

	private static long register(Gif gif) {
		long handle = NEXT_HANDLE.getAndIncrement();
		GIFS.put(handle, gif);
		return handle;
	}

	private static Gif decode(byte[] data) throws GifIOException {
		if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw error(GifError.NOT_GIF_FILE, "no GIF signature");
		}
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
		if (!readers.hasNext()) {
			throw error(GifError.UNKNOWN, "no GIF reader");
		}
		ImageReader reader = readers.next();
		Gif gif = new Gif();
		gif.sourceLength = data.length;
		ImageInputStream in = null;
		try {
			in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
			reader.setInput(in, false, false);
			Node screen = child(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
					"LogicalScreenDescriptor");
			gif.width = intAttr(screen, "logicalScreenWidth", 0);
			gif.height = intAttr(screen, "logicalScreenHeight", 0);
			if (gif.width <= 0 || gif.height <= 0) {
				throw error(GifError.INVALID_SCR_DIMS, gif.width + "x" + gif.height);
			}
			int[] canvas = new int[gif.width * gif.height];
			List<Integer> delays = new ArrayList<Integer>();
			for (int i = 0; ; i++) {
				java.awt.image.BufferedImage image;
				IIOMetadata metadata;
				try {
					image = reader.read(i);
					metadata = reader.getImageMetadata(i);
				} catch (IndexOutOfBoundsException end) {
					break;
				} catch (IOException e) {
					if (i == 0) {
						throw error(GifError.READ_FAILED, e.getMessage());
					}
					gif.errorCode = GifError.IMAGE_DEFECT.getErrorCode();
					break;
				}
				Node tree = metadata.getAsTree("javax_imageio_gif_image_1.0");
				Node descriptor = child(tree, "ImageDescriptor");
				int left = intAttr(descriptor, "imageLeftPosition", 0);
				int top = intAttr(descriptor, "imageTopPosition", 0);
				Node control = child(tree, "GraphicControlExtension");
				String disposal = control == null ? "none" : attr(control, "disposalMethod", "none");
				int delay = control == null ? 0 : intAttr(control, "delayTime", 0) * 10;
				readExtensions(gif, tree);

				int[] previous = "restoreToPrevious".equals(disposal) ? canvas.clone() : null;
				for (int y = 0; y < image.getHeight(); y++) {
					int cy = top + y;
					if (cy < 0 || cy >= gif.height) {
						continue;
					}
					for (int x = 0; x < image.getWidth(); x++) {
						int cx = left + x;
						if (cx < 0 || cx >= gif.width) {
							continue;
						}
						int argb = image.getRGB(x, y);
						if ((argb >>> 24) != 0) {
							canvas[cy * gif.width + cx] = argb;
						}
					}
				}
				gif.frames.add(canvas.clone());
				delays.add(delay <= 10 ? DEFAULT_FRAME_DELAY_MS : delay);
				if ("restoreToBackgroundColor".equals(disposal)) {
					for (int y = Math.max(top, 0); y < Math.min(top + image.getHeight(), gif.height); y++) {
						for (int x = Math.max(left, 0); x < Math.min(left + image.getWidth(), gif.width); x++) {
							canvas[y * gif.width + x] = 0;
						}
					}
				} else if (previous != null) {
					canvas = previous;
				}
			}
			if (gif.frames.isEmpty()) {
				throw error(GifError.NO_FRAMES, "no frames");
			}
			gif.delays = new int[delays.size()];
			for (int i = 0; i < gif.delays.length; i++) {
				gif.delays[i] = delays.get(i);
			}
			gif.opaque = true;
			for (int[] frame : gif.frames) {
				for (int argb : frame) {
					if ((argb >>> 24) != 0xff) {
						gif.opaque = false;
						break;
					}
				}
			}
			return gif;
		} catch (IOException e) {
			throw error(GifError.READ_FAILED, e.getMessage());
		} finally {
			reader.dispose();
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
					// the data is in memory; nothing is left open
				}
			}
		}
	}

	/** Loop count (NETSCAPE2.0 application extension) and comment, found with any frame. */
	private static void readExtensions(Gif gif, Node tree) {
		Node apps = child(tree, "ApplicationExtensions");
		if (apps != null) {
			for (Node n = apps.getFirstChild(); n != null; n = n.getNextSibling()) {
				if ("NETSCAPE".equals(attr(n, "applicationID", "")) && n instanceof IIOMetadataNode) {
					Object user = ((IIOMetadataNode) n).getUserObject();
					if (user instanceof byte[] && ((byte[]) user).length >= 3 && ((byte[]) user)[0] == 1) {
						byte[] b = (byte[]) user;
						gif.loopCount = (b[1] & 0xff) | ((b[2] & 0xff) << 8);
					}
				}
			}
		}
		Node comments = child(tree, "CommentExtensions");
		if (comments != null && gif.comment == null) {
			for (Node n = comments.getFirstChild(); n != null; n = n.getNextSibling()) {
				String value = attr(n, "value", null);
				if (value != null) {
					gif.comment = gif.comment == null ? value : gif.comment + value;
				}
			}
		}
	}

	private static Node child(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				return n;
			}
		}
		return null;
	}

	private static String attr(Node node, String name, String fallback) {
		if (node == null || node.getAttributes() == null) {
			return fallback;
		}
		Node a = node.getAttributes().getNamedItem(name);
		return a == null ? fallback : a.getNodeValue();
	}

	private static int intAttr(Node node, String name, int fallback) {
		String value = attr(node, name, null);
		if (value == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException ignored) {
			// closing a read-only descriptor cannot lose data
		}
	}

	private static GifIOException error(GifError reason, String message) {
		return ReflectionHelpers.callConstructor(GifIOException.class,
				ClassParameter.from(int.class, reason.getErrorCode()),
				ClassParameter.from(String.class, message));
	}
}
