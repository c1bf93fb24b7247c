/*
 * Exercises OkHttpClientManager against the server AppRun provides. Two POSTs parse into the two
 * answer shapes, BaseDataResult with errorCode and DataResult with status. A body that does not
 * parse reaches onError and leaves the request path in OkHttpClientManager.json, and two downloads
 * must land in two files. Every callback writes into result or error, and answer() waits on them
 * and hands back the parsed value.
 */
package com.belrimex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.LoadingImgInfo;
import com.belrimex.bean.SettingsInfo;
import com.belrimex.koudaikamen.AppRun;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** The rules every server call rests on: answer shapes, parse failures, the server setting, downloads. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		server = AppRun.server();
	}

	/** What the last callback got: the parsed answer, or the error. */
	private final AtomicReference<Object> result = new AtomicReference<>();
	private final AtomicReference<Exception> error = new AtomicReference<>();
	/**
	 * Shared callback for the loadingImg answer shape, used by the first and second tests and
	 * writing into result or error.
	 */
	private final OkHttpClientManager.ResultCallback<BaseDataResult<LoadingImgInfo>> loadingImg =
			new OkHttpClientManager.ResultCallback<BaseDataResult<LoadingImgInfo>>() {
				@Override
				public void onError(Request request, Exception e) {
					error.set(e);
				}

				@Override
				public void onResponse(BaseDataResult<LoadingImgInfo> response) {
					result.set(response);
				}
			};

	@Test
	public void bothAnswerShapesReachTheCallbacksTypeFromTheStandIn() {
		// written for api.example, as the app writes it; a null form value as a logged-out user sends it
		Map<String, String> params = new HashMap<>();
		params.put("token", null);
		OkHttpClientManager.postAsyn("https://api.example/mkm/api/common/loadingImg", loadingImg, params);
		// answer() clears result with getAndSet(null), so the wait for the second request cannot
		// see this first answer.
		BaseDataResult<LoadingImgInfo> img = answer();
		assertEquals("0", img.getErrorCode());
		assertEquals("img_loading", img.getData().getImg());

		// The second call sends a stored login's token to V_URL, and its shape reports success as
		// status "200" instead of errorCode "0".
		params.put("token", AppRun.storeLogin("17600001001").getToken());
		OkHttpClientManager.postAsyn(BaseConstants.V_URL + "user/all-settings",
				new OkHttpClientManager.ResultCallback<DataResult<SettingsInfo>>() {
					@Override
					public void onError(Request request, Exception e) {
						error.set(e);
					}

					@Override
					public void onResponse(DataResult<SettingsInfo> response) {
						result.set(response);
					}
				}, params);
		DataResult<SettingsInfo> settings = answer();
		assertEquals("200", settings.getStatus());
		assertEquals("1", settings.getData().getEnable_push_uget());
	}

	@Test
	public void bodyThatDoesNotParseReachesOnErrorWithJsonKept() {
		// Sent with no params to a page whose body is not a BaseDataResult<LoadingImgInfo>, so
		// only onError is expected to fire.
		OkHttpClientManager.postAsyn("https://server.example/mkm/singlePage/about", loadingImg);
		assertTrue(AppRun.waitFor(() -> error.get() != null, 5000));
		assertNull(result.get());
		// The kept json text is expected to include the request path along with the raw reply.
		assertTrue(OkHttpClientManager.json.contains("/mkm/singlePage/about"));
	}

	@Test
	public void downloadUrlsDifferingOnlyInIdAreSavedToTwoFiles() throws Exception {
		// Both downloads go to one cache subdirectory; their URLs share the path and differ only
		// in id.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
		String a = download("https://files.example/mkm/api/common/download?id=img_loading", dir);
		String b = download("https://files.example/mkm/api/common/download?id=img_coin", dir);
		// Different returned paths show that the saved name depends on the id, not just the URL
		// path.
		assertNotEquals(a, b);
		synchronized (server.db()) {
			assertArrayEquals(server.db().file("img_loading").bytes, Files.readAllBytes(new File(a).toPath()));
			assertArrayEquals(server.db().file("img_coin").bytes, Files.readAllBytes(new File(b).toPath()));
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T answer() {
		// Waits until either callback fires. A result is taken with getAndSet(null); if none came,
		// the error's text becomes the assertion message.
		assertTrue(AppRun.waitFor(() -> result.get() != null || error.get() != null, 5000));
		T r = (T) result.getAndSet(null);
		assertNotNull(String.valueOf(error.get()), r);
		return r;
	}

	/**
	 * Returns the saved file path that the callback receives.
	 */
	private String download(String url, File dir) {
		OkHttpClientManager.downloadAsyn(url, dir.getPath(), new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				error.set(e);
			}

			@Override
			public void onResponse(String response) {
				result.set(response);
			}
		});
		return answer();
	}
}
