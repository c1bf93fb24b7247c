/*
 * Shows one product's details, fetched by the id in the launching intent, and lets the user change
 * the quantity, favourite the product, add it to a cart, share it or start an order. onCreate runs
 * getData, setView, the detail request and setListener in that order. A successful detail request
 * stores the reply in info, which the click handlers and the countdown then read. The quantity
 * lives only as the text of tv_goods_buynum; each change sends message 0 to handler, which
 * recomputes the total from that text and price. Adding or removing a favourite reloads the whole
 * detail, so info picks up the new favourite state and collection id.
 */
package com.belrimex.koudaikamen.fragment.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.DataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.store.bean.GoodsDetailsInfo;
import com.belrimex.koudaikamen.fragment.store.bean.GoodsDetials_CommentsInfo;
import com.belrimex.koudaikamen.fragment.store.bean.OrderInfo;
import com.belrimex.koudaikamen.fragment.store.bean.OrderInfo1;
import com.belrimex.ui.MyWebView;
import com.belrimex.ui.SlideShowView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.snapscrollview.McoyProductContentPage;
import com.snapscrollview.McoyProductDetailInfoPage;
import com.snapscrollview.McoySnapPageLayout;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GoodsDetailsActivity extends BaseActivity {
    private SlideShowView ssv_goods_pic;
    private TextView tv_goods_name;
    private TextView tv_goods_num;
    private TextView tv_goods_nowprice;
    private TextView tv_goods_price;
    private TextView tv_goods_totalprice;
    private ImageView iv_goods_share;
    private ImageView iv_goods_shoucang;
    private MyListView mylv_goods_pingjia;
    private Button btn_goods_laterbuy;
    private Button btn_goods_nowbuy;
    private TextView tv_goods_buynum;
    private ImageView iv_goods_jian;
    private ImageView iv_goods_jia;
    private TextView tv_goods_goodjieshao;
    private ImageView iv_goods_pingjia;
    MyWebView webView_goods;
    /**
     * Countdown digits for rush items, each shown with at least two characters.
     */
    private TextView hour, minute, second;
    private LinearLayout ll_goods_daojishi;

    /**
     * Null until the detail request succeeds, and replaced by a new object on every reload.
     */
    private GoodsDetailsInfo info;
    /**
     * Stays empty when the intent has no "goodsId" extra. It is sent as good_id by the detail,
     * add-favourite and cart requests.
     */
    private String goodsId = "";
    //评论适配器
    private CommonAdapter<GoodsDetials_CommentsInfo> commentAdapter;
    /**
     * Replaced by the list in info when comments arrive; the adapter is built on whatever list
     * this field holds at that moment.
     */
    private ArrayList<GoodsDetials_CommentsInfo> commentsList = new ArrayList<GoodsDetials_CommentsInfo>();

    //微信分享控件
    private PopupWindow pw_share;
    private LinearLayout share_wechatmoment;
    private LinearLayout share_wechat;
    private LinearLayout share_qq;
    private LinearLayout share_qzone;
    private ImageView share_logout;
    //分享下来的图片
    private String imagePath;
    private String goodsNum = "1";//商品数量
    /**
     * Empty until a sale price is loaded; handler parses it as a double.
     */
    private String price = "";//商品价格

    /**
     * Copied from info on each plus tap for rush items.
     */
    private String limit = "";//抢购商品限制数量

    /**
     * The snap layout joins the detail page (top) with the web page (bottom).
     */
    private McoySnapPageLayout mcoySnapPageLayout = null;
    private McoyProductContentPage bottomPage = null;
    private McoyProductDetailInfoPage topPage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdeails);
        // Views must exist before the detail request starts, because its callback writes into
        // them. Taps before the reply arrives are stopped by the null check on info.
        getData();
        setView();
        GetGoodsDetaileTask();
        setListener();
    }

    /**
     * 数据
     */
    private void getData() {
        // Leaves goodsId as "" when the extra is absent.
        if (getIntent().getStringExtra("goodsId") != null) {
            goodsId = getIntent().getStringExtra("goodsId");
        }
    }

    /**
     * 视图
     */
    private void setView() {
        setTitle("产品详情");
        setBack(null);
        mcoySnapPageLayout = (McoySnapPageLayout) findViewById(R.id.flipLayout);
        // Both pages are inflated here and handed to the snap layout before the view lookups
        // below.
        topPage = new McoyProductDetailInfoPage(this, getLayoutInflater().inflate(R.layout.activity_goodsdetails_details, null));
        bottomPage = new McoyProductContentPage(this, getLayoutInflater().inflate(R.layout.activity_goodsdetails_webview, null));
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);
        ssv_goods_pic = (SlideShowView) findViewById(R.id.ssv_goods_pic);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
        tv_goods_nowprice = (TextView) findViewById(R.id.tv_goods_nowprice);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_totalprice = (TextView) findViewById(R.id.tv_goods_totalprice);
        iv_goods_share = (ImageView) findViewById(R.id.iv_goods_share);
        iv_goods_shoucang = (ImageView) findViewById(R.id.iv_goods_shoucang);
        mylv_goods_pingjia = (MyListView) findViewById(R.id.mylv_goods_pingjia);
        btn_goods_laterbuy = (Button) findViewById(R.id.btn_goods_laterbuy);
        btn_goods_nowbuy = (Button) findViewById(R.id.btn_goods_nowbuy);
        tv_goods_buynum = (TextView) findViewById(R.id.tv_goods_buynum);
        iv_goods_jian = (ImageView) findViewById(R.id.iv_goods_jian);
        iv_goods_jia = (ImageView) findViewById(R.id.iv_goods_jia);
        webView_goods = (MyWebView) findViewById(R.id.webView_goods_goods);
        tv_goods_goodjieshao = (TextView) findViewById(R.id.tv_goods_goodjieshao);
        iv_goods_pingjia = (ImageView) findViewById(R.id.iv_goods_pingjia);
        hour = (TextView) findViewById(R.id.tv_goods_hour);
        minute = (TextView) findViewById(R.id.tv_goods_minute);
        second = (TextView) findViewById(R.id.tv_goods_second);
        ll_goods_daojishi = (LinearLayout) findViewById(R.id.ll_goods_daojishi);
        // Hidden until a loaded product turns out to be a rush item.
        ll_goods_daojishi.setVisibility(View.GONE);
    }

    /**
     * 点击事件
     */
    private void setListener() {
        iv_goods_share.setOnClickListener(onClickListener);
        iv_goods_shoucang.setOnClickListener(onClickListener);
        btn_goods_laterbuy.setOnClickListener(onClickListener);
        btn_goods_nowbuy.setOnClickListener(onClickListener);
        iv_goods_jian.setOnClickListener(onClickListener);
        iv_goods_jia.setOnClickListener(onClickListener);
        iv_goods_pingjia.setOnClickListener(onClickListener);
    }


    /**
     * One listener handles every tappable view and picks the action by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The other taps read info, which stays null until the detail request has succeeded.
            if (info == null && v.getId() != R.id.iv_goods_share) {
                return;
            }
            // A tap on the comments icon has no action.
            if (v.getId() == R.id.iv_goods_pingjia) {

            } else if (v.getId() == R.id.iv_goods_jian) {
                // The check compares text, so the quantity never drops below 1. For example, "2"
                // becomes "1", and then further taps do nothing.
                if (!tv_goods_buynum.getText().toString().equals("1")) {
                    tv_goods_buynum.setText((Integer.valueOf(tv_goods_buynum.getText().toString()) - 1) + "");
                    handler.sendEmptyMessage(0);
                }
            } else if (v.getId() == R.id.iv_goods_jia) {
                // For rush items the quantity is capped at limit. With limit "5" and quantity "5",
                // the tap returns early. When limit is not an integer, the strings are compared by
                // character order instead. With limit "3.0", "3" sorts before it, so the tap still
                // raises the quantity to 4, and "4" then stops it.
                if (info.getIs_rush().equals("1")) {
                    limit = info.getLimit();
                    info.getUnit();
                    String goodsNum = tv_goods_buynum.getText().toString().trim();
                    // 抢购商品不能超过限购数量
                    try {
                        if (Integer.parseInt(goodsNum) >= Integer.parseInt(limit)) {
                            return;
                        }
                    } catch (NumberFormatException e) {
                        if (goodsNum.compareTo(limit) >= 0) {
                            return;
                        }
                    }
                }
                // Non-rush items have no upper bound here.
                tv_goods_buynum.setText((Integer.valueOf(tv_goods_buynum.getText().toString()) + 1) + "");
                handler.sendEmptyMessage(0);
            } else if (v.getId() == R.id.iv_goods_share) {
                // The icon is saved first, so imagePath is ready when the share is built.
                saveShareIcon();
                showShare(Wechat.NAME);
            } else if (v.getId() == R.id.iv_goods_shoucang) {
                if (info.getIs_collected().equals("1")) {
                    // The id is wrapped as a one-element array string, e.g. 12 becomes "[12]".
                    String collectId = "[" + info.getCollection_id() + "]";
                    cancelCollectedTask(collectId);
                } else {
                    AddCollectedTask();
                }
            } else if (v.getId() == R.id.btn_goods_laterbuy) {
                // Rush items are refused for the cart with a toast; other items are added with the
                // current quantity.
                if (info.getIs_rush().equals("1")) {
                    ToastUtils.show("抢购产品，无法加入购物车！");
                } else {
                    AddShoppingCartTask();
                }
            } else if (v.getId() == R.id.btn_goods_nowbuy) {
                ConfirmOrderTask();
            }

        }
    };

    /**
     * 订购产品
     */
    private void ConfirmOrderTask() {
        // Posts good_id and the token to product/info. The reply decides which extra key the pay
        // screen receives: "OrderInfo" or "OrderInfo1". Both paths also pass info, the quantity
        // text and the "picUrl" extra copied from this screen's intent.
        getlDialog().show();
        HashMap<String, String> params = new HashMap<>();
        params.put("good_id", info.getGood_id());
        params.put("token", LoginUtil.getToken());
        String url = BaseConstants.Base_URL + "product/info";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<OrderInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                // Network (IO) failures end here with only the dialog dismissed.
                if (e instanceof java.io.IOException) return;
                // For any other exception, the raw JSON kept in OkHttpClientManager.json is parsed
                // again as DataResult<OrderInfo1>, and the pay screen opens with that data.
                Type classtype = new TypeToken<DataResult<OrderInfo1>>() {
                }.getType();
                DataResult<OrderInfo1> response = new Gson().fromJson(OkHttpClientManager.json, classtype);

                Intent intent = new Intent(GoodsDetailsActivity.this, PayActivity1.class);
                intent.putExtra("goodsInfo", info);
                intent.putExtra("OrderInfo1", response.getData());
                intent.putExtra("goodsNum", tv_goods_buynum.getText().toString().trim());
                intent.putExtra("picUrl", getIntent().getStringExtra("picUrl"));

                startActivity(intent);
            }

            @Override
            public void onResponse(DataResult<OrderInfo> response) {
                getlDialog().dismiss();
                // When CommonUtils.disposeSoapDataException returns true, nothing more happens
                // here. Otherwise, status 200 with data opens the pay screen, and any other status
                // is shown in a toast with its message.
                if (!CommonUtils.disposeSoapDataException(response)) {
                    if (response.getStatus().equals("200") && response.getData() != null) {
                        Intent intent = new Intent(GoodsDetailsActivity.this, PayActivity1.class);
                        intent.putExtra("goodsInfo", info);
                        intent.putExtra("OrderInfo", response.getData());
                        intent.putExtra("goodsNum", tv_goods_buynum.getText().toString().trim());
                        intent.putExtra("picUrl", getIntent().getStringExtra("picUrl"));

                        startActivity(intent);
                    } else {
                        ToastUtils.show(response.getMsg(), response.getStatus());
                    }
                }
            }
        }, params);
    }


    /**
     * 请求产品详情接口
     */
    private void GetGoodsDetaileTask() {
        // The dialog is dismissed in both callbacks. Only status 200 replaces info and re-renders;
        // 401 and other statuses leave the screen unchanged. The collect tasks call this again to
        // refresh after a change.
        getlDialog().show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("good_id", goodsId);
        params.put("token", LoginUtil.getToken());
        String url = BaseConstants.Base_URL + "product/good-detail";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<GoodsDetailsInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<GoodsDetailsInfo> response) {
                getlDialog().dismiss();
                if (response.getStatus().equals("200")) {
                    info = response.getData();
                    //商品详情信息
                    setGoodsDetailsInfo(info);
                } else if (response.getStatus().equals("401")) {
                }
            }
        }, params);
    }

    /**
     * 商品详情信息
     */
    private void setGoodsDetailsInfo(GoodsDetailsInfo info) {
        // The parameter shadows the field; every caller passes the object just stored in info.
        if (info.getPics() != null) {
            if (info.getPics().size() > 0) {
                ArrayList<String> list = info.getPics();
                String urls[] = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).contains("http://") && !list.get(i).contains("https://")) {
                        urls[i] = "http://" + list.get(i);
                    } else {
                        urls[i] = list.get(i);
                    }

                }
                // Tapping a slide image does nothing.
                ssv_goods_pic.initAndSetImagesUrl(urls, new SlideShowView.OnImageClickListener() {

                    @Override
                    public void onClick(View v, int position) {

                    }
                });
            }
        }
        if (info.getName() != null) {
            tv_goods_name.setText(info.getName());
        }
        if (info.getNumber() != null) {
            tv_goods_num.setText("编号：" + info.getNumber());
        }
        if (info.getSale_price() != null) {
            // The total starts at the price of a single unit, matching the initial quantity of 1.
            // The per-unit price needs the unit as well.
            tv_goods_totalprice.setText(info.getSale_price());
            price = info.getSale_price();
            if (info.getUnit() != null) {
                // The promotion price per unit is filled in but the view is then hidden.
                tv_goods_nowprice.setText(info.getPromotion_price() + "/" + info.getUnit());
                tv_goods_nowprice.setVisibility(View.GONE);
            }

        }
        // Shown only when both the original price and the unit are non-null. The text is the gold
        // price followed by a coin label, not the original price.
        if (info.getOriginal_price() != null) {
            if (info.getUnit() != null) {
                tv_goods_price.setText(info.getGold_price() + "个金币");
            }

        }
        // When the comment list is empty, commentsList and the list view keep their earlier
        // contents.
        if (info.getComments().size() > 0) {
            commentsList = info.getComments();
            showCommentList(commentsList);//评论列表展示
        }
        // The detail value is a URL that is loaded into the bottom web view.
        if (info.getDetail() != null) {
            setWebView(info.getDetail());//商品介绍
            tv_goods_goodjieshao.setVisibility(View.VISIBLE);
        } else {
            tv_goods_goodjieshao.setVisibility(View.GONE);
        }
        // The favourite icon follows is_collected: "1" shows the filled icon, anything else the
        // empty one.
        if (info.getIs_collected().equals("1")) {
            iv_goods_shoucang.setImageResource(R.drawable.zan);
        } else {
            iv_goods_shoucang.setImageResource(R.drawable.zan_1);
        }
        if (info.getIs_rush().equals("1")) {//抢购
            ll_goods_daojishi.setVisibility(View.VISIBLE);
            // end_at carries only a time of day, so it is joined with today's date. For example,
            // now 10:00:00 with end_at "12:30:00" gives 9000 seconds. An end time already past
            // today gives a negative duration, which is drawn once without counting down. If
            // parsing fails, the duration keeps whatever info already held.
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String nyr = d.format(date).split(" ")[0];
            Date endTime;
            try {
                endTime = d.parse(nyr + " " + info.getEnd_at());
                Date nowTime = date;
                long duration = (endTime.getTime() / 1000) - (nowTime.getTime() / 1000);
                info.setDuration(duration);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Posting to the hour view runs the first update on the UI thread after layout, then
            // once per second.
            hour.post(new Runnable() {

                @Override
                public void run() {
                    // Hours are not capped at 24. 9000 seconds shows 02, 30, 00, and 100 or more
                    // hours show three digits, since padding only applies to single digits.
                    String hour1 = (int) (info.getDuration() / 3600) + "";
                    String minute1 = (int) ((info.getDuration() / 60) % 60) + "";
                    String second1 = (int) (info.getDuration() % 60) + "";
                    hour.setText(hour1.length() == 1 ? "0" + hour1 : hour1);
                    minute.setText(minute1.length() == 1 ? "0" + minute1 : minute1);
                    second.setText(second1.length() == 1 ? "0" + second1 : second1);
                    // Reschedules itself on the hour view once per second, counting down until the
                    // duration reaches zero.
                    if (info.getDuration() > 0) {
                        info.setDuration(info.getDuration() - 1);
                        hour.postDelayed(this, 1000);

                    }
                }
            });

        } else {
            ll_goods_daojishi.setVisibility(View.GONE);
        }
        // VIP products get no special handling.
        if (info.getIs_vip().equals("1")) {//vip商品
        }
    }

    //显示评论
    private void showCommentList(ArrayList<GoodsDetials_CommentsInfo> result) {
        // The first call creates the adapter on the current commentsList. Later calls hand
        // commentsList to onDateChange, and when the given list has exactly one entry, the view
        // scrolls to the last row.
        if (commentAdapter == null) {
            commentAdapter = new CommonAdapter<GoodsDetials_CommentsInfo>(this, commentsList, R.layout.item_comments) {

                @Override
                public void convert(ViewHolder helper, GoodsDetials_CommentsInfo item) {
                    helper.setText(R.id.tv_comment_name, item.getUser());
                    helper.setText(R.id.tv_comment_phone, item.getPhone());
                    helper.setText(R.id.tv_comment_time, item.getComment_at());
                    helper.setText(R.id.tv_comment_content, item.getContent());
                }
            };
            mylv_goods_pingjia.setAdapter(commentAdapter);
        } else {
            commentAdapter.onDateChange(commentsList);
            if (result.size() == 1) {
                mylv_goods_pingjia.setSelection(commentsList.size() - 1);
            }
        }
    }

    /**
     * 添加收藏接口
     */
    private void AddCollectedTask() {
        // Uses goodsId rather than info's id. On success, the filled icon is set at once, and the
        // detail is reloaded so is_collected and collection_id match the server for the next tap.
        getlDialog().show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("good_id", goodsId);
        params.put("token", LoginUtil.getToken());
        System.out.println("添加收藏接口 ==>" + params);
        String url = BaseConstants.Base_URL + "collect/add";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<String> response) {
                getlDialog().dismiss();
                if (response.getStatus().equals("200")) {
                    iv_goods_shoucang.setImageResource(R.drawable.zan);
                    GetGoodsDetaileTask();
                } else if (response.getStatus().equals("401")) {
                }
            }
        }, params);
    }

    /**
     * 取消收藏接口
     */
    private void cancelCollectedTask(String collectionId) {
        // The collectionId arrives already wrapped as an array string. On success, the empty icon
        // is set and the detail is reloaded.
        getlDialog().show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("collection_id", collectionId);
        params.put("token", LoginUtil.getToken());
        System.out.println("取消收藏接口 ==>" + params);
        String url = BaseConstants.Base_URL + "collect/del";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<String> response) {
                getlDialog().dismiss();
                if (response.getStatus().equals("200")) {
                    iv_goods_shoucang.setImageResource(R.drawable.zan_1);
                    GetGoodsDetaileTask();
                } else if (response.getStatus().equals("401")) {
                }
            }
        }, params);
    }

    /**
     * 加入购物车接口
     */
    private void AddShoppingCartTask() {
        // Sends the quantity currently shown as amount. Success and 401 replies produce no visible
        // feedback.
        getlDialog().show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("good_id", goodsId);
        params.put("amount", tv_goods_buynum.getText().toString().trim());
        params.put("token", LoginUtil.getToken());

        System.out.println("取消收藏接口 ==>" + params);
        String url = BaseConstants.Base_URL + "shopping/add";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<String>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(DataResult<String> response) {
                getlDialog().dismiss();
                if (response.getStatus().equals("200")) {
                } else if (response.getStatus().equals("401")) {
                }
            }
        }, params);
    }

    //分享
    private void showShare(String name) {
        // Builds a one-platform share for the name passed in, with fixed title, text and links,
        // and the icon saved by saveShareIcon as the image.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("乐享商城");
        oks.setTitleUrl("https://www.baidu.com/");
        oks.setText("“乐享商城”是一款致力于卖好酒，让用户喝到放心、安全、优惠的好酒。通过“乐享商城”app，好酒送到家");
        oks.setImagePath(imagePath);
        oks.setUrl("https://www.baidu.com/");
        oks.setPlatform(name);
        oks.setSilent(false);
        oks.show(this);
    }

    private void saveShareIcon() {
        // Writes the app icon as a full-quality JPEG named shareicon.jpg at the external storage
        // root, replacing any older file. On any exception, imagePath is not updated and the stack
        // trace is printed.
        File iconFile = new File(Environment.getExternalStorageDirectory(), "shareicon.jpg");
        if (iconFile.exists()) {
            iconFile.delete();
        }
        try {
            iconFile.createNewFile();
            FileOutputStream out = new FileOutputStream(iconFile);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            imagePath = iconFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击事件之后的商品数量
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    DecimalFormat df = new DecimalFormat("#.00");
                    // Refreshes the goodsNum field from the text, because the click handler
                    // changes only the view.
                    goodsNum = tv_goods_buynum.getText().toString().trim();
                    // Total is quantity times unit price, formatted with "#.00". For example, 3 ×
                    // 12.5 shows as 37.50, and a total below 1 shows without a leading zero, as
                    // .50. price holds the sale price once the detail has loaded.
                    tv_goods_totalprice.setText(df.format(Integer.parseInt(goodsNum) * Double.parseDouble(price)));
                    break;
                }
            }
        }
    };

    /**
     * Loads the detail URL with JavaScript and DOM storage on and caching off.
     */
    private void setWebView(String uri) {

        WebSettings ws = webView_goods.getSettings();
        ws.setBlockNetworkImage(false);//加载WebView空间内的图像
        ws.setBuiltInZoomControls(true);//使网页支持用户点击缩放和手势缩放
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 优化自适应手机屏幕
        ws.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        ws.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
        ws.setSavePassword(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSaveFormData(true);//设置webview保存表单数据
        ws.setJavaScriptEnabled(true);// 开启javascript
        ws.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView_goods.setFocusable(true);
        webView_goods.requestFocus();
        webView_goods.loadUrl(uri);

        // Every link tapped in the page is loaded in the same web view; returning true stops the
        // system from handing it to a browser.
        webView_goods.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                return true;
            }
        });
    }

}
