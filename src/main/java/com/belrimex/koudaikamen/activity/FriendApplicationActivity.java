/*
 * Lists incoming friend applications and lets the user open each one in AddFriendActivity. The
 * list is fetched with the stored token on create, on pull-to-refresh and whenever
 * AddFriendActivity returns. Each successful response replaces mMyUserInfos and installs a fresh
 * MyAdapter, which binds avatar and nickname per row. Tapping a row passes that row's
 * FriendApplyInfo along with isjieshou "1". The search field and the add icon open the search and
 * contacts screens.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * rl_title  搜索条
 * et_search 搜索框
 * srl_add   SwipeRefreshLayout    下拉刷新
 * lv_friend 列表
 */
public class FriendApplicationActivity extends BaseActivity implements View.OnClickListener{

    private FrameLayout layoutContainer;
    private ImageView titlebar_back;
    private ImageView titlebar_add;
    private RelativeLayout rl_title;
    private EditText et_search;
    private ListView lv_friend;
    private SwipeRefreshLayout srl_add;
    /**
     * Holds the rows of the current adapter; it starts empty and is replaced by the server's list
     * on each successful load.
     */
    private ArrayList<FriendApplyInfo> mMyUserInfos;
    String lat="";
    String lng="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_application);
        initView();
        initData();
    }

    private void initData() {
        mMyUserInfos=new ArrayList<>();
        getData();
        // Pull-to-refresh runs the same request as the initial load.
        srl_add.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        getData();
    }

    /**
     * Shows no dialog; the swipe spinner is cleared on both error and response, so a failed
     * refresh stops spinning without a message.
     */
    private void getData() {
        Map<String,String> params = new HashMap<String,String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String url = "https://app.example/mkm/api/social/friendApplyList";
        OkHttpClientManager.postAsyn(url,new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<FriendApplyInfo>>>(){
            @Override
            public void onError(Request request, Exception e) {
                srl_add.setRefreshing(false);
            }
            @Override
            public void onResponse(BaseDataResult<ArrayList<FriendApplyInfo>> response) {
                srl_add.setRefreshing(false);
                if(response != null){
                    if(response.getErrorCode().equals("0")){
                        mMyUserInfos=response.getData();
                        // A new adapter is set on every successful load instead of notifying the
                        // old one, so the list redraws from the new mMyUserInfos.
                        lv_friend.setAdapter(new MyAdapter());
                    }else {
                        ToastUtils.show(response.getErrorMsg());
                    }
                }
            }
        },params);

    }

    class  MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mMyUserInfos.size() ;
        }

        @Override
        public FriendApplyInfo getItem(int position) {
            return mMyUserInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated and given a ViewHolder only once; recycled views reuse the
            // holder stored in their tag.
            if(convertView==null){
                convertView=View.inflate(FriendApplicationActivity.this,R.layout.item_friendapplication,null);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage("https://app.example/mkm/api/common/download?id="+getItem(position).getHeadImg(),holder.iv__head,getOptions(null));
            holder.tv_name.setText(getItem(position).getNickName());
            // The click listener is replaced on every bind, so a recycled row always opens the
            // item at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(FriendApplicationActivity.this,AddFriendActivity.class);
                    intent.putExtra("isjieshou", "1");
                    // Putting FriendApplyInfo into the intent requires it to be Serializable or
                    // Parcelable.
                    intent.putExtra("addfriend", getItem(position));
                    // Request code 40 is matched in onActivityResult to reload the list.
                    startActivityForResult(intent, 40);
                }
            });
            return convertView;
        }
        public class ViewHolder {

            public View rootView;
            public RoundImageView iv__head;
            public TextView tv_name;
            public ImageView iv_jj;
            public ImageView iv_js;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.iv__head = (RoundImageView) rootView.findViewById(R.id.iv__head);
                this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                this.iv_jj = (ImageView) rootView.findViewById(R.id.iv_jj);
                this.iv_js = (ImageView) rootView.findViewById(R.id.iv_js);
            }

        }

    }

    private void initView() {
        titlebar_back= (ImageView) findViewById(R.id.titlebar_back);
        titlebar_add= (ImageView) findViewById(R.id.titlebar_add);
        rl_title= (RelativeLayout) findViewById(R.id.rl_title);
        et_search= (EditText) findViewById(R.id.et_search);
        lv_friend= (ListView) findViewById(R.id.lv_friend);
        titlebar_back.setOnClickListener(this);
        et_search.setOnClickListener(this);
        titlebar_add.setOnClickListener(this);
        srl_add= (SwipeRefreshLayout) findViewById(R.id.srl_add);
        srl_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.et_search:
                startActivity(new Intent(this, ContactsAddOfSearchActivity.class));
                break;
            case R.id.titlebar_add:
                Intent intent=new Intent(this,ContactsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for request 40, including a cancel, triggers a reload, so handled
        // applications drop out of the list.
        if(requestCode == 40){
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
