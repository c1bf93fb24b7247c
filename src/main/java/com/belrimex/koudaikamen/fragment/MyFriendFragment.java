/*
 * Lists the user's friends, fetched in one request with no paging, and writes the friend count
 * onto a radio button in the host activity's layout. initView finds the views, starts the first
 * load and wires the listeners; a pull cancels any pending request and reloads. A successful reply
 * replaces both the list used by row taps and the adapter, and tapping a row opens
 * StoreHouseMainActivity with that friend's id, avatar and nickname. The pending call is cancelled
 * when the view is destroyed.
 */
package com.belrimex.koudaikamen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.NearByPersonInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.MyFriendActivity;
import com.belrimex.koudaikamen.activity.StoreHouseMainActivity;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFriendFragment extends BaseFragment {
    /**
     * Latest friend-list request; cancelled by refresh and onDestroyView.
     */
    Call call;
    /**
     * Same list the adapter shows, so a click position maps to the tapped friend; null until the
     * first successful load.
     */
    private ArrayList<NearByPersonInfo> mNearByPersonInfos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_myfriend, null);
        initView(view);
        return view;
    }

    private ListView lv_myfriend;
    private SwipeRefreshLayout srl_myfriend;
    private RadioButton rb_friend;

    private void initView(View view) {
        srl_myfriend = (SwipeRefreshLayout) view.findViewById(R.id.srl_myfriend);
        lv_myfriend = ((ListView) view.findViewById(R.id.lv_myfriend));
        // Looked up in the host activity's layout, so the fragment must be hosted by
        // MyFriendActivity or this cast fails.
        rb_friend = ((RadioButton) ((MyFriendActivity) getActivity()).findViewById(R.id.rb_friend));
        getData();
        srl_myfriend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        lv_myfriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), StoreHouseMainActivity.class);
                // The click position indexes the stored list directly; "isFriend" is passed as the
                // string "1".
                intent.putExtra("userid", mNearByPersonInfos.get(position).getId());
                intent.putExtra("headerimg", mNearByPersonInfos.get(position).getHeadImg());
                intent.putExtra("nickname", mNearByPersonInfos.get(position).getNickName());
                intent.putExtra("isFriend", "1");
                startActivity(intent);
            }
        });
    }


    private void refresh() {
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        srl_myfriend.post(new Runnable() {
            @Override
            public void run() {
                srl_myfriend.setRefreshing(true);
            }
        });
        // Reloads the whole list, since this screen has no page index to reset.
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
//        网络访问
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String url = "https://api.example/mkm/api/social/myFriend";
        call = OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<NearByPersonInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                srl_myfriend.setRefreshing(false);
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<NearByPersonInfo>> response) {
                // The reply can arrive after the view is gone; returning early avoids touching
                // views that are no longer shown.
                if (getView() == null) {
                    return;
                }
                srl_myfriend.setRefreshing(false);
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        mNearByPersonInfos = response.getData();
                        setAdapter(response.getData());
                        // The count comes from the reply's size, e.g. 5 friends put 5 before the
                        // suffix.
                        rb_friend.setText(response.getData().size() + "个好友");
                    } else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        }, params);
    }

    /**
     * 设置适配器
     *
     * @param myFriendlist 好友列表
     */
    private void setAdapter(ArrayList<NearByPersonInfo> myFriendlist) {
        // A new adapter is built on every load rather than updating an existing one.
        CommonAdapter<NearByPersonInfo> adapter = new CommonAdapter<NearByPersonInfo>(getActivity(), myFriendlist, R.layout.item_myfriend, false) {
            @Override
            public void convert(ViewHolder helper, NearByPersonInfo item) {
                ImageView iv_head = (ImageView) helper.getView(R.id.iv_head);
                // The avatar address is the download endpoint followed by the friend's head image
                // id, shown with BaseActivity's display options.
                imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + item.getHeadImg(), iv_head, BaseActivity.getOptions(null));
                helper.setText(R.id.tv_name, item.getNickName());
            }
        };


        lv_myfriend.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Cancels a request still pending when the view goes away.
        if (call != null) {
            call.cancel();
        }
        super.onDestroyView();
    }
}
