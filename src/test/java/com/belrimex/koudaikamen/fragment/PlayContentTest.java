/*
 * Robolectric tests that drive the content dialog, the play screen and the goods detail dialog
 * against the stub server, checking both the views and what the server stored. Each test starts
 * from a reset process with a logged-in user, and every media player reports a 2000 ms length.
 * Shared content is written straight into the stub database under its lock, then shown over a
 * plain host screen. Network-driven results are polled with AppRun.waitFor and a timeout rather
 * than asserted at once.
 */
package com.belrimex.koudaikamen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.bean.GoodsInfo;
import com.belrimex.koudaikamen.activity.ResultActivity;
import com.belrimex.koudaikamen.activity.TreasureHuntMapActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Db;
import stubserver.StubServer;

/** Playing map content: PlayFragmentDialog ("fb": barrage, collect, share) and the PlayFragment screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayContentTest {
	private StubServer server;
	/**
	 * The logged-in user's server record, read in setUp; the collect test checks its id among the
	 * content's collectors.
	 */
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		// Runs first so that the server, login and database of an earlier test don't leak into
		// this one.
		AppRun.resetProcess();
		server = AppRun.server();
		AppRun.storeLogin("13800000341");
		me = server.db().byPhone("13800000341");
		// Every data source reports a 2000 ms length with no preparation delay, so sound content
		// can start without real media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// frames follow the looper's clock, so the endless barrage doesn't keep an idle looper busy
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void sharedPictureShowsBarrageTakesBarrageCollectAndShare() {
		Db.Send x = sharedContent("0", "img_act", "第一条");
		// as the map gets it from user/get-usend, and the map's arguments for a shared content
		TreasureHuntMapActivity.CInfo info = new Gson().fromJson(
				"{\"show_collect\":\"1\",\"is_collect\":\"0\",\"collect_total\":\"0\",\"gold_nums\":\"0\"}",
				TreasureHuntMapActivity.CInfo.class);
		// The position passed is a few metres from the one sharedContent stores, so the content
		// counts as nearby.
		PlayFragmentDialog play = PlayFragmentDialog.getInstance(x.conUrl, x.conType, null, "fb", x.id, info,
				new LatLng(22.5431, 114.0579));
		play.show(host().getSupportFragmentManager(), "");
		// Lets the dialog's views be built before they are looked up in its window.
		AppRun.idleFor(100);
		View root = play.getDialog().getWindow().getDecorView();
		ImageView iv = (ImageView) root.findViewById(R.id.iv);
		assertTrue(AppRun.waitFor(() -> iv.getDrawable() != null, 8000));
		ViewGroup barrage = (ViewGroup) root.findViewById(R.id.containerView);
		assertTrue(AppRun.waitFor(() -> shows(barrage, "第一条"), 8000));

		((EditText) root.findViewById(R.id.et_input)).setText("第二条");
		root.findViewById(R.id.tv_send).performClick();
		assertTrue(AppRun.waitFor(() -> shows(barrage, "第二条"), 8000));
		// The server appends the new barrage after the seeded one, so it sits at index 1.
		assertEquals("第二条", x.barrages.get(1));

		TextView collect = (TextView) root.findViewById(R.id.tv_shoucang);
		collect.performClick();
		assertTrue(AppRun.waitFor(() -> "1".equals(collect.getText().toString()), 8000));
		assertTrue(x.collectors.contains(me.id));
		// A second tap must not take the collect back or count it twice: after half a second the
		// count still reads 1.
		collect.performClick();
		AppRun.idleFor(500);
		assertEquals("1", collect.getText().toString());

		root.findViewById(R.id.fl_share).performClick();
		// The share panel is a PopupWindow, so it is found through the application's shadow rather
		// than in the dialog's views.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.iv_share_weibo).performClick();
		assertTrue(AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(pop.isShowing());

		((EditText) root.findViewById(R.id.et_input)).setText(" ");
		root.findViewById(R.id.tv_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playScreenShowsPictureOrPlaysSound() {
		// A one-slot array, because the listener lambda can't assign a local variable.
		ShadowMediaPlayer[] player = {null};
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		Activity pic = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PlayFragment.class)
				.putExtra("url", "https://app.example/mkm/api/common/download?id=img_act").putExtra("type", "0"));
		ImageView iv = (ImageView) pic.findViewById(R.id.iv);
		assertTrue(AppRun.waitFor(() -> iv.getDrawable() != null, 8000));
		Activity sound = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PlayFragment.class)
				.putExtra("url", "https://app.example/mkm/api/common/download?id=sfx_coin").putExtra("type", "2"));
		// Type "2" is sound: the GIF view shows and the picture view is hidden.
		assertEquals(View.VISIBLE, sound.findViewById(R.id.gif).getVisibility());
		assertEquals(View.GONE, sound.findViewById(R.id.iv).getVisibility());
		assertTrue(AppRun.waitFor(() -> player[0] != null && player[0].isReallyPlaying(), 5000));
	}

	@Test
	public void goodsDetailPagesShowNameWithCountForCoins() {
		ArrayList<GoodsInfo> goods = new ArrayList<>();
		// "jb" goods show their name with the count appended ("金币*3"), while the "sp" one below
		// shows only its name.
		goods.add(new Gson().fromJson("{\"cateCode\":\"jb\",\"num\":\"3\",\"goodsName\":\"金币\",\"goodsImg\":\"img_coin\"}", GoodsInfo.class));
		goods.add(new Gson().fromJson("{\"cateCode\":\"sp\",\"num\":\"1\",\"goodsName\":\"碎片\",\"goodsImg\":\"2130837749\"}", GoodsInfo.class));
		FragmentActivity host = host();
		GoodsDetailDialogFragment detail = GoodsDetailDialogFragment.getInstance(goods, "ar");
		detail.show(host.getSupportFragmentManager(), "");
		List<String> names = new ArrayList<>();
		// Collects the names again on each poll, and only from child fragments whose views exist,
		// until two are there; the return value is not asserted, so a timeout surfaces at the
		// assertion below.
		AppRun.waitFor(() -> {
			names.clear();
			if (!detail.isAdded()) {
				return false;
			}
			for (Fragment f : detail.getChildFragmentManager().getFragments()) {
				if (f instanceof ShareContentFragment && f.getView() != null) {
					names.add(((TextView) f.getView().findViewById(R.id.tv_con)).getText().toString());
				}
			}
			return names.size() == 2;
		}, 5000);
		// The collected names are the failure message, so a timeout shows what was actually
		// displayed.
		assertTrue(names.toString(), names.contains("金币*3") && names.contains("碎片"));
	}

	/** A picture/sound/video shared to everyone by another user, with one barrage. */
	private Db.Send sharedContent(String conType, String fileId, String barrage) {
		Db db = server.db();
		// Held across the whole insert so server threads never see a half-filled record.
		synchronized (db) {
			Db.Send x = new Db.Send();
			x.id = db.nextId();
			x.kind = "usend";
			// The owner is the other test user if that account exists, otherwise the logged-in
			// user.
			x.ownerId = db.byPhone("13800000342") == null ? me.id : db.byPhone("13800000342").id;
			x.conType = conType;
			x.conUrl = "https://app.example/mkm/api/common/download?id=" + fileId;
			x.toAll = true;
			x.lat = 22.5432;
			x.lng = 114.0580;
			// Expires one day (86,400,000 ms) from now, so the content is still live during the
			// test.
			x.expiresAt = System.currentTimeMillis() + 86400000L;
			x.barrages.add(barrage);
			db.sends.add(x);
			return x;
		}
	}

	/** A plain screen of the app to show the dialogs over. */
	private static FragmentActivity host() {
		return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
	}

	/**
	 * Looks only at direct children of the barrage container, comparing the full text of each
	 * TextView.
	 */
	private static boolean shows(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof TextView && text.equals(((TextView) g.getChildAt(i)).getText().toString())) {
				return true;
			}
		}
		return false;
	}
}
