/*
 * Shows one store's page and lets the user claim that store's rewards. onCreate reads the store
 * id, distance flag and coordinates from the launching intent and starts a store-info request. The
 * reply fills mStoreInfo and loads the logo into shop_icon, then puts an OpenGL view that draws
 * that bitmap into fl_glview. A tap on the logo, GIF or GL frame passes a chain of checks, then
 * either requests rewards at once or first shows a popup listing the coin, strength and goods
 * triggers. Rewards collect in mGetgoods and appear in a horizontal RecyclerView whose items open
 * a full-screen detail dialog; the other buttons open web pages or dialogs using URLs held in
 * mStoreInfo.
 */
package com.belrimex.koudaikamen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.application.BaseApplication;
import com.belrimex.application.BaseConstants;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.base.DataResult;
import com.belrimex.bean.ArInfo;
import com.belrimex.bean.RewardInfo;
import com.belrimex.bean.RewardInfo_up;
import com.belrimex.bean.StoreInfo;
import com.belrimex.bean.Stores;
import com.belrimex.koudaikamen.R;
import com.belrimex.koudaikamen.fragment.ARorER;
import com.belrimex.ui.GL.MyGLRenderer;
import com.belrimex.ui.Rotate3dAnimation;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.GifDownloadTask;
import com.belrimex.util.LocalData;
import com.belrimex.util.LoginUtil;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.StringUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * All tappable views route to this activity's onClick. setView assigns the views that both
 * setListener and the store-info callback use.
 */
