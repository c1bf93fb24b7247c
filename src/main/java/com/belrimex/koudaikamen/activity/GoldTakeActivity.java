/*
 * Shows the signed-in user's coin log as a paged list, fetched from the server with the login
 * token. Pull-to-refresh reloads page 1, and the list footer's load-more asks for the next page;
 * each cancels the stored in-flight call before starting another. Both paths go through
 * getListData, which shares pageIndex with its async callbacks and keeps a snapshot so that a
 * failed load-more can be rolled back. The adapter reads mAllCoinTakeInfo, which a reload replaces
 * with the response list and a load-more extends in place.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.CoinTakeInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ListViewFooter;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoldTakeActivity extends BaseActivity {
    private ImageView titlebar_back;

    private RelativeLayout rl_title;

    private ListViewFooter lv_take;
    private SwipeRefreshLayout srl_take;
    private LvAdapter mLvAdapter;
    /**
     * Holds the last page received; when it is empty, load-more stops.
     */
    private ArrayList<CoinTakeInfo> mCoinTakeInfo;
    /**
     * Holds the rows the adapter shows; it stays null until the first successful response.
     */
    private ArrayList<CoinTakeInfo> mAllCoinTakeInfo;
    /**
     * One-based page number sent to the server, changed by both listeners and by the response
     * callbacks.
     */
    int pageIndex = 1;
    int pagesize = 20;
    Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_take);
        initView();
        initData();
    }

    private void initData() {
        mLvAdapter = new LvAdapter();
        getListData(1);
        lv_take.setLoadMoreListener(new ListViewFooter.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // A partial page means there is nothing more to load
                if (mCoinTakeInfo.size() == 0 || mAllCoinTakeInfo.size() % pagesize != 0) {
                    lv_take.loadComplete();
                    return;
                }
                // The earlier call is cancelled before pageIndex moves, so the new page request
                // replaces it.
                cancelCall();
                pageIndex++;
                getListData(2);
            }
        });

        srl_take.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cancelCall();
                getListData(1);
            }
        });
    }

    /**
     * Cancels the most recent call, if there is one; any exception is printed and swallowed, and
     * the field still points at the cancelled call.
     */
    void cancelCall() {
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // loadType 1 reloads from the first page, any other value appends the next page
    private void getListData(final int loadType) {
        if (loadType == 1) {
            pageIndex = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        // Snapshot of the page this request asks for. The callbacks step pageIndex back only while
        // it still equals this value, so a refresh that has since reset it to 1 is not undone.
        final int page = pageIndex;
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pagesize);
        call = OkHttpClientManager.postAsyn("https://shop.example/mkm/api/home/coinLog", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<CoinTakeInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the spinner stops and a failed load-more steps the page back. The
                // list keeps whatever it already showed.
                srl_take.setRefreshing(false);
                if (loadType != 1 && pageIndex == page) {
                    pageIndex--;
                }
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<CoinTakeInfo>> response) {
                srl_take.setRefreshing(false);
                // A null response only stops the spinner.
                if (response != null) {
                    // Error code "0" is success; any other code shows the server's message and
                    // rolls back a load-more.
                    if (response.getErrorCode().equals("0")) {
                        srl_take.setRefreshing(false);
                        // Null data on success leaves the current rows as they are.
                        if (response.getData() != null) {
                            mCoinTakeInfo = response.getData();
                            if (loadType == 1) {
                                // A reload shares the response list itself, so later pages are
                                // appended into that same list object.
                                mAllCoinTakeInfo = mCoinTakeInfo;
                                // Because the adapter is attached only here, getCount never runs
                                // while mAllCoinTakeInfo is still null; re-attaching it on each
                                // reload redraws the list from the new data.
                                lv_take.setAdapter(mLvAdapter);
                            } else {
                                // mCoinTakeInfo now holds just the new page, while
                                // mAllCoinTakeInfo keeps growing.
                                mAllCoinTakeInfo.addAll(mCoinTakeInfo);
                                mLvAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (loadType != 1 && pageIndex == page) {
                            pageIndex--;
                        }
                        Toast.makeText(GoldTakeActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }

    /**
     * Looks up the views and makes the back arrow close the screen.
     */
    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        lv_take = (ListViewFooter) findViewById(R.id.lv_take);
        srl_take = (SwipeRefreshLayout) findViewById(R.id.srl_take);
    }

    /**
     * Serves mAllCoinTakeInfo to the list and reuses row views through a ViewHolder kept in each
     * row's tag.
     */
    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllCoinTakeInfo.size();
        }

        @Override
        public CoinTakeInfo getItem(int position) {
            return mAllCoinTakeInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and tagged only when the list has no recycled view to hand back.
            if (convertView == null) {
                convertView = View.inflate(GoldTakeActivity.this, R.layout.list_item_coinlog, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CoinTakeInfo item = getItem(position);
            holder.tv_typename.setText(item.getInfo());
            // Type "1" is shown as a gain and every other type as a spend, so num 50 gives "+50"
            // or "-50".
            if (item.getType().equals("1")) {

                holder.tv_total.setText("+" + item.getNum());
            } else {
                holder.tv_total.setText("-" + item.getNum());
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView tv_typename;
            public TextView tv_total;
            public View rootView;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.tv_total = (TextView) rootView.findViewById(R.id.tv_total);
                this.tv_typename = (TextView) rootView.findViewById(R.id.tv_typename);
            }
        }
    }
}
