/*
 * Shows the signed-in user's messages in a paged, pull-to-refresh list where each row can be
 * swiped to reveal a delete button. onCreateView finds the views and wires the listeners, then
 * refresh resets to page 1 and getData posts the token, page and limit. initAdapter merges each
 * successful page into msgList and rebuilds the adapter while keeping the scroll position. Tapping
 * a row opens the detail screen and, for unread rows, reports the read to the server. Deleting
 * asks for confirmation, removes the row only after the server accepts, and then recomputes
 * pageIndex from the list size; msgList, adapter and pageIndex are shared by all these callbacks.
 */
package com.belrimex.koudaikamen.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.MsgInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.activity.ShowSystemInfoActivity;
import com.belrimex.ui.ActionSheetDialog;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.SwipeMenu;
import com.belrimex.view.SwipeMenuCreator;
import com.belrimex.view.SwipeMenuItem;
import com.belrimex.view.SwipeMenuListView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageListFragment extends BaseFragment {
    ImageView iv_cover;
    private SwipeRefreshLayout srl_msg;

    /**
     * Rows of every loaded page in arrival order; the adapter is built over this same list, so
     * changes show after setAdapter or onDateChange.
     */
    private ArrayList<MsgInfo> msgList = new ArrayList<>();
    private CommonAdapter adapter;

    SwipeMenuListView smlv;

    private final static String SYSTEMMSGTYPECODE = "0";
    private final static String FRIENDMSGTYPECODE = "1";
    private final static String CAPTUREMSGTYPECODE = "2";
    private final static String RECOMMENDMSGTYPECODE = "3";
    private final static String SYSTEMMSG = "系统消息";
    private final static String CAPTUREMSG = "夺取提醒";
    private final static String FRIENDMSG = "添加提醒";
    private final static String RECOMMENDMSG = "推荐提醒";
    /**
     * 1-based page last requested; onLoadMore raises it before a request, and failures or empty
     * pages step it back, never below 1.
     */
    int pageIndex = 1;
    int pageSize = 20;
    /**
     * index1 holds the first visible row captured when a delete is confirmed; top is the pixel
     * offset of the first child, and both restore the scroll after a redraw.
     */
    int index1, top;
    ArrayList<TextView> tvs = new ArrayList<TextView>();

    /**
     * Stores the given string under "friend_id" in the arguments; nothing in this class reads it
     * back.
     */
    public static MessageListFragment newInstance(String str) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle bdl = new Bundle();
        bdl.putString("friend_id", str);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_message_list, container,
                false);
        // setView must run first because setListener, refresh and initS all use the views it looks
        // up.
        setView(v);
        setListener();
        refresh();
        initS();
        return v;
    }

    private void setView(View v) {
        iv_cover = (ImageView) v.findViewById(R.id.iv_cover);
        // Hides the cover on the first touch and returns false so the touch is not consumed.
        iv_cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iv_cover.setVisibility(View.GONE);
                return false;
            }
        });
        srl_msg = (SwipeRefreshLayout) v.findViewById(R.id.srl_msg);
        smlv = (SwipeMenuListView) v.findViewById(R.id.smlv);
        srl_msg.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        srl_msg.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1 and cancels any pending page request.
                refresh();
            }
        });
        smlv.setOnRefreshListener(new SwipeMenuListView.OnRefreshListener() {

            @Override
            public void onLoadMore() {
                // Advances the page before requesting, e.g. from 2 to 3; the failure paths in
                // getData and the empty-page path in initAdapter step it back.
                pageIndex++;
                getData();
            }
        });
    }

    void initS() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // Each row's delete button is 80 dp wide, converted to pixels for the current
                // screen density.
                deleteItem.setWidth(ScreenUtils.dip2px(getActivity(),80));
                deleteItem.setBackground(R.drawable.msg_del);
                menu.addMenuItem(deleteItem);
            }
        };
        smlv.setMenuCreator(creator);

        smlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to msgList.size() is past the last message row and is ignored.
                if (position != msgList.size()) {
                    final MsgInfo item = msgList.get(position);
                    Intent ed = new Intent(getActivity(), ShowSystemInfoActivity.class);
                    ed.putExtra("Content", item.getContent());
                    ed.putExtra("time", item.getCreateTime());
                    // "0" marks an unread message. The server is told at once; locally it is
                    // flagged read 300 ms later, after the detail screen has been started.
                    if (item.getIsRead().equals("0")) {
                        isReadMsg(item.getId());
                        smlv.postDelayed(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void run() {
                                item.setIsRead("1");
                                // Records the first visible row and its top offset, discards the
                                // adapter so setAdapter builds a new one, then scrolls back so the
                                // rebuild does not jump the list.
                                int index = smlv.getFirstVisiblePosition();
                                View v = smlv.getChildAt(0);
                                top = (v == null) ? 0 : v.getTop();
                                adapter = null;
                                setAdapter();
                                smlv.setSelectionFromTop(index, top);
                            }
                        }, 300);
                    }
                    if (ed != null) {
                        startActivity(ed);
                    }
                }
            }
        });
        // listener item click event
        smlv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                final MsgInfo item = msgList.get(position);
                // Index 0 is the only menu item, the delete button added by the creator above.
                switch (index) {
                    case 0:
                        new ActionSheetDialog(getActivity())
                                .builder()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("删除此消息", ActionSheetDialog.SheetItemColor.Red,
                                        new ActionSheetDialog.OnSheetItemClickListener() {

                                            @Override
                                            public void onClick(int which) {
                                                // Saved now because the server reply that completes
                                                // the delete arrives later and scrolls back to this
                                                // row.
                                                index1 = smlv.getFirstVisiblePosition();
                                                delete(item.getId(), position);

                                            }
                                        }).show();
                        break;
                }
            }
        });

        // set SwipeListener
        smlv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });
    }



    /**
     * 获取数据
     */
    private void getData() {
//        网络访问
        Map<String, String> params = new HashMap<>();
        // Page numbers start at 1 and each page holds up to pageSize (20) messages.
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("page", "" + pageIndex);
        params.put("limit", "" + pageSize);
        // The call handle is kept so refresh can cancel a page request that is still pending.
        call = OkHttpClientManager.postAsyn("https://api.example/mkm/api/home/getUserMsgList", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<MsgInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {
                srl_msg.setRefreshing(false);
                // Undoes the increment from onLoadMore, never going below 1: a failed page 3
                // leaves pageIndex at 2, so the next load-more asks for page 3 again.
                pageIndex = pageIndex > 1 ? pageIndex - 1 : 1;
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<MsgInfo>> response) {
                srl_msg.setRefreshing(false);
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    // Error code "0" means success; any other code shows the server message and
                    // rolls the page back as onError does.
                    if (status.equals("0")) {
                        initAdapter(response.getData());
                    } else {
                        pageIndex = pageIndex > 1 ? pageIndex - 1 : 1;
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void initAdapter(ArrayList<MsgInfo> data) {
        // Page 1 replaces the list; later pages are appended.
        if (pageIndex == 1) {
            msgList.clear();
        }
        if (data == null || data.size() == 0) {
            smlv.onHasMoreData((pageSize <= 0) ? true : false);
            // An empty page brings the index back to the last page that had rows, at least 1.
            pageIndex--;
            pageIndex = pageIndex > 0 ? pageIndex : 1;
            setAdapter();
        } else {
            // A full page of 20 keeps load-more available; a short page, e.g. 13 rows, marks the
            // end of the data.
            smlv.onHasMoreData((data.size() < pageSize) ? false : true);
            msgList.addAll(data);
            int index = smlv.getFirstVisiblePosition();
            View v = smlv.getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
            // Nulled so setAdapter constructs a fresh adapter instead of calling onDateChange.
            adapter = null;
            setAdapter();
            smlv.setSelectionFromTop(index, top);
        }
    }

    /**
     * Builds the adapter over msgList on first use, binding content, time and title to each row;
     * once it exists, only hands the list to onDateChange.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter<MsgInfo>(getActivity(), msgList, R.layout.item_msg, false) {
                @Override
                public void convert(ViewHolder helper, MsgInfo item) {
                    if (!item.getIsRead().equals("0")) {
                    }
                    helper.setText(R.id.tv_msg_content, item.getContent());
                    helper.setText(R.id.tv_msg_time, item.getCreateTime());
                    helper.setText(R.id.tv_msg_type, item.getTitle());
                }

            };
            smlv.setAdapter(adapter);
        } else {
            adapter.onDateChange(msgList);
        }
    }

    /**
     * Handle of the latest page request from getData; refresh cancels it before starting over.
     */
    Call call;

    /**
     * 消息已读
     *
     * @param id 消息Id
     */
    private void isReadMsg(String id) {
        // Sends the message id with the LoginUtil token; only status "200" counts as success, any
        // other status is shown as a toast, and a failed request is only logged. The caller flags
        // the row read locally whatever the result.
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        params.put("msg_id", id);
        String url = BaseConstants.V_URL + "msg/read";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<String>>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e("--json", "通知后台已读取消息。。。。。。。");
            }

            @Override
            public void onResponse(DataResult<String> response) {
                if (response != null) {
                    String status = response.getStatus();
                    String msg = response.getMsg();
                    if (status.equals("200")) {
                        Log.e("MessageListActivity", "已读取消息传递成功");
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }

    /**
     * 删除消息
     */
    void delete(String msg_id, final int position) {
        // Deletes on the server first; the local row goes away only when the reply carries error
        // code "0", so a failed request leaves the list unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", msg_id);
        // Final copy of the id so the anonymous callback can read it.
        final String delId = msg_id;
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/home/delNotifyDetail", new OkHttpClientManager.ResultCallback<BaseDataResult<?>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(BaseDataResult<?> response) {
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    if (status.equals("0")) {
                        // Matches by id rather than by the swiped position, and removes only the
                        // first match.
                        for (int i = 0; i < msgList.size(); i++) {
                            if (delId.equals(msgList.get(i).getId())) {
                                msgList.remove(i);
                                break;
                            }
                        }
                        // Recomputes the page from the rows left: 40 rows become 39, and ceil(39 /
                        // 20.0) = 2, so the next load-more asks for page 3.
                        pageIndex = (int) Math.ceil(msgList.size() / (pageSize * 1.0));
                        View v = smlv.getChildAt(0);
                        top = (v == null) ? 0 : v.getTop();
                        // Updates the existing adapter in place, then scrolls back to the row
                        // saved when the delete was confirmed.
                        adapter.onDateChange(msgList);
                        smlv.setSelectionFromTop(index1, top);
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);

    }

    /**
     * 刷新数据
     */
    private void refresh() {
        try {
            // Cancels any pending page request before the list restarts from page 1.
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted to the view's message queue so the indicator is switched on after the current
        // layout pass.
        srl_msg.post(new Runnable() {
            @Override
            public void run() {
                srl_msg.setRefreshing(true);
            }
        });
        pageIndex = 1;
        getData();
    }
}
