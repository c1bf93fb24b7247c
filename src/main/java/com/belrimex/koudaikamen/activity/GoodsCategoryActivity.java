/*
 * Lists the goods of one category in pages, taking the category code and title from the launching
 * intent. Pull-to-refresh reloads page 1, and the footer's load-more requests the next page; each
 * cancels the stored call first. getListViewData sends page, limit and cateCode, and its callbacks
 * either replace or extend mAllGoodsListInfos. A page snapshot lets a failed load-more step
 * pageIndex back, and tapping a row opens MallGoodsDetailActivity for that item's id.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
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
import com.belrimex.bean.GoodsListInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ListViewFooter;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsCategoryActivity extends BaseActivity {

    private TextView titlebar_title;
    private ImageView titlebar_back;
    private RelativeLayout rl_title;
    private ListViewFooter lv_goods;
    private SwipeRefreshLayout srl_goods;
    /**
     * Category code sent with every page request, read from the "cateCode" extra.
     */
    private String mCateCode;
    private String mName;
    private LvGoodsAdapter mLvGoodsAdapter;
    /**
     * Holds the most recent page from the server; an empty page ends load-more.
     */
    private ArrayList<GoodsListInfo> mGoodsListInfos;
    /**
     * Holds the rows the adapter shows; it stays null until the first successful response.
     */
    private ArrayList<GoodsListInfo> mAllGoodsListInfos;
    /**
     * One-based page number, shared by both listeners and by the response callbacks.
     */
    int pageIndex = 1;
    int pagesize = 20;
    Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_category);
        initView();
        initData();
    }

    private void initData() {
        // Intent extras must be present, since cateCode goes into every request and name becomes
        // the title.
        mCateCode = getIntent().getExtras().getString("cateCode");
        mName = getIntent().getExtras().getString("name");
        titlebar_title.setText(mName);
        mLvGoodsAdapter = new LvGoodsAdapter();
        // The first load runs before the listeners are set and uses loadType 1, so it starts at
        // page 1.
        getListViewData(1);

        srl_goods.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cancelCall();
                getListViewData(1);
            }
        });

        lv_goods.setLoadMoreListener(new ListViewFooter.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // A partial page means there is nothing more to load
                if (mGoodsListInfos.size() == 0 || mAllGoodsListInfos.size() % pagesize != 0) {
                    lv_goods.loadComplete();
                    return;
                }
                // The earlier call is cancelled before pageIndex moves, so the new page request
                // replaces it.
                cancelCall();
                pageIndex++;
                getListViewData(2);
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

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        lv_goods = (ListViewFooter) findViewById(R.id.lv_goods);
        srl_goods = (SwipeRefreshLayout) findViewById(R.id.srl_goods);
    }

    // loadType 1 reloads from the first page, any other value appends the next page
    private void getListViewData(final int loadType) {
        // A reload always restarts at page 1, whatever page load-more had reached.
        if (loadType == 1) {
            pageIndex = 1;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Snapshot compared in both failure paths, so only this request's own increment is undone.
        final int page = pageIndex;
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pagesize);
        params.put("cateCode", mCateCode);
        call = OkHttpClientManager.postAsyn("https://shop.example/mkm/api/mall/goods",
                new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<GoodsListInfo>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        srl_goods.setRefreshing(false);
                        // Worked example: load-more moved pageIndex from 2 to 3 and the request
                        // fails; pageIndex still equals 3, so it goes back to 2 and the next
                        // scroll retries page 3.
                        if (loadType != 1 && pageIndex == page) pageIndex--;
                    }

                    @Override
                    public void onResponse(BaseDataResult<ArrayList<GoodsListInfo>> response) {
                        srl_goods.setRefreshing(false);
                        if (response != null) {
                            // "0" means success; any other code shows the server's message in a
                            // toast.
                            if (response.getErrorCode().equals("0")) {
                                srl_goods.setRefreshing(false);
                                // Null data on success leaves the current rows unchanged.
                                if (response.getData() != null) {
                                    mGoodsListInfos = response.getData();
                                    if (loadType == 1) {
                                        // On a reload the response list itself becomes the
                                        // adapter's list, and the adapter is attached again so the
                                        // list redraws from it.
                                        mAllGoodsListInfos = mGoodsListInfos;
                                        lv_goods.setAdapter(mLvGoodsAdapter);
                                    } else {
                                        // Later pages are appended into the list object that the
                                        // last reload received.
                                        mAllGoodsListInfos.addAll(mGoodsListInfos);
                                        mLvGoodsAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                if (loadType != 1 && pageIndex == page) pageIndex--;
                                Toast.makeText(GoodsCategoryActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, params);
    }

    /**
     * Serves mAllGoodsListInfos to the list and reuses row views through a ViewHolder kept in each
     * row's tag.
     */
    class LvGoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllGoodsListInfos.size();
        }

        @Override
        public GoodsListInfo getItem(int position) {
            return mAllGoodsListInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;

            // A row is inflated and tagged only when no recycled view is handed back.
            if (convertView == null) {
                convertView = View.inflate(GoodsCategoryActivity.this, R.layout.item_goods_data, null);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listener below captures the item bound in this call.
            final GoodsListInfo item = getItem(position);
            // The image is requested by appending the item's img value to the download endpoint,
            // through the shared imageLoader with BaseActivity.getOptions(null).
            imageLoader.displayImage("https://shop.example/mkm/api/common/download?id=" + item.getImg(), mHolder.iv_photo, BaseActivity.getOptions(null));
            mHolder.tv_name.setText(item.getName());
            // The item code and stock count are shown behind fixed labels.
            mHolder.tv_number.setText("编号: " + item.getCode());
            mHolder.tv_title.setText("库存: " + item.getTotal());
            // Pay type 1 shows coins, 2 shows the price in RMB and 3 shows both; coin 100 and
            // price 9.9 under type 3 give "100金币 或 9.9RMB". Any other value sets nothing here.
            if (item.getPayType().equals("1")) {

                mHolder.tv_money.setText(item.getCoin() + "金币");
            } else if (item.getPayType().equals("2")) {
                mHolder.tv_money.setText(item.getPrice() + "RMB");
            } else if (item.getPayType().equals("3")) {
                mHolder.tv_money.setText(item.getCoin() + "金币 或 " + item.getPrice() + "RMB");
            }
            // The listener is set again on every bind, so a recycled row opens the item it
            // currently shows.
            mHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the item's id under the "id" extra.
                    Intent intent = new Intent(GoodsCategoryActivity.this, MallGoodsDetailActivity.class);
                    intent.putExtra("id",item.getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches each row's child views so they are looked up once per inflated row.
         */
        public class ViewHolder {
            public ImageView iv_photo;
            public TextView tv_name;
            public TextView tv_number;
            public TextView tv_title;
            public TextView tv_money;
            public View rootView;
            public ImageView imageView;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);
                this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                this.tv_number = (TextView) rootView.findViewById(R.id.tv_number);
                this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
                this.tv_money = (TextView) rootView.findViewById(R.id.tv_money);
                this.imageView = (ImageView) rootView.findViewById(R.id.imageView);
            }
        }
    }
}
