/*
 * Tests the STL model viewer in two ways. STLObject parses an ASCII and a binary model on its own,
 * and STLFragmentDialog fetches a file put into the server's records and shows either an STLView
 * or an error toast. binary builds little-endian binary STL whose header count can differ from the
 * triangles written. That lets a test push the count past STLObject.MAX_TRIANGLES while the body
 * stays small.
 */
package com.belrimex.util.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.ResultActivity;
import com.belrimex.koudaikamen.fragment.STLFragmentDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import stubserver.Db;
import stubserver.StubServer;

/** The 3D model viewer: STLFragmentDialog downloads an STL file, STLObject parses it, STLView shows it. */
@RunWith(RobolectricTestRunner.class)
public class STLObjectTest {
	/**
	 * One facet with vertices (0,0,0), (2,0,0) and (0,3,0): the largest extent is 3 along y, the
	 * expected size, and x runs from 0 to 2, giving centre 1.
	 */
	private static final String ASCII = "solid cube\n facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n"
			+ "   vertex 2 0 0\n   vertex 0 3 0\n  endloop\n endfacet\nendsolid cube\n";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		server = AppRun.server();
		AppRun.storeLogin("13800000331");
	}

	@Test
	public void dialogDownloadsBinaryModelAndShowsItSpinning() {
		// Two triangles with a matching count; the frame is expected to gain exactly one child, an
		// STLView.
		STLFragmentDialog dialog = show(binary(2, 2));
		ViewGroup frame = (ViewGroup) dialog.getDialog().findViewById(R.id.stlFrameLayout);
		assertTrue(AppRun.waitFor(() -> frame.getChildCount() == 1, 8000));
		assertTrue(frame.getChildAt(0) instanceof STLView);
	}

	@Test
	public void asciiAndBinaryParseToTrianglesAndBadFilesShowTheirError() {
		STLObject ascii = parse(ASCII.getBytes(StandardCharsets.US_ASCII));
		assertEquals(1, ascii.triangleCount);
		assertEquals(3f, ascii.getSize(), 0f);
		assertEquals(1f, ascii.getCenterX(), 0f);
		// In binary(2, 2) the last vertex of triangle 1 sits at x = 3 + 1 = 4, so maxX is 4.
		STLObject bin = parse(binary(2, 2));
		assertEquals(2, bin.triangleCount);
		assertEquals(4f, bin.maxX, 0f);

		// Opens like an ASCII file but holds no facets, which is expected to bring the
		// read-failure toast.
		show("solid x\nnothing here\n".getBytes(StandardCharsets.US_ASCII));
		assertTrue(AppRun.waitFor(() -> "模型文件读取失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
		byte[] tooBig = binary(1, 1);
		// Offset 80 is the count right after the 80-byte header; MAX_TRIANGLES + 1 trips the size
		// limit although the body holds one triangle.
		ByteBuffer.wrap(tooBig).order(ByteOrder.LITTLE_ENDIAN).putInt(80, STLObject.MAX_TRIANGLES + 1);
		show(tooBig);
		assertTrue(AppRun.waitFor(() -> "模型文件太大，无法显示".equals(ShadowToast.getTextOfLatestToast()), 8000));
	}

	/** Shows the viewer for an STL file the server holds, as its getInstance(url) is made to be called. */
	private STLFragmentDialog show(byte[] stl) {
		Db db = server.db();
		Db.FileRec f = new Db.FileRec();
		synchronized (db) {
			// The id is built under the same lock as the insert, so each call stores its own file.
			f.id = "stl" + db.nextId();
			f.name = f.id + ".stl";
			f.mime = "application/octet-stream";
			f.bytes = stl;
			db.files.put(f.id, f);
		}
		FragmentActivity host = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
		STLFragmentDialog dialog = STLFragmentDialog.getInstance("https://app.example/mkm/api/common/download?id=" + f.id);
		dialog.show(host.getSupportFragmentManager(), "stl");
		// Lets the dialog start before the caller begins waiting on it.
		AppRun.idleFor(50);
		return dialog;
	}

	private static STLObject parse(byte[] stl) {
		boolean[] done = {false};
		// The callback flips done through a one-element array, since a lambda cannot assign a
		// local; the wait polls that flag.
		STLObject o = new STLObject(stl, null, () -> done[0] = true);
		assertTrue(AppRun.waitFor(() -> done[0], 5000));
		return o;
	}

	/** A binary STL of n triangles (count in the header), the last vertex of triangle t at x = 3 + t. */
	private static byte[] binary(int n, int count) {
		// 84 bytes is the 80-byte header plus the 4-byte count, and each triangle takes 50 bytes:
		// 12 floats for the normal and three vertices, then a 2-byte attribute field.
		ByteBuffer b = ByteBuffer.allocate(84 + n * 50).order(ByteOrder.LITTLE_ENDIAN);
		b.position(80);
		b.putInt(count);
		for (int t = 0; t < n; t++) {
			// Normal (0,0,1), then vertices (0,0,0), (1,0,0) and (3+t,1,0).
			b.putFloat(0).putFloat(0).putFloat(1);
			b.putFloat(0).putFloat(0).putFloat(0);
			b.putFloat(1).putFloat(0).putFloat(0);
			b.putFloat(3 + t).putFloat(1).putFloat(0);
			b.putShort((short) 0);
		}
		return b.array();
	}
}
