/*
 * Shows two rankings of users by goods count, one for friends and one for all users, in one layout
 * where only one list is visible at a time. Each fetch method first switches visibility to its own
 * list, then posts the login token. On a "0" code with non-empty data, it refills its list field
 * in place and binds it through an adapter that is created once and reused. Swipe refresh on each
 * list repeats that list's fetch, and the friend ranking loads when the view is created. Tapping a
 * row opens the user's storehouse, or for a non-friend in the world list, the add-friend screen.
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
import android.widget.Toast;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.MyGoodRankInfo;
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

public class RankingBaoFragment extends Fragment {
    View view;
    private ListView lv_ranking_friend, lv_ranking_world;
    SwipeRefreshLayout srl_ranking_friend, srl_ranking_world;
    private CommonAdapter<RankWordInfo> friendAdapter, worldAdapter;
    /**
     * Own ranking info; when set, it shifts the friend list numbering in setFriendAdapter.
     */
    private MyGoodRankInfo myGoodRankInfo;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ranking, null);
        setView(view);
        // The friend list is the default; the world list loads only through getWorldRanking,
        // either by an outside call or by refreshing that list.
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
        srl_ranking_world.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWorldRanking();
            }
        });
        srl_ranking_friend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFriendRanking();
            }

        });
    }

    /**
     * Backing lists are cleared and refilled rather than replaced, because each adapter is built
     * over the list object itself.
     */
    private ArrayList<RankWordInfo> friendList = new ArrayList<>();
    private ArrayList<RankWordInfo> friendListSub = new ArrayList<>();
    private ArrayList<RankWordInfo> worldList = new ArrayList<>();

    public void getFriendRanking() {
        // Because this hides the world views, calling either fetch also switches which list the
        // user sees.
        srl_ranking_friend.setVisibility(View.VISIBLE);
        lv_ranking_friend.setVisibility(View.VISIBLE);
        srl_ranking_world.setVisibility(View.GONE);
        lv_ranking_world.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String childImage = "https://api.service.example/mkm/api/social/friendGoodsSort";
        OkHttpClientManager.postAsyn(childImage, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<RankWordInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                srl_ranking_friend.setRefreshing(false);
                ToastUtils.show("网络错误，请稍后重试");
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<RankWordInfo>> response) {
                srl_ranking_friend.setRefreshing(false);
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        // Empty or missing data keeps the previous rows. Any other error code
                        // shows the server message, but only while the fragment is still attached
                        // to an activity.
                        if (response.getData() != null && response.getData().size() > 0) {
                            friendList.clear();
                            friendList.addAll(response.getData());
                            setFriendAdapter();
                        }
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, params);
    }

    private void setFriendAdapter() {
        // The adapter is created once over friendList; later loads reattach it if the ListView
        // holds another adapter, then pass the refilled list to onDateChange.
        if (friendAdapter == null) {
            friendAdapter = new CommonAdapter<RankWordInfo>(getActivity(), friendList, R.layout.item_ranking) {
                @Override
                public void convert(final ViewHolder helper, final RankWordInfo item) {
                    RoundImageView riv_ranking_head = (RoundImageView) helper.getView(R.id.riv_ranking_head);
                    imageLoader.displayImage("https://api.service.example/mkm/api/common/download?id=" + item.getHeadImg(), riv_ranking_head, BaseActivity.getOptions(null));
                    helper.setText(R.id.tv_ranking_name, item.getNickName());
                    helper.setText(R.id.tv_ranking_count, item.getNum() + "个宝贝");
                    // This server-provided sort text is overwritten below by a position-based
                    // rank.
                    helper.setText(R.id.tv_ranking_no, item.getSort());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The signed-in user's own row opens the storehouse with only the user
                            // id; other rows also pass the head image, nickname and the server's
                            // isFriend flag.
                            if (item.getUserId().equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                intent.putExtra("headerimg", item.getHeadImg());
                                intent.putExtra("nickname", item.getNickName());
                                intent.putExtra("isFriend", item.getIsFriend());
                                startActivity(intent);
                            }
                        }
                    });

                    // Rank is the row position plus one, or plus two once myGoodRankInfo is set
                    // and its friend range is at or below that number: with range 3, positions 0,
                    // 1, 2, 3 show 1, 2, 4, 5, leaving 3 free.
                    helper.setText(R.id.tv_ranking_no, helper.getPosition() + 1 + "");
                    if (myGoodRankInfo != null
                            && Integer.parseInt(myGoodRankInfo.getFriend_goods_range()) <= helper.getPosition() + 1) {
                        helper.setText(R.id.tv_ranking_no, helper.getPosition() + 2 + "");
                    }
                }
            };
            lv_ranking_friend.setAdapter(friendAdapter);
        } else {
            if (lv_ranking_friend.getAdapter() != friendAdapter) {
                lv_ranking_friend.setAdapter(friendAdapter);
            }
            friendAdapter.onDateChange(friendList);
        }

    }

    public void getWorldRanking() {
        // Mirrors getFriendRanking for the world list, with the visibility switch reversed.
        srl_ranking_world.setVisibility(View.VISIBLE);
        lv_ranking_world.setVisibility(View.VISIBLE);
        srl_ranking_friend.setVisibility(View.GONE);
        lv_ranking_friend.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String childImage = "https://api.service.example/mkm/api/social/worldGoodsSort";
        OkHttpClientManager.postAsyn(childImage, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<RankWordInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                srl_ranking_world.setRefreshing(false);
                ToastUtils.show("网络错误，请稍后重试");
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<RankWordInfo>> response) {
                // The spinner is stopped only inside this null check; failures stop it in onError.
                if (response != null) {
                    srl_ranking_world.setRefreshing(false);
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (status.equals("0")) {
                        if (response.getData() != null && response.getData().size() > 0) {
                            worldList.clear();
                            worldList.addAll(response.getData());
                            setWorldAdapter();
                        }

                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }, params);

    }

    private void setWorldAdapter() {
        if (worldAdapter == null) {
            // World rows keep the server's sort text as their rank, unlike friend rows.
            worldAdapter = new CommonAdapter<RankWordInfo>(getActivity(), worldList, R.layout.item_ranking) {
                @Override
                public void convert(final ViewHolder helper, final RankWordInfo item) {
                    RoundImageView riv_ranking_head = (RoundImageView) helper.getView(R.id.riv_ranking_head);
                    imageLoader.displayImage("https://api.service.example/mkm/api/common/download?id=" + item.getHeadImg(), riv_ranking_head, BaseActivity.getOptions(null));
                    helper.setText(R.id.tv_ranking_name, item.getNickName());
                    helper.setText(R.id.tv_ranking_count, item.getNum() + "个宝贝");
                    helper.setText(R.id.tv_ranking_no, item.getSort());
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Three cases: the user's own row opens the storehouse with the id
                            // only; a friend (isFriend "1") also passes head image, nickname and
                            // flag; anyone else opens AddFriendActivity with isjieshou "2" and the
                            // user id.
                            if (item.getUserId().equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                startActivity(intent);
                            } else if (item.getIsFriend().equals("1")) {
                                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                                intent.putExtra("userid", item.getUserId());
                                intent.putExtra("headerimg", item.getHeadImg());
                                intent.putExtra("nickname", item.getNickName());
                                intent.putExtra("isFriend", item.getIsFriend());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                                intent.putExtra("isjieshou", "2");
                                intent.putExtra("user_id", item.getUserId());
                                startActivity(intent);
                            }

                        }
                    });

                }
            };
            lv_ranking_world.setAdapter(worldAdapter);
        } else {
            // Same reuse rule as the friend adapter: reattach it if another adapter was set, then
            // refresh it with worldList.
            if (lv_ranking_world.getAdapter() != worldAdapter) {
                lv_ranking_world.setAdapter(worldAdapter);
            }
            worldAdapter.onDateChange(worldList);
        }
    }


    //-----------广播-----------
    void initBroadCast() {
    }


}
