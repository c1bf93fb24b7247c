/*
 * Shows one video together with a scrolling feed of its comments, and lets the user comment on,
 * like and share it. newInstance packs the video, its position and the coordinates into the
 * arguments. onCreateView reads those arguments, sets up the player and then fetches the comments.
 * Fetched comments fill mAllPingLunInfos, which the adapter reads directly, and a Timer posts to
 * mHandler every two seconds to drop the front row and refill from mPingLunInfos, giving a ticker.
 * Sending a comment inserts it into that list at once and then posts it to the server, while
 * visibility changes drive onResume and onPause, which start or pause the player and stop the
 * ticker.
 */
package com.belrimex.videoplay.otheradapter;

import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.DataInfo;
import com.belrimex.bean.PingLunInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.MyRecycleView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.videoplay.JZMediaManager;
import com.belrimex.videoplay.JZUtils;
import com.belrimex.videoplay.JZVideoPlayerStandard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContentFragment extends Fragment implements View.OnClickListener {

    private JZVideoPlayerStandard videoplayer;
    private MyRecycleView rv_pl;
    /**
     * Holds the last fetched page whole, as the source the handler copies from whenever the shown
     * list runs short.
     */
    private ArrayList<PingLunInfo> mPingLunInfos;
    private VideoInfo mVideoInfo;
    private ItemAnimatorAdapter mAdapter;
    private EditText et_input;
    private Timer mTimer;
    private double mLat;
    private double mLng;
    private ImageView tv_send;
    private ImageView iv_dianzan;
    private TextView tv;
    private ImageView iv_share;
    /**
     * Holds the rows the adapter shows: the ticker drains it from the front, and sent comments are
     * inserted into it locally.
     */
    private ArrayList<PingLunInfo> mAllPingLunInfos;
    /**
     * Holds the latest comment-list request so cancelCall can abort it; the other requests are not
     * stored here.
     */
    Call call;
    /**
     * Any exception thrown while cancelling is printed and swallowed, so callers never see it.
     */
    void cancelCall(){
        try {


            if (call != null) {
                call.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A pageType of 1 resets pageIndex to 1, and each request asks for up to pagesize items of
     * page pageIndex.
     */
    int pageIndex = 1;
    int pagesize = 200;

    /**
     * The values go into a Bundle so Android can hand them back when it recreates the fragment;
     * putSerializable requires VideoInfo to be Serializable.
     */
    public static Fragment newInstance(VideoInfo videoInfo, int position, double mLat, double mLng) {

        Bundle arguments = new Bundle();
        arguments.putSerializable("videoInfo", videoInfo);
        arguments.putInt("position", position);
        arguments.putDouble("lat", mLat);
        arguments.putDouble("lng", mLng);

        ContentFragment contentFragment = new ContentFragment();
        contentFragment.setArguments(arguments);
        return contentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_content, container, false);
        // initView must run first, because it sets mVideoInfo, which getListData reads for the
        // topic id.
        initView(inflate);
        initPingLun();
        return inflate;
    }

    private void initPingLun() {
        rv_pl.setItemAnimator(new DefaultItemAnimator());

        rv_pl.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 10 px of space above and below each comment row.
                outRect.set(0, 10, 0, 10);
            }
        });
        rv_pl.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An empty list until the comments load, so a comment sent before then is shown.
        mAllPingLunInfos = new ArrayList<>();
        mAdapter = new ItemAnimatorAdapter();
        rv_pl.setAdapter(mAdapter);

        // Page type 1 makes the fetched page replace the shown list instead of extending it.
        getListData(1);
    }

    private boolean isFrist = true;

    /**
     * Page type 1 replaces the shown list with the fetched page; any other type appends the page
     * and stops the ticker, which restarts below if the result holds more than 6 items.
     */
    private void getListData(final int pageType) {
        if (pageType == 1) {
            pageIndex = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("page", pageIndex + "");
        params.put("limit", pagesize + "");
        params.put("topicId", mVideoInfo.getId());

        call = OkHttpClientManager.postAsyn("https://app.example/mkm/api/social/topicComment", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<PingLunInfo>>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<PingLunInfo>> response) {
                if (response != null) {
                    // Only the error code "0" counts as success; any other code shows the server's
                    // message in a toast.
                    if (response.getErrorCode().equals("0")) {
                        if (response.getData() != null) {
                            mPingLunInfos = response.getData();
                            if (pageType == 1) {
                                // After this, mAllPingLunInfos holds its own copy, so draining it
                                // leaves mPingLunInfos whole for refills.
                                mAllPingLunInfos = new ArrayList<>(mPingLunInfos);
                            } else {
                                mAllPingLunInfos.addAll(mPingLunInfos);
                                stopTimer();
                            }

                            // A fresh adapter forces a full rebind from the list, because no
                            // item-level notification describes a wholesale swap of its contents.
                            mAdapter = new ItemAnimatorAdapter();
                            rv_pl.setAdapter(mAdapter);
                            Log.i("777777","+++++++++");
                            // Six is the threshold: with 10 fetched comments the ticker starts,
                            // while with 6 or fewer it stays off and the rows stay still.
                            if (mAllPingLunInfos.size() > 6) {
                                startTimer();
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), response.getErrorMsg(), Toast.LENGTH_SHORT).show();

                    }
                }
            }


        }, params);
    }


    /**
     * Every 2000 ms, starting at once, runs on the Timer thread and asks mHandler to refill the
     * list from the last fetched page when fewer than 6 items remain, then to drop the front item,
     * so the comments scroll like a ticker.
     */
    private void startTimer() {
        // Cancelling any earlier Timer first keeps a single ticker posting messages.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only a message is posted from here; the list and the adapter are touched on
                // mHandler's thread.
                mHandler.sendEmptyMessage(1);
            }
        }, 0, 2000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * This handler is built with the fragment on the creating thread's looper. Removal and notify
     * therefore happen there, not on the Timer thread. Each message refills the list when it runs
     * short and removes one item from the front.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: with 4 rows left and a last page of 10, start is 4, the list grows to 14,
            // rows 4 to 13 are reported inserted, and the removal below leaves 13.
            if (mAdapter.getItemCount() < 6 && mPingLunInfos != null) {
                int start = mAllPingLunInfos.size();
                mAllPingLunInfos.addAll(mPingLunInfos);
                mAdapter.notifyItemRangeInserted(start, mPingLunInfos.size());
            }
            // Guards remove(0) when the list is empty and the refill added nothing, as happens for
            // a topic with no comments.
            if (mAllPingLunInfos.isEmpty())
                return;
            mAllPingLunInfos.remove(0);
            mAdapter.notifyItemRemoved(0);


        }
    };
    public ImageLoader imageLoader =ImageLoader.getInstance();
    private void initView(View inflate) {

        rv_pl = (MyRecycleView) inflate.findViewById(R.id.rv);
        videoplayer = (JZVideoPlayerStandard) inflate.findViewById(R.id.videoplayer);

        // The player source and the thumbnail (with a _cut suffix) are both built from the video's
        // source id.
        videoplayer.setUp("https://app.example/mkm/api/common/download?id="+((VideoInfo)getviderinfo()).getSource(), 1, "");
        // The thumbnail is loaded only when this player is not the one currently playing.
        if(!videoplayer.isCurrentPlay()) {
            imageLoader.displayImage("https://app.example/mkm/api/common/download?id=" + ((VideoInfo) getviderinfo()).getSource() + "_cut", videoplayer.thumbImageView);
        }
        et_input = (EditText) inflate.findViewById(R.id.et_input);
        tv_send = (ImageView) inflate.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);

        iv_dianzan = (ImageView) inflate.findViewById(R.id.iv_dianzan);
        iv_dianzan.setOnClickListener(this);

        tv = (TextView) inflate.findViewById(R.id.tv);
        tv.setOnClickListener(this);

        iv_share = (ImageView) inflate.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 4 from the keyboard sends the comment; returning false also leaves the
                // event to the default handling.
                if (actionId == 4) {
                    sendPL();
                }
                return false;
            }
        });

        // Read at the end of view setup, because initPingLun, which runs next, needs mVideoInfo.
        mVideoInfo = (VideoInfo) getviderinfo();
        mLat = getArguments().getDouble("lat");
        mLng = getArguments().getDouble("lng");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else if (!isVisibleToUser) {
            onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getUserVisibleHint()) {
            //用getUserVisibleHint代替当前fragment的显示状态
            Log.i("JiaoZiVideoPlayer", "onClick start [" + hashCode() + "] ");
            if (videoplayer.dataSourceObjects != null && JZUtils.getCurrentFromDataSource(videoplayer.dataSourceObjects, videoplayer.currentUrlMapIndex) != null) {
                // start, pause, resume or replay depending on the player state
                if (videoplayer.currentState == 0) {
                    // A source that starts with neither "file" nor "/" on a connection without
                    // Wi-Fi shows the Wi-Fi dialog and defers playback, unless the shared
                    // WIFI_TIP_DIALOG_SHOWED flag is already set.
                    if (!JZUtils.getCurrentFromDataSource(videoplayer.dataSourceObjects, videoplayer.currentUrlMapIndex).toString().startsWith("file") &&
                            !JZUtils.getCurrentFromDataSource(videoplayer.dataSourceObjects, videoplayer.currentUrlMapIndex).toString().startsWith("/") &&
                            !JZUtils.isWifiConnected(getContext()) && !JZVideoPlayerStandard.WIFI_TIP_DIALOG_SHOWED) {

                        videoplayer.showWifiDialog(0);
                        return;
                    }

                    videoplayer.startVideo();
                    videoplayer.onEvent(0);
                } else if (videoplayer.currentState == 3) {
                    videoplayer.onEvent(3);
                    Log.d("JiaoZiVideoPlayer", "pauseVideo [" + hashCode() + "] ");
                    JZMediaManager.pause();
                    videoplayer.onStatePause();
                } else if (videoplayer.currentState == 5) {
                    videoplayer.onEvent(4);
                    JZMediaManager.start();
                    videoplayer.onStatePlaying();
                } else if (videoplayer.currentState == 6) {
                    videoplayer.onEvent(2);
                    videoplayer.startVideo();
                }
            } else {
                // Without a usable data source the user gets only a toast and nothing plays.
                Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticker so no messages are posted while hidden; the video is not paused here.
        stopTimer();
    }

    /**
     * Returns the VideoInfo passed to newInstance, which callers cast back.
     */
    public Serializable getviderinfo() {
        return getArguments().getSerializable("videoInfo");
    }

    public int getPosition() {
        return getArguments().getInt("position");
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view has only one id, so at most one of them matches.
        int i = v.getId();
        if (i == R.id.tv_send) {
            sendPL();

        }
        if (i == R.id.iv_share) {
            videoShare();

        }
        if (i == R.id.iv_dianzan) {
            Zan();

        }
    }

    /**
     * Holds the single text view of one comment row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);

            tv = (TextView) itemView.findViewById(R.id.tv_pl);
        }
    }

    /**
     * Reads the fragment's mAllPingLunInfos field on every call, so every adapter instance shows
     * the current list, and each change to that list must be followed by a notify call.
     */
    public class ItemAnimatorAdapter extends RecyclerView.Adapter<ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.recycle_item_pl, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each row shows the nickname, a colon, then the content.
            holder.tv.setText(mAllPingLunInfos.get(position).getNickName() + ": " + mAllPingLunInfos.get(position).getContent());
        }


        @Override
        public int getItemCount() {
            return mAllPingLunInfos.size();
        }


    }

    private void sendPL() {
        // Input made only of whitespace counts as empty, so nothing is inserted or sent.
        final String input = et_input.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            PingLunInfo pingLunInfo = new PingLunInfo();
            pingLunInfo.setNickName(LocalData.getInstance().getMyUserInfo().getNickName());
            // Example: with 9 rows the comment goes to index 6 and lands seventh, six removals
            // away from the front.
            if (mAdapter.getItemCount() > 5) {
                pingLunInfo.setContent(input);
                mAllPingLunInfos.add(6, pingLunInfo);
                mAdapter.notifyItemInserted(6);
            } else if (mAdapter.getItemCount() < 5) {
                pingLunInfo.setContent(input);
                mAllPingLunInfos.add(mAdapter.getItemCount(), pingLunInfo);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
            }
            // Only when neither branch above ran, at exactly 5 items, the comment is appended and
            // the scrolling timer is started.
            else if (mAdapter.getItemCount() == 5) {
                pingLunInfo.setContent(input);
                mAllPingLunInfos.add(mAdapter.getItemCount(), pingLunInfo);
                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                startTimer();
            }
            // The comment is shown locally before the server answers, and the field is cleared at
            // once.
            et_input.setText("");
            Map<String, String> params = new HashMap<>();
            params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
            params.put("topicId", mVideoInfo.getId());
            params.put("content", input);
            params.put("lat", "" + mLat);
            params.put("lng", "" + mLng);

            OkHttpClientManager.postAsyn("https://app.example/mkm/api/social/addTopicComment", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
                @Override
                public void onError(Request request, Exception e) {
                    // The text is restored only if the user has not typed something new; the row
                    // inserted above stays in the list.
                    if (et_input.getText().length() == 0)
                        et_input.setText(input);
                    Toast.makeText(getActivity(), "评论发送失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(BaseDataResult response) {
                    if (response != null) {
                        if (response.getErrorCode().equals("0")) {
                            Toast.makeText(getActivity(), "评论已发送!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), response.getErrorMsg(), Toast.LENGTH_SHORT).show();

                        }
                    }
                }


            }, params);
        }
    }

    /**
     * 分享视频
     */
    private void videoShare() {
        // The share link is requested asynchronously, while the install check runs now, before the
        // popup appears.
        getShareurl();
        Judge();
        final View popView = View.inflate(getActivity(), R.layout.pop_share, null);
        final PopupWindow window = new PopupWindow(popView,
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable());
        window.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //qq分享
        popView.findViewById(R.id.iv_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until getShareurl has set isGet, that is, until a link has
                // arrived.
                if (isGet) {
                    if (!isHasQQ)
                        ToastUtils.show("请先安装QQ客户端");
                    else {
                        showShare(QQ.NAME);
                        window.dismiss();
                    }
                }
            }
        });
        //微信分享
        popView.findViewById(R.id.iv_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGet) {
                    if (!isHasWechat)
                        ToastUtils.show("请先安装微信客户端");
                    else {
                        showShare(Wechat.NAME);
                        window.dismiss();
                    }
                }
            }
        });

        //微信朋友圈分享
        popView.findViewById(R.id.iv_share_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGet) {
                    if (!isHasWechat)
                        ToastUtils.show("请先安装微信客户端");
                    else {
                        showShare(WechatMoments.NAME);
                        window.dismiss();
                    }
                }
            }
        });

        //微博分享
        popView.findViewById(R.id.iv_share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other targets, Weibo has no install check here.
                if (isGet) {
                    showShare(SinaWeibo.NAME);
                    window.dismiss();
                }
            }
        });


    }

    String share_url = "";
    /**
     * Judge only ever sets these flags to true, so they carry over to later popups.
     */
    boolean isHasWechat, isHasQQ;

    /**
     * 判断手机是否安装微信和QQ
     */
    private void Judge() {
        // Scans every installed package: a match sets its flag, and a miss leaves the flag as it
        // was.
        List<PackageInfo> pinfo = getActivity().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;

            if (pn.equals("com.tencent.mm")) {
                isHasWechat = true;

            } else if (pn.equals("com.tencent.mobileqq")) {
                isHasQQ = true;
            }

        }
    }

    /**
     * 分享
     */
    private void showShare(String p) {
        //分享url不能为空
        if (!share_url.equals("")) {

            // For an empty link nothing is shown, yet the popup still closes, because the caller
            // calls dismiss after showShare.
            OnekeyShare oks = new OnekeyShare();
            oks.setTitle("梦可梦");
            oks.setTitleUrl(share_url);

            oks.setText("我在梦可梦活动中获得了精美礼品，协助我你也有惊喜 ");

            oks.setUrl(share_url);
            oks.setTitleUrl(share_url);
            // Weibo gets a shorter text with the link appended, replacing the text set above.
            if (p.equals(SinaWeibo.NAME))
                oks.setText("梦可梦" + share_url);
            // A local share image is used when one is set; otherwise the icon URL is used.
            if (BaseConstants.sharePath != null)
                oks.setImagePath(BaseConstants.sharePath); //分享图
            else
                oks.setImageUrl(BaseConstants.getShareIcon());  // logo图

            oks.setUrl(share_url);
            oks.setPlatform(p);
            oks.setSilent(false);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ToastUtils.show("分享成功");

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastUtils.show("分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtils.show("分享取消");
                }
            });
            oks.show(getActivity());
        }
    }

    /**
     * Becomes true once a share link arrives and then stays true for this fragment.
     */
    boolean isGet = false;

    /**
     * 获取分享链接
     */
    private void getShareurl() {
        // On success without data, isGet stays false; only a non-zero error code shows a message,
        // together with the code.
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("fileId", mVideoInfo.getSource());
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/share/video", new OkHttpClientManager.ResultCallback<BaseDataResult<DataInfo>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseDataResult<DataInfo> response) {

                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        if (response.getData() != null) {
                            share_url = response.getData().getUrl();
                            isGet = true;
                        }
                    } else {
                        ToastUtils.show(response.getErrorMsg(), response.getErrorCode());

                    }
                }
            }


        }, params);

    }

    /**
     * 点赞接口
     */
    private void Zan() {
        // Each tap posts a like with the topic and the stored coordinates and changes no local
        // state; the result only shows a toast.
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("topicId", mVideoInfo.getId());
        params.put("lat", "" + mLat);
        params.put("lng", "" + mLng);
        OkHttpClientManager.postAsyn("https://app.example/mkm/api/social/addTopicPraise", new OkHttpClientManager.ResultCallback<BaseDataResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BaseDataResult response) {
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        Toast.makeText(getActivity(), "点赞成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), response.getErrorMsg(), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }, params);
    }

}
