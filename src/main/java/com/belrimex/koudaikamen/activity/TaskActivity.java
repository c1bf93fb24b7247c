/*
 * Shows a paged list of store activities fetched by POST. Pull-to-refresh reloads page 1, and
 * reaching the list footer appends the next page. getListData is the single fetch path: loadType 1
 * resets pageIndex and replaces the list, and loadType 2 appends to it. Both the refresh listener
 * and the load-more listener cancel the pending call first. mStoreActivityInfos holds only the
 * last page received, mAllStoreActivityInfos holds every row shown, and the adapter reads only the
 * latter.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.StoreActivityInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ListViewFooter;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskActivity extends BaseActivity {

    /**
     * Handle of the latest request, kept so a refresh or load-more can cancel it before starting
     * another.
     */
    Call call;
    private ListViewFooter lv_task;
    private SwipeRefreshLayout srl_task;
    private ImageView titlebar_back;
    private ArrayList<StoreActivityInfo> mStoreActivityInfos;
    private ArrayList<StoreActivityInfo> mAllStoreActivityInfos;
    /**
     * 1-based page number sent to the server. It is reset to 1 on a full reload and moved forward
     * before each load-more request.
     */
    int pageIndex = 1;
    /**
     * Sent as "limit", and also used in loadMore to judge whether another page can exist.
     */
    int pagesize = 20;
    private LvAdapter mLvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initView();
        initData();
    }

    /**
     * The adapter is built before the first fetch because onResponse attaches it to the list when
     * a loadType 1 result arrives.
     */
    private void initData() {

        mLvAdapter = new LvAdapter();
        getListData(1);

        lv_task.setLoadMoreListener(new ListViewFooter.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // An empty last page, or a total that is not a multiple of pagesize, means there
                // are no further pages, so the footer is simply closed. Example: 20 + 20 + 7 = 47
                // rows gives 47 % 20 = 7, so no request is made; with 40 rows, page 3 is asked
                // for.
                if (mStoreActivityInfos.size() == 0 || mAllStoreActivityInfos.size() % pagesize != 0) {
                    lv_task.loadComplete();
                } else {
                    // The pending request is dropped before pageIndex moves, so the new request is
                    // the one held in call.
                    cancelCall();
                    pageIndex++;
                    getListData(2);
                }
            }
        });
        srl_task.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh abandons any in-flight request and starts again from page 1.
                cancelCall();
                getListData(1);
            }
        });

    }

    /**
     * Cancels the stored request if there is one. Any exception thrown by cancel is printed and
     * otherwise ignored.
     */
    void cancelCall()
    {
        try{
            if(call!=null)
                call.cancel();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * loadType 1 means reload from the first page and replace the rows, and 2 means fetch
     * pageIndex and append. The request carries token, page and limit and runs asynchronously; its
     * handle is stored in call.
     */
    private void getListData(final int loadType) {
        if (loadType == 1)
            pageIndex = 1;


        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        // Records which page this request asked for, so the error handler can tell whether
        // pageIndex has since moved on.
        final int page = pageIndex;
        params.put("page", page + "");
        params.put("limit", pagesize + "");


        call = OkHttpClientManager.postAsyn("https://appserver.example/mkm/api/activity/getStoreAct",
                new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<StoreActivityInfo>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        srl_task.setRefreshing(false);
                        // Undoes the loadMore increment only if this failed request is still for
                        // the current page. Example: page 3 fails while pageIndex is 3, so
                        // pageIndex goes back to 2, and the next load-more asks for page 3 again.
                        if (loadType == 2 && pageIndex == page) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onResponse(BaseDataResult<ArrayList<StoreActivityInfo>> response) {
                        srl_task.setRefreshing(false);
                        if (response != null) {
                            // An error code of "0" is success; any other code shows the server's
                            // message as a toast. A success with null data changes nothing.
                            if (response.getErrorCode().equals("0")) {
                                srl_task.setRefreshing(false);
                                if (response.getData() != null) {
                                    mStoreActivityInfos = response.getData();
                                    if (loadType == 1) {
                                        // On a full reload the received list becomes the whole
                                        // list, and re-setting the adapter redraws the list view
                                        // from the top.
                                        mAllStoreActivityInfos = mStoreActivityInfos;
                                        lv_task.setAdapter(mLvAdapter);
                                    } else {
                                        // Appending grows the same list the adapter reads, then
                                        // tells the adapter to redraw.
                                        mAllStoreActivityInfos.addAll(mStoreActivityInfos);
                                        mLvAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                Toast.makeText(TaskActivity.this, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                , params);

    }

    private void initView() {

        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);

        titlebar_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_task = (ListViewFooter) findViewById(R.id.lv_task);
        srl_task = (SwipeRefreshLayout) findViewById(R.id.srl_task);
    }

    /**
     * Adapter over mAllStoreActivityInfos. getCount reads that list directly, so the list must be
     * set before the adapter is attached, which is the order onResponse follows.
     */
    class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAllStoreActivityInfos.size();
        }

        @Override
        public StoreActivityInfo getItem(int position) {
            return mAllStoreActivityInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its ViewHolder stored as the tag, and a
            // reused row gets its holder back from that tag.
            if (convertView == null) {
                convertView = View.inflate(TaskActivity.this, R.layout.listview_item_task, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final StoreActivityInfo item = getItem(position);
            // The store image is fetched from the download endpoint, using the store's img value
            // as the id.
            imageLoader.displayImage("https://appserver.example/mkm/api/common/download?id="+item.getStore().getImg(),holder.iv_photo,BaseActivity.getOptions(null));
            // The type code picks the name suffix and, in the click handler, the screen opened.
            // "6" opens ZuHeActivity with type "sj" and the item id. "9" opens ARWebViewActivity
            // with the item's VR url. Other types get neither, and the store name alone.
            if(item.getType().equals("6"))
                holder.tv_name.setText(item.getStore().getName()+"(组合兑换)");
            else if(item.getType().equals("9"))
                holder.tv_name.setText(item.getStore().getName()+"(商家活动)");
            else
                holder.tv_name.setText(item.getStore().getName());
            holder.tv_detail.setText(item.getName());
            holder.tv_time.setText("活动时间: "+item.getBeginTime() + "至" + item.getEndTime());

            // The listener is set again on every bind, so a recycled row opens the screen for the
            // item it now shows.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.getType().equals("6")) {
                        Intent mIntent_ZuHe = new Intent(TaskActivity.this, ZuHeActivity.class);
                        mIntent_ZuHe.putExtra("type", "sj");
                        mIntent_ZuHe.putExtra("id",item.getId());
                        startActivity(mIntent_ZuHe);
                    }else if(item.getType().equals("9")) {
                        Intent intent = new Intent(TaskActivity.this,ARWebViewActivity.class);
                        intent.putExtra("url", item.getVrUrl());
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views, looked up once at inflation, so later binds skip
         * findViewById.
         */
        public class ViewHolder {
            public View rootView;
            public ImageView iv_photo;
            public TextView tv_name;
            public TextView tv_detail;
            public TextView tv_time;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);
                this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                this.tv_detail = (TextView) rootView.findViewById(R.id.tv_detail);
                this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            }
        }
    }
}
