/*
 * Shows two coin leaderboards, friends and global, in one view, with only one board visible at a
 * time. onCreateView inflates the layout, wires both pull-to-refresh controls and loads the friend
 * board first. getFriendRanking and getWorldRanking each switch which board is visible and post
 * the login token to a ranking endpoint. On a successful, non-empty reply, each refills its
 * backing list and builds or refreshes that board's adapter, which is created once and reused.
 * Tapping a row opens that user's store house, or, for a non-friend on the global board, the
 * add-friend screen.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.RankWordInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.AddFriendActivity;
import com.belrimex.koudaikamen.activity.StoreHouseMainActivity;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 排行榜
 */
public class RankingBiFragment extends Fragment {

    /**
     * Backing list for the friend board; it is cleared and refilled from each successful non-empty
     * reply, then passed to the friend adapter.
     */
    private ArrayList<RankWordInfo> friendList = new ArrayList<>();
    private ArrayList<RankWordInfo> friendListSub = new ArrayList<>();
    /**
     * Backing list for the global board, refilled the same way as friendList.
     */
    private ArrayList<RankWordInfo> worldList = new ArrayList<>();
    private CommonAdapter<RankWordInfo> friendAdapter;
    private CommonAdapter<RankWordInfo> worldAdapter;
    private ListView lv_ranking_friend;
    private ListView lv_ranking_world;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    View view;
    SwipeRefreshLayout srl_ranking_friend;
    SwipeRefreshLayout srl_ranking_world;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ranking, null);
        // The views must be found before getFriendRanking runs, since that method changes their
        // visibility at once.
        setView(view);
        //获取界面数据
        getFriendRanking();
        initBroadCast();
        return view;
    }
    private void setView(View view) {
        srl_ranking_friend = (SwipeRefreshLayout) view.findViewById(R.id.srl_ranking_friend);
        srl_ranking_world = (SwipeRefreshLayout) view.findViewById(R.id.srl_ranking_world);
        lv_ranking_friend = (ListView) view.findViewById(R.id.lv_ranking_friend);
        lv_ranking_world = (ListView) view.findViewById(R.id.lv_ranking_world);
        lv_ranking_friend.setFocusable(false);
        lv_ranking_friend.setFocusableInTouchMode(false);
        lv_ranking_world.setFocusable(false);
        lv_ranking_world.setFocusableInTouchMode(false);
        // Each refresh listener reloads only its own board; the spinner is stopped in that
        // request's callbacks, on both success and error.
        srl_ranking_friend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //获取界面数据
                getFriendRanking();
            }
        });
        srl_ranking_world.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //获取界面数据
                getWorldRanking();
            }
        });
    }
    /**
     *好友金币 排行榜
     */
    public void getFriendRanking() {
        // Shows the friend board and hides the global one before the request starts, so the switch
        // happens even if the call fails.
        srl_ranking_friend.setVisibility(View.VISIBLE);
        lv_ranking_friend.setVisibility(View.VISIBLE);
        srl_ranking_world.setVisibility(View.GONE);
        lv_ranking_world.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<String, String>();
        // The token comes from the stored login info; the request is asynchronous, and its
        // callbacks update the views later.
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/social/friendCoinSort", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<RankWordInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stops the pull-to-refresh spinner on failure too, otherwise it would keep
                // spinning.
                srl_ranking_friend.setRefreshing(false);
                ToastUtils.show("网络错误，请稍后重试");
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<RankWordInfo>> response) {
                srl_ranking_friend.setRefreshing(false);
                // Success means a non-null reply whose error code is the string "0" and that
                // carries a data list. An empty list leaves the previous rows on screen: a reply
                // with zero entries that follows one with five still shows those five.
                if (response != null && response.getErrorCode().equals("0") && response.getData() != null) {
                    if (response.getData().size() > 0) {
                        friendList.clear();
                        friendList.addAll(response.getData());
                        setFriendAdapter();
                    }
                }
            }
        }, params);

    }

    /**
     * The adapter is built only on the first call and is attached to the current list view if it
     * is not already. Later calls hand the refilled list to onDateChange.
     */
    private void setFriendAdapter() {
        if (friendAdapter == null) {
            friendAdapter = new CommonAdapter<RankWordInfo>(getActivity(), friendList, R.layout.item_ranking) {
                @Override
                public void convert(ViewHolder helper, final RankWordInfo item) {
                    RoundImageView riv_ranking_head=helper.getView(R.id.riv_ranking_head);
                    // The avatar URL is the download endpoint with the row's head image id
                    // appended as the id query value.
                    imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + item.getHeadImg(), riv_ranking_head, BaseActivity.getOptions(null));
                    helper.setText(R.id.tv_ranking_name, item.getNickName());
                    helper.setText(R.id.tv_ranking_count, item.getNum() + "金币");
                    helper.setText(R.id.tv_ranking_no, item.getSort());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping your own row opens your store house with only the user id.
                            // Another user's row also passes head image, nickname and friend flag,
                            // and starts the activity for a result with request code 10.
                            if (item.getUserId().equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                intent.putExtra("headerimg",item.getHeadImg());
                                intent.putExtra("nickname", item.getNickName());
                                intent.putExtra("isFriend", item.getIsFriend());
                                startActivityForResult(intent,10);
                            }
                        }
                    });
                }
            };
            lv_ranking_friend.setAdapter(friendAdapter);
        } else {
            // A ListView created by a later onCreateView starts without an adapter, while
            // friendAdapter lives on with the fragment, so it is attached again here.
            if (lv_ranking_friend.getAdapter() != friendAdapter) {
                lv_ranking_friend.setAdapter(friendAdapter);
            }
            friendAdapter.onDateChange(friendList);
        }
    }

    /**
     * 全球金币  排行榜
     */
    public void getWorldRanking() {
        // Mirrors getFriendRanking for the global board: shows it and hides the friend board.
        srl_ranking_world.setVisibility(View.VISIBLE);
        lv_ranking_world.setVisibility(View.VISIBLE);
        srl_ranking_friend.setVisibility(View.GONE);
        lv_ranking_friend.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/social/worldCoinSort", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<RankWordInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                srl_ranking_world.setRefreshing(false);
                ToastUtils.show("网络错误，请稍后重试");
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<RankWordInfo>> response) {
                srl_ranking_world.setRefreshing(false);
                // Uses the same success rule as the friend board: only a non-empty data list with
                // error code "0" replaces worldList.
                if (response != null && response.getErrorCode().equals("0") && response.getData() != null) {
                    if (response.getData().size() > 0) {
                        worldList.clear();
                        worldList.addAll(response.getData());
                        setWorldAdapter();
                    }
                }
            }
        }, params);
        // Runs right after the request is queued, before any reply, so the global list view gets
        // its adapter with whatever worldList holds so far. On the first visit that list is empty,
        // and the callback fills it later.
        setWorldAdapter();
    }
    private void setWorldAdapter() {
        if (worldAdapter == null) {
            worldAdapter = new CommonAdapter<RankWordInfo>(getActivity(), worldList, R.layout.item_ranking) {
                @Override
                public void convert(ViewHolder helper, final RankWordInfo item) {
                    RoundImageView riv_ranking_head=helper.getView(R.id.riv_ranking_head);
                    imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + item.getHeadImg(), riv_ranking_head, BaseActivity.getOptions(null));
                    helper.setText(R.id.tv_ranking_name, item.getNickName());
                    helper.setText(R.id.tv_ranking_count, item.getNum() + "金币");
                    helper.setText(R.id.tv_ranking_no, item.getSort());

                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Three cases apply. Your own row opens your store house with the id
                            // only. A friend (flag "1") opens theirs with head image, nickname and
                            // flag, for a result with request code 20. Anyone else opens the
                            // add-friend screen with the user id and isjieshou set to "2".
                            if (item.getUserId().equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                startActivity(intent);
                            }
                            else if(item.getIsFriend().equals("1"))
                            {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                intent.putExtra("headerimg",item.getHeadImg());
                                intent.putExtra("nickname", item.getNickName());
                                intent.putExtra("isFriend", item.getIsFriend());
                                startActivityForResult(intent,20);
                            }
                            else{
                                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                                intent.putExtra("isjieshou","2");
                                intent.putExtra("user_id",item.getUserId());
                                startActivity(intent);
                            }
                        }
                    });

                }
            };
            lv_ranking_world.setAdapter(worldAdapter);
        } else {
            // Same reattach rule as the friend board, for a list view created after the adapter.
            if (lv_ranking_world.getAdapter() != worldAdapter) {
                lv_ranking_world.setAdapter(worldAdapter);
            }
            worldAdapter.onDateChange(worldList);
        }
    }
    void initBroadCast(){
    }
}