public class ShopIconInfoActivity extends BaseActivity implements View.OnClickListener{
    private Intent intent;
    private AlertDialog alertDialogC;
    private ArrayList<RewardInfo.GoodsBean> mGetgoods;ImageView iv_shop_huodong;
    ImageView iv_shop_zhibo;
    private RecyclerView mRv;
    GLSurfaceView gl;
    private LayoutInflater inflater;
    private LinearLayout ll_jc;
    ImageView iv_shang,iv_xia,iv_bg;
    FrameLayout fl_glview;
    ImageView iv_yd;
    private GifImageView gif_shop_icon;
    RoundImageView shop_icon;
    private GifDownloadTask task;
    private StoreInfo mStoreInfo;
    private ArrayList<RewardInfo_up> rewardInfos;
    /**
     * Start empty and are replaced by the intent's "lat" and "lng" extras; getReward sends them as
     * they are.
     */
    private String lat="",lng="";
    /**
     * Stays true until the first reward reply that has goods; getReward uses it to choose between
     * replacing the list and appending to it.
     */
    private boolean isFirst=true;
    float mCenterX = 0;
    float mCenterY = 0;
    float mDepthZ = 0;
    /**
     * so_far comes from the intent and blocks reward taps in onClick. isNew switches setListener
     * and onKeyDown to their guided-mode branches.
     */
    boolean so_far,isNoReward,isNew;
    Stores stores;
    private String store_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_icon_info1);
        mRv = (RecyclerView) findViewById(R.id.rv_tupian);
        mRv.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // The store id, the stores object, the distance flag and the coordinates are read only
        // when a "store_id" extra is present, and only then is the request started.
        if(getIntent().hasExtra("store_id")){
            store_id=getIntent().getStringExtra("store_id");
            stores= (Stores) getIntent().getSerializableExtra("stores");
            so_far=getIntent().getBooleanExtra("so_far",false);
            lat=getIntent().getStringExtra("lat");
            lng=getIntent().getStringExtra("lng");
            store_id = getIntent().getStringExtra("store_id");
            new ArInfo();
             // Gives the click handlers an object to call before the reply arrives. onClick treats
             // a null getIsActivity() as "not loaded yet".
             mStoreInfo = new StoreInfo();
            getStoreInfo();
        }

        inflater = LayoutInflater.from(this);
        setView();
        setListener();
    }
    /**
     * Posts the token and store id. On success it replaces mStoreInfo with the returned data and
     * starts the logo download, which leads to the GL view.
     */
    private void getStoreInfo(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", store_id);
        String url="https://app-server.example/mkm/api/store/storeInfo";
        // Each callback dismisses this progress dialog, on failure as well as on a reply.
        getlDialog().show();
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<StoreInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                ToastUtils.show("网络错误，请稍后重试");
            }

            @Override
            public void onResponse(BaseDataResult<StoreInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    // An error code of "0" means success. Any other code shows the server message
                    // together with that code.
                    if (status.equals("0")) {
                        mStoreInfo=response.getData();
                        imageLoader.displayImage("https://app-server.example/mkm/api/common/download?id="+mStoreInfo.getLogo(), shop_icon, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                                // Runs on the UI thread 500 ms after the logo finishes loading. It
                                // builds the GL view from the loaded bitmap, sized at 300 dp in
                                // both width and height.
                                shop_icon.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gl=new GLSurfaceView(ShopIconInfoActivity.this);
                                        // 创建Renderer实例
                                        final MyGLRenderer myGLRenderer = new MyGLRenderer(ShopIconInfoActivity.this);
                                        int  w =  Dp2Px(ShopIconInfoActivity.this, 300);
                                        int h=w;
                                        myGLRenderer.setParams(bitmap,0);

                                        // Asks for 8 bits per RGBA channel with a 16-bit depth
                                        // buffer and no stencil. Together with the translucent
                                        // holder format and setZOrderOnTop, this lets the surface
                                        // draw above the window with see-through areas.
                                        // GLSurfaceView needs these set before setRenderer.
                                        gl.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                                        gl.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                                        gl.setZOrderOnTop(true);
                                        gl.setRenderer(myGLRenderer);
                                        ViewGroup.LayoutParams linearParams =new ViewGroup.LayoutParams(w, h);
                                        // fl_glview is clickable, and onClick treats it like the
                                        // logo and the GIF.
                                        fl_glview.addView(gl, linearParams);
                                    }
                                }, 500l);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        },params);
    }
    /**
     * Opens a full-screen dialog that describes one reward item. Its detail button opens the
     * item's detail URL in WebViewActivity.
     */
    private void getDialogOFcangku(final RewardInfo.GoodsBean item){

        alertDialogC = new AlertDialog.Builder(this).create();
        alertDialogC.setCancelable(true);
        alertDialogC.setCanceledOnTouchOutside(true);
        alertDialogC.show();
        Window window = alertDialogC.getWindow();
        View view = View.inflate(this,R.layout.pop_cangku1, null);
        // The dialog is shown first, and then its window content is replaced with the custom
        // layout instead of the standard AlertDialog body.
        window.setContentView(view);


        WindowManager.LayoutParams params = window.getAttributes();
        // Sizes the window to the screen dimensions stored in BaseApplication, so the dialog
        // covers the whole screen.
        params.width = BaseApplication.w;
        params.height = BaseApplication.h;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.PopupAnimation);
        TextView tv_name;TextView tv_info;TextView tv_date;
        ImageView iv;
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        iv= (ImageView) view.findViewById(R.id.iv);
        imageLoader.displayImage("https://app-server.example/mkm/api/common/download?id="+item.getGoodsImg(), iv);
        tv_name.setText(item.getGoodsName());
        tv_info.setText(item.getInfo());
        // Shows the validity period as "begin - end", using the item's two date strings exactly as
        // received.
        tv_date.setText("有效期: "+item.getBegin()+" - "+item.getEnd());
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogC.dismiss();
            }
        });
        view.findViewById(R.id.iv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ShopIconInfoActivity.this,WebViewActivity.class);
                intent.putExtra("url",item.getDetailUrl());
                intent.putExtra("name","物品详情");
                startActivity(intent);
            }
        });
    }
    /**
     * In the normal branch the back, camera and shop-name views get listeners. In the isNew branch
     * the guide image is shown and the back button is hidden. The logo, GIF, GL frame, activity,
     * live and VR buttons are wired in both branches.
     */
    private void setListener() {
        if(!isNew) {
            findViewById(R.id.iv_shop_back).setOnClickListener(this);
            findViewById(R.id.iv_shop_camera).setOnClickListener(this);
            findViewById(R.id.tv_shop_shop).setOnClickListener(this);
            gif_shop_icon.setOnClickListener(this);
            shop_icon.setOnClickListener(this);
        }else {
            iv_yd.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_shop_back).setVisibility(View.GONE);
            gif_shop_icon.setOnClickListener(this);
            shop_icon.setOnClickListener(this);
        }
        fl_glview.setOnClickListener(this);
        findViewById(R.id.iv_shop_huodong).setOnClickListener(this);
        findViewById(R.id.iv_shop_zhibo).setOnClickListener(this);
        findViewById(R.id.iv_shop_vr).setOnClickListener(this);

    }

    /**
     * Looks up the views and sizes the header and background images from the screen width. It also
     * shows the one-time guide overlay and sets the shop name from the "shopname" extra.
     */
    private void setView() {
        //动画
        fl_glview = ((FrameLayout) findViewById(R.id.fl_glview));
        ll_jc=(LinearLayout)findViewById(R.id.ll_jc);
        // Any touch on the guide overlay hides it. Returning false leaves the touch unconsumed, so
        // it still reaches the views underneath.
        ll_jc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ll_jc.setVisibility(View.GONE);
                return false;
            }
        });
        // The first-visit flag is keyed by this class's name and is cleared at once, so the
        // overlay appears on the first visit only.
        if (LoginUtil.getIsFirst(ShopIconInfoActivity.class.getName())) {
            ll_jc.setVisibility(View.VISIBLE);
            LoginUtil.saveIsFirst(ShopIconInfoActivity.class.getName(), false);
        } else {
            ll_jc.setVisibility(View.GONE);
        }
        iv_shang= (ImageView) findViewById(R.id.iv_shang);
        iv_xia= (ImageView) findViewById(R.id.iv_xia);
        iv_bg=(ImageView)findViewById(R.id.iv_bg);
        LinearLayout.LayoutParams lpShang=(LinearLayout.LayoutParams) iv_shang.getLayoutParams();
        // Keeps the images' 720-wide design proportions. Multiplying before dividing avoids
        // integer truncation: at w = 1080 the header is 1080*960/720 = 1440 px high and the
        // background 1080*890/720 = 1335 px. The params objects are changed in place before the
        // first layout pass.
        lpShang.width=BaseApplication.w;lpShang.height=BaseApplication.w*960/720;
        FrameLayout.LayoutParams lpBg=(FrameLayout.LayoutParams) iv_bg.getLayoutParams();
        lpBg.width=BaseApplication.w;lpBg.height=BaseApplication.w*890/720;

        gif_shop_icon = (GifImageView) findViewById(R.id.gif_shop_icon);
        shop_icon = (RoundImageView) findViewById(R.id.shop_icon);
        iv_yd= (ImageView) findViewById(R.id.iv_yd);
        ((TextView) findViewById(R.id.tv_shop_shop)).setText(getIntent().getStringExtra("shopname"));
    }
    /**
     * Downloads the GIF at the given url into gif_shop_icon.
     */
    private void showShopIconFromNet(String url)
    {
        task = new GifDownloadTask(gif_shop_icon);
        task.execute(url);
    }
    @Override
    public void onClick(View v) {
        // The three reward views share one case.
        switch (v.getId()) {
            case R.id.iv_shop_back:
                finish();
                break;
            case R.id.gif_shop_icon:
            case R.id.shop_icon:
            case R.id.fl_glview:
                // The checks run in order: out of range, then store info not loaded, then an
                // activity flag of "0". Each one shows a message and stops.
                if(so_far){
                    ToastUtils.show("不在商家奖励领取范围内");
                    break;
                }
                if(mStoreInfo.getIsActivity()==null){
                    ToastUtils.show("商家信息加载失败");
                    break;
                }
                if(mStoreInfo.getIsActivity().equals("0")){
                    ToastUtils.show("该商家暂无活动");
                    break;
                }
                StoreInfo.TriggerSourceBean triggerSourceBean=mStoreInfo.getTriggerSource();

                // Because && binds tighter than ||, this reads (coin "0" and goods "0" and
                // strength "0") or (strength "1" and coin "0" and goods "0"). Worked cases: coin
                // "0", goods "0", strength "1" requests rewards directly, while coin "1" shows the
                // confirm popup first. A strength value other than "0" or "1" also goes to the
                // popup.
                if (triggerSourceBean.getIsCoin().equals("0")
                        &&triggerSourceBean.getIsGoods().equals("0")
                        &&triggerSourceBean.getIsStrength().equals("0")
                        ||triggerSourceBean.getIsStrength().equals("1")
                        &&triggerSourceBean.getIsCoin().equals("0")
                        &&triggerSourceBean.getIsGoods().equals("0")){
                    getReward();
                }else {
                    showPop(triggerSourceBean);
                }
                break;
            case R.id.iv_shop_vr:
                String weburl=mStoreInfo.getVrUrl();
                // An empty VR URL shows a message and opens nothing. The same check guards the
                // activity and live buttons further down.
                if(StringUtils.isEmpty(weburl)){
                    ToastUtils.show("该商家暂无VR");
                    break;
                }
                Intent intent=new Intent(this,ARWebViewActivity.class);
                intent.putExtra("url",weburl);
                startActivity(intent);
                break;
            case R.id.tv_shop_shop://跳转到商铺
                // This branch reuses the intent field and passes the id under the key "storeid".
                this.intent = new Intent(this, ShopDetailActivity.class);
                this.intent.putExtra("storeid",store_id);
                startActivity(this.intent);
                break;
            case R.id.iv_shop_huodong:
                if(StringUtils.isEmpty(mStoreInfo.getActUrl())){
                    ToastUtils.show("该商家暂无活动");
                    break;
                }
                Intent intentAct=new Intent(this,ARWebViewActivity.class);
                intentAct.putExtra("url",mStoreInfo.getActUrl());
                intentAct.putExtra("name",mStoreInfo.getActivityInfo());

                startActivity(intentAct);
                break;
            case R.id.iv_shop_camera:
                ARorER arQrChoiceDialog = ARorER.getInstance(TreasureHuntMapActivity.myLocation_copy,store_id);
                // The chooser dialog is shown only while the activity is not finishing, so the
                // fragment transaction is not committed on a closing activity.
                if(!isFinishing()) {
                    arQrChoiceDialog.show(getSupportFragmentManager(), "");
                }
                break;
                case R.id.iv_shop_zhibo:
                    if(StringUtils.isEmpty(mStoreInfo.getLiveUrl())){
                        ToastUtils.show("该商家暂无直播");
                        break;
                    }
                    Intent intentLive=new Intent(this,ARWebViewActivity.class);
                    intentLive.putExtra("url",mStoreInfo.getLiveUrl());

                    startActivity(intentLive);
                break;
        }
    }
    /**
     * Shows a centered confirm popup with one line each for coins, strength and goods. Confirming
     * dismisses it and calls getReward; cancelling only dismisses it.
     */
    private void showPop(StoreInfo.TriggerSourceBean triggerSourceBean) {
        View view = View.inflate(ShopIconInfoActivity.this, R.layout.dia_map, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setOutsideTouchable(true);//设置外层可点击
        window.setFocusable(true);//设置可以获取焦点
        // The outside-touchable setting together with a background drawable lets a tap outside the
        // popup close it.
        window.setBackgroundDrawable(new ColorDrawable());
        TextView tv_coin;TextView tv_quan;TextView tv_tili;
        tv_coin=(TextView) view.findViewById(R.id.tv_coin);
        tv_quan=(TextView) view.findViewById(R.id.tv_quan);
        tv_tili=(TextView) view.findViewById(R.id.tv_tili);
        // A line whose flag is "0" becomes INVISIBLE rather than GONE, so it keeps its space in
        // the layout. A goods line reads as the count followed by the goods name.
        if(triggerSourceBean.getIsCoin().equals("0")){
            tv_coin.setVisibility(View.INVISIBLE);
        }else {tv_coin.setText(triggerSourceBean.getCoinNum()+" 金币");}
        if(triggerSourceBean.getIsStrength().equals("0")){
            tv_tili.setVisibility(View.INVISIBLE);
        }else {tv_tili.setText(triggerSourceBean.getStrengthNum()+" 体力");}
        if(triggerSourceBean.getIsGoods().equals("0")){
            tv_quan.setVisibility(View.INVISIBLE);
        }else {tv_quan.setText(triggerSourceBean.getGoodsNum()+" "+triggerSourceBean.getGoodsName());}
        window.showAtLocation(ShopIconInfoActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                getReward();

            }
        });
        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }
    /**
     * Posts the token, store id and coordinates. The goods that come back feed the horizontal
     * list, each time with a new RvAdapter over mGetgoods.
     */
    private void getReward(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("storeId", store_id);
        params.put("lat", lat);
        params.put("lng",lng);
        getlDialog().show();
        String url= "https://app-server.example/mkm/api/activity/clickStore";
        OkHttpClientManager.postAsyn(url,
                new OkHttpClientManager.ResultCallback<BaseDataResult<RewardInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
                ToastUtils.show("网络错误，请稍后重试");
            }

            @Override
            public void onResponse(BaseDataResult<RewardInfo> response) {
                getlDialog().dismiss();
                String status = response.getErrorCode();
                String msg = response.getErrorMsg();
                if (response.getErrorCode().equals("0")) {
                    // An empty goods list only shows a message, and the list already on screen
                    // stays as it was.
                    if(response.getData().getGoods().size()<1){
                        Toast.makeText(ShopIconInfoActivity.this, "暂无商家奖励!", Toast.LENGTH_SHORT).show();
                    }else {
                        // The first non-empty reply becomes the list, and later ones are appended.
                        // For example, 2 goods followed by 3 goods shows 5 items.
                        if (isFirst){
                            mGetgoods=response.getData().getGoods();
                            mRv.setAdapter(new RvAdapter(mGetgoods));
                            mRv.setVisibility(View.VISIBLE);
                            isFirst=false;//有奖励
                        }else {
                            mGetgoods.addAll(response.getData().getGoods());
                            mRv.setAdapter(new RvAdapter(mGetgoods));
                            mRv.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    ToastUtils.show(msg, status);

                }
            }
        }, params);
    }
    void donghua() {
    }
    /**
     * Binds each reward item's image from the shared download endpoint. It holds a reference to
     * the list it was given rather than a copy.
     */
    class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {
        ArrayList<RewardInfo.GoodsBean> goods;

        public RvAdapter(ArrayList<RewardInfo.GoodsBean> getgoods) {
            this.goods = getgoods;
        }

        @Override
        public ShopIconInfoActivity.RvAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            return new ShopIconInfoActivity.RvAdapter.ViewHolder(LayoutInflater.from(ShopIconInfoActivity.this).inflate(R.layout.recycle_item_photo1, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ShopIconInfoActivity.RvAdapter.ViewHolder viewHolder, final int position) {
            imageLoader.displayImage("https://app-server.example/mkm/api/common/download?id="+goods.get(position).getGoodsImg(), viewHolder.iv_photo);

            // Tapping an item opens the full-screen detail dialog for the item at the bound
            // position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDialogOFcangku(goods.get(position));
                }

            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, so an adapter without goods shows nothing.
            return goods == null ? 0 : goods.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView iv_photo;

            public ViewHolder(View rootView) {
                super(rootView);
                this.iv_photo = (RoundImageView) rootView.findViewById(R.id.iv_photo);
            }

        }
    }
    void init3d(){
        mCenterX = shop_icon.getWidth() / 2;
        mCenterY = shop_icon.getHeight() / 2;
        final Rotate3dAnimation leftAnimation = new Rotate3dAnimation(-180, 180,  mCenterX, mCenterY, 1200, false);
        leftAnimation.setFillAfter(true);
        leftAnimation.setDuration(2200);
        leftAnimation.setRepeatCount(-1);
        leftAnimation.setRepeatMode(Animation.RESTART);
        shop_icon.startAnimation(leftAnimation);
        leftAnimation.setInterpolator(new LinearInterpolator());
        leftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    private void sendBroadCast(String... action) {
        Intent intent = new Intent();
        intent.setAction(action[0]);
        sendBroadcast(intent);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In guided mode every key press is consumed, the back key included. This matches
        // setListener hiding the back button in that mode.
        if(isNew){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void Over() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUtil.getToken());
        String url = BaseConstants.V_URL + "user/finish-tutorial";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<DataResult<ArrayList<RewardInfo>>>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DataResult<ArrayList<RewardInfo>> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getStatus();
                    response.getMsg();

                    if (status.equals("200")) {
                    }
                }
            }
        }, params);
    }
}
