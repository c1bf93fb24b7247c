// Stands in for the native GIF decoder of android-gif-drawable (libpl_droidsonroids_gif), which has
// no build for these machines: a Robolectric shadow of pl.droidsonroids.gif.GifInfoHandle that
// answers the native methods that the app's GifDrawables and GifImageViews reach, in Java. The GIF
// is decoded for real with javax.imageio: every frame is composed onto the logical screen (frame
// position, transparency and disposal method), and the frame delays and loop count (NETSCAPE2.0
// extension) are read from the file. A handle (the library's gifInfoPtr) is a key into a table of
// decoded GIFs; rendering copies the frame's pixels into the library's Bitmap.
//
// Register it in src/test/resources/robolectric.properties:
//   shadows=gifshadow.ShadowGifInfoHandle
//   instrumentedPackages=pl.droidsonroids.gif
package gifshadow;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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
		// Every frame is decoded and composed here, when the GIF is opened, and kept in memory as
		// full-screen ARGB arrays. The library's native decoder instead scans the GIF when it is
		// opened and decodes each frame only when that frame is rendered.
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

	/** A GifImageView's android:src (a resource's descriptor); a non-GIF fails, so the view shows it as a plain image. */
	@Implementation
	protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor)
			throws GifIOException {
		FileInputStream in = new FileInputStream(fd);
		try {
			in.getChannel().position(offset);
			return openStream(in);
		} catch (IOException e) {
			throw error(GifError.READ_FAILED, e.getMessage());
		} finally {
			if (closeOriginalDescriptor) {
				try {
					in.close();
				} catch (IOException ignored) {
					// the handle is open or the error is thrown already
				}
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
			return gif.delays[next];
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
	protected static boolean isOpaque(long handle) {
		Gif gif = GIFS.get(handle);
		return gif != null && gif.opaque;
	}

	// ---- decoding ----

	/** One decoded GIF and its playback state. */
	private static final class Gif {
		int width;
		int height;
		List<int[]> frames = new ArrayList<int[]>();
		int[] delays;
		int loopCount = 1;
		boolean opaque;

		int index = -1;
		int loop;
		boolean completed;

		int frameCount() {
			return frames.size();
		}

		void show(int frame, Bitmap bitmap) {
			index = frame;
			if (bitmap != null) {
				bitmap.setPixels(frames.get(frame), 0, width, 0, 0,
						Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
			}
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
					break;
				}
				Node tree = metadata.getAsTree("javax_imageio_gif_image_1.0");
				Node descriptor = child(tree, "ImageDescriptor");
				int left = intAttr(descriptor, "imageLeftPosition", 0);
				int top = intAttr(descriptor, "imageTopPosition", 0);
				Node control = child(tree, "GraphicControlExtension");
				String disposal = control == null ? "none" : attr(control, "disposalMethod", "none");
				int delay = control == null ? 0 : intAttr(control, "delayTime", 0) * 10;
				readLoopCount(gif, tree);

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

	/** Loop count (NETSCAPE2.0 application extension), found with any frame. */
	private static void readLoopCount(Gif gif, Node tree) {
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

	private static GifIOException error(GifError reason, String message) {
		return ReflectionHelpers.callConstructor(GifIOException.class,
				ClassParameter.from(int.class, reason.getErrorCode()),
				ClassParameter.from(String.class, message));
	}
}
