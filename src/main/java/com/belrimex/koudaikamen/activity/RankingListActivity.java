/*
 * Shows two ranking pages, treasures and coins, in a ViewPager kept in step with a two-button
 * RadioGroup, under a header with the user's avatar, total, friend rank and world rank. onCreate
 * must run initView, setView, initData and setListener in that order, because the network
 * callbacks read vp_ranking and the listeners use views found earlier. Each tab's header strings
 * are cached in fields from its own request and copied into the same three TextViews whenever that
 * tab is chosen. Two image buttons switch both fragments between world and friend rankings, each
 * showing the other as the way back.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.MyRankInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.RankingBaoFragment;
import com.belrimex.koudaikamen.fragment.RankingBiFragment;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜
 *
 */
public class RankingListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Page order is fixed by setView: index 0 is the treasure fragment and index 1 the coin
	 * fragment, and the adapter serves pages straight from this list.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private RadioButton rb_ranking_bao,rb_ranking_bi;

	private TextView tv_bady,tv_name,tv_ranking_f,tv_ranking_w,tv_rank_type;

	private RadioGroup rg_ranking;
	private ImageView iv_more,iv_word;

	private ViewPager vp_ranking;
	/**
	 * Indexed by pager position, so rbId[i] must name the radio button for page i; onPageSelected
	 * and the checked listener both rely on this pairing.
	 */
	private int[] rbId = new int[]{R.id.rb_ranking_bao,R.id.rb_ranking_bi};
	private RankingBaoFragment mBaoFragment;
	private RankingBiFragment mBiFragment;
	private boolean isWord = false;
	/**
	 * These start empty, so choosing a tab before its response arrives blanks the header instead
	 * of showing the other tab's figures.
	 */
	private String mGold = "",mBady = "",mGoldFriend = "",mGoldWord = "";
	private String mBadyWord = "",mBadyFriend = "";

	private RoundImageView riv_ranking_myhead;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_list);
		initView();
		setView();
		initData();
		setListener();
	}

	/**
	 * Two independent requests; their responses can arrive in either order. Each result is cached
	 * and written to the header views only while its own tab is the one shown.
	 */
	private void initData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
		// Treasure ranking request; onError does nothing, so on failure the cached treasure fields
		// stay empty.
		OkHttpClientManager.postAsyn("https://api.example/mkm/api/social/myGoodsSort", new OkHttpClientManager.ResultCallback<BaseDataResult<MyRankInfo>>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(BaseDataResult<MyRankInfo> response) {
				if (response == null) {
					return;
				}
				// Only error code "0" counts as success; any other code shows the server's message
				// in a toast and leaves the cache as it was.
				if (response.getErrorCode().equals("0")){
					if (response.getData() == null){
						return;
					}
					// The avatar is fetched by appending the returned head image id to the
					// download URL; both responses carry a MyRankInfo, but only this one loads the
					// picture.
					imageLoader.displayImage("https://api.example/mkm/api/common/download?id="+response.getData().getHeadImg(),riv_ranking_myhead,getOptions(null));
					// For a num of 5 the header text becomes "5个宝贝"; the friend and world sort
					// strings are stored as returned.
					mBady = response.getData().getNum() + "个宝贝";
					mBadyWord = response.getData().getWorldSort();
					mBadyFriend = response.getData().getFriendSort();
					// Page 0 is the treasure tab, so the fresh data is shown only then; otherwise
					// it waits in the fields until the radio listener copies it.
					if (vp_ranking.getCurrentItem() == 0) {
						tv_bady.setText(mBady);
						tv_ranking_f.setText(mBadyFriend);
						tv_ranking_w.setText(mBadyWord);
					}
				}else {
					Toast.makeText(RankingListActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, params);
		// The same map is reused for the second request, and putting the token key again replaces
		// it with the same value.
		params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
		OkHttpClientManager.postAsyn("https://api.example/mkm/api/social/myCoinSort", new OkHttpClientManager.ResultCallback<BaseDataResult<MyRankInfo>>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(BaseDataResult<MyRankInfo> response) {
				if (response == null) {
					return;
				}
				if (response.getErrorCode().equals("0")){
					if (response.getData() == null){
						return;
					}
					// If the coin tab is already shown when this arrives, the header is
					// refreshed right away.
					mGold = response.getData().getNum()+"金币";
					mGoldWord = response.getData().getWorldSort();
					mGoldFriend = response.getData().getFriendSort();
					// Any page other than 0 is the coin tab; for a num of 12 the header shows
					// "12金币".
					if (vp_ranking.getCurrentItem() != 0) {
						tv_bady.setText(mGold);
						tv_ranking_f.setText(mGoldFriend);
						tv_ranking_w.setText(mGoldWord);
					}
				}else {
					Toast.makeText(RankingListActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, params);
	}

	private void setView() {
		iv_more = (ImageView) findViewById(R.id.iv_more);
		setBack(null);
		setTitle("排行榜");
		mBaoFragment = new RankingBaoFragment();
		mBiFragment = new RankingBiFragment();
		fragments.add(mBaoFragment);
		fragments.add(mBiFragment);
		rg_ranking = (RadioGroup) findViewById(R.id.rg_ranking);

		vp_ranking = (ViewPager) findViewById(R.id.vp_ranking);
		// Pages come straight from the fragments list, two in total.
		vp_ranking.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return fragments.get(pos);
			}
		});
		vp_ranking.setCurrentItem(0);
		// Registered after setCurrentItem(0), so the initial selection does not go through
		// onPageSelected.
		vp_ranking.setOnPageChangeListener(this);
	}

	private void setListener() {
		rg_ranking.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Moves the pager and swaps the header to that tab's cached strings; when the
				// check came from a swipe, setCurrentItem targets the page already shown.
				if (checkedId == rbId[0]){
					vp_ranking.setCurrentItem(0);
					tv_bady.setText(mBady);
					tv_ranking_f.setText(mBadyFriend);
					tv_ranking_w.setText(mBadyWord);
				}else{
					vp_ranking.setCurrentItem(1);
					tv_bady.setText(mGold);
					tv_ranking_f.setText(mGoldFriend);
					tv_ranking_w.setText(mGoldWord);
				}
			}
		});
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches both fragments to world rankings and hides this button in favour of
				// iv_word, which switches them back.
				tv_rank_type.setText("世界排行");
				mBiFragment.getWorldRanking();
				mBaoFragment.getWorldRanking();
				iv_more.setVisibility(View.GONE);
				iv_word.setVisibility(View.VISIBLE);
			}
		});
		iv_word.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverses the world toggle: both fragments reload friend rankings and iv_more
				// becomes the visible button again.
				tv_rank_type.setText("好友排行");
				mBaoFragment.getFriendRanking();
				mBiFragment.getFriendRanking();
				iv_word.setVisibility(View.GONE);
				iv_more.setVisibility(View.VISIBLE);
			}

		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {

		// A swipe checks the matching radio button, which fires the checked listener and so
		// refreshes the header for the new page.
		rg_ranking.check(rbId[pos]);
	}

	private void initView() {
		// Finds the header views; iv_more is looked up in setView instead, and both toggles must
		// be found before setListener runs.
		rb_ranking_bao = (RadioButton) findViewById(R.id.rb_ranking_bao);
		rb_ranking_bi = (RadioButton) findViewById(R.id.rb_ranking_bi);
		riv_ranking_myhead = (RoundImageView) findViewById(R.id.riv_ranking_myhead);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_ranking_f = (TextView) findViewById(R.id.tv_ranking_f);
		tv_bady = (TextView) findViewById(R.id.tv_bady);
		tv_ranking_w = (TextView) findViewById(R.id.tv_ranking_w);
		tv_rank_type = (TextView) findViewById(R.id.tv_rank_type);
		iv_word = (ImageView) findViewById(R.id.iv_word);
	}
}
