/*
 * Loads one user's goods from the server into a grid and lets the viewer tick at most two of them
 * into the static SelectPutInGoodActivity.checkedGoodsList. onCreateView reads the arguments,
 * wires the grid and pull-to-refresh in initView, then calls getGoodslist, whose success response
 * goes into initAdapter; there only goods with is_valid "1" are kept, and the adapter is built
 * once and refreshed afterwards. A broadcast receiver on the static action string clears the
 * shared selection and reloads the list, and onDestroy unregisters it.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.MyBroadCast;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.SelectPutInGoodActivity;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 陈列在柜台的商品
 */

public class ShowPutInGoodsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Created on the first non-empty load; later loads reuse it through onDateChange so the grid
     * keeps the same adapter.
     */
    private CommonAdapter<GoodListInfo._Goods> mAdapter;
    private GridView gv_precious;
    private String friend_id;
    /**
     * Set to true in onCreateView only when friend_id equals the logged-in user's id.
     */
    private boolean isCangku;
    /**
     * When non-empty it is sent with the list request; when empty the loading dialog is shown
     * instead.
     */
    private String code;
    private SwipeRefreshLayout swipe_refresh;

    /**
     * Puts code and friend_id in the arguments bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static ShowPutInGoodsFragment newInstance(String code, String friend_id) {

        ShowPutInGoodsFragment fragment = new ShowPutInGoodsFragment();
        Bundle bdl = new Bundle();
        bdl.putString("code", code);
        bdl.putString("friend_id", friend_id);

        fragment.setArguments(bdl);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_show_put_in_goods, container, false);
        // friend_id is dereferenced by equals just below, so newInstance must have been given a
        // non-null id.
        friend_id = getArguments().getString("friend_id");
        code = getArguments().getString("code");

        if (friend_id.equals(LocalData.getInstance().getUserLoginInfo().getUserid())) {
            isCangku = true;
        }


        // initView must run before getGoodslist, because the request callbacks stop the
        // swipe_refresh spinner.
        initView(v);

        getGoodslist();

        initBroadCast();


        return v;
    }

    void initBroadCast() {

        // The receiver field outlives the view, so this guard keeps a recreated view from
        // registering a second receiver.
        if (myBroadCast != null) return;

        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {
            @Override
            public void OnRefreshInterface(Intent intent) {
                // The shared selection is emptied so it starts clean against the reloaded list.
                SelectPutInGoodActivity.checkedGoodsList.clear();
                getGoodslist();
            }
        });

        IntentFilter filter = new IntentFilter();

        // Any sender must broadcast exactly the static action string for this receiver to react.
        filter.addAction(action);
        getActivity().registerReceiver(myBroadCast, filter);


    }

    private MyBroadCast myBroadCast;

    void initView(View v) {
        gv_precious = (GridView) v.findViewById(R.id.gv_precious);
        swipe_refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);

        swipe_refresh.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The spinner's end offset is 24dp converted to pixels; at a display density of 2.0 that
        // is 48 px.
        swipe_refresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        swipe_refresh.setOnRefreshListener(this);


        gv_precious.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_store);

                // With two items already selected, tapping an unchecked cell only shows the toast.
                // Tapping a checked cell still reaches the else branch and unchecks it, so the
                // count can drop back to one.
                if (SelectPutInGoodActivity.checkedGoodsList.size() >= 2 && !cb.isChecked()) {
                    ToastUtils.show("最多只能投两个哦");
                } else {

                    // performClick toggles the box first, so isChecked below reads the new state,
                    // and the list add or remove follows it.
                    cb.performClick();
                    if (cb.isChecked()) {
                        // position indexes goods directly, which works because the adapter was
                        // built on this same list.
                        SelectPutInGoodActivity.checkedGoodsList.add(goods.get(position));
                    } else {
                        SelectPutInGoodActivity.checkedGoodsList.remove(goods.get(position));
                    }
                }

            }
        });

    }

    @Override
    public void onDestroy() {

        // unregisterReceiver throws for a receiver that was never registered, hence the null
        // check.
        if (myBroadCast != null) {
            getActivity().unregisterReceiver(myBroadCast);
        }

        super.onDestroy();
    }

    /**
     * Sole list backing the adapter; it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<GoodListInfo._Goods> goods = new ArrayList<>();

    void initAdapter(ArrayList<GoodListInfo._Goods> data) {

        // A null or empty response returns early, so the grid keeps whatever it showed before.
        if (data == null || data.size() == 0) return;

        goods.clear();

        for (int i = 0; i < data.size(); i++) {
            GoodListInfo._Goods good = data.get(i);

            // getIs_valid must be non-null here, since equals is called on it.
            if (good.getIs_valid().equals("1")) {
                goods.add(good);
            }
        }

        if (mAdapter == null) {
            mAdapter = new CommonAdapter<GoodListInfo._Goods>(getActivity(),
                    goods, R.layout.item_put_in_vourcher) {
                @Override
                public void convert(ViewHolder helper, GoodListInfo._Goods item) {


                    ImageView iv_content = (ImageView) helper.getView(R.id.iv_content);
                    ImageView iv_shixiao = (ImageView) helper.getView(R.id.iv_shixiao);

                    helper.setText(R.id.tv_count, "x" + item.getNums());

                    imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + item.getMod_file(), iv_content, BaseActivity.getOptions(R.drawable.moren));

                    // Only goods with is_valid "1" reach the list, so for every shown item this
                    // branch hides the expired marker.
                    if (item.getIs_valid() != null) {
                        if (item.getIs_valid().equals("1")) {
                            iv_shixiao.setVisibility(View.GONE);
                        } else {
                            iv_shixiao.setVisibility(View.VISIBLE);
                        }
                    }

                    CheckBox cb = (CheckBox) helper.getView(R.id.cb_store);
                    // Grid cells are recycled, so the checked state is set again on each bind from
                    // the shared selection.
                    if (SelectPutInGoodActivity.checkedGoodsList.contains(item)) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }


                }
            };
            gv_precious.setAdapter(mAdapter);
        } else {
            mAdapter.onDateChange(goods);
        }
    }


    private void getGoodslist() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("user_id", friend_id);
        // code must be non-null. A request with a code runs without the dialog, while one without
        // a code shows it.
        if (!code.equals("")) {
            params.put("code", code);
        } else {
            getlDialog().show();
        }

        // Both callbacks stop the refresh spinner and dismiss the dialog, whether or not it was
        // shown.
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/userGoods/goodsList", new OkHttpClientManager.ResultCallback<BaseDataResult<GoodListInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                swipe_refresh.setRefreshing(false);
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<GoodListInfo> response) {
                swipe_refresh.setRefreshing(false);
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();

                    // An error code of "0" means success; any other code is shown in a toast
                    // together with its message.
                    if (status.equals("0")) {
                        initAdapter(response.getData().getGoods());
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }


    @Override
    public void onRefresh() {
        getGoodslist();
    }

    public static String action = "ShowPutInGoodsFragment";

    /**
     * action[0] becomes the intent action and action[1] becomes the "code" extra. With only one
     * argument, the index error is caught and the intent is still sent, carrying no extra.
     */
    private void sendBroadCast(String... action) {

        Intent intent = new Intent();

        try {
            intent.setAction(action[0]);
            intent.putExtra("code", action[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().sendBroadcast(intent);
    }
}
