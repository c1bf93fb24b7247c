/*
 * Shows one store's details. onCreate reads the store id from the launching intent, hides the
 * content and posts a request. When the request succeeds, the layout is shown and filled with the
 * name, address, phone, intro, activity text, logo and a photo grid. Tapping the phone view offers
 * a call dialog. Tapping the address view scans installed packages and shows a bottom popup that
 * lists the built-in map plus any of three navigation apps it finds. storeInfo is assigned only in
 * the success callback, and the views, the grid adapter, the map screen and the navigation intents
 * all read it.
 */
package com.belrimex.koudaikamen.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.StoreInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.GridviewForScrrowView;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.view.MyListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_shopname, tv_tel, tv_addr, tv_intro, tv_activity;
    private RatingBar ratingBar1;
    private String user_card_id;
    private ArrayList<Pic> picList = new ArrayList<>();
    private RoundImageView iv_logo;
    private RelativeLayout contentLayout;
    private GridviewForScrrowView gv_category;
    private int categoryCount;
    private String store_id;
    private StoreInfo storeInfo;
    private PopupWindow pop_map;
    /**
     * Shared by the call dialog and the built-in map choice; each handler assigns it right before
     * starting an activity, while goDiffName uses its own local.
     */
    Intent intent = null;
    /**
     * Chooser labels in display order. The item click listener and goDiffName both dispatch on
     * these exact strings, so changing a label means changing it in all three places.
     */
    ArrayList<String> map_name = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetail);
        // Both extras are optional; without storeid, store_id stays null and is put into the
        // request parameters as is.
        if (getIntent().hasExtra("storeid")) {
            store_id = getIntent().getStringExtra("storeid");
        }
        if (getIntent().hasExtra("id")) {
            user_card_id = getIntent().getStringExtra("id");
        }
        initView();
        getShopInfo();
    }

    void initView() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl);
        // Stays hidden until the store request reports success, so no empty page shows while
        // loading or after an error code.
        contentLayout.setVisibility(View.GONE);
        tv_shopname = (TextView) findViewById(R.id.tv_shopname);
        // the tv_tel field holds the R.id.tv_addr view and the other way round
        tv_tel = (TextView) findViewById(R.id.tv_addr);
        tv_addr = (TextView) findViewById(R.id.tv_tel);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_logo = (RoundImageView) findViewById(R.id.iv_logo);
        ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
        // Clicks are routed by view id, not by field: the view held in tv_addr (R.id.tv_tel) opens
        // the map chooser, and the view held in tv_tel (R.id.tv_addr) opens the call dialog.
        iv_back.setOnClickListener(this);
        tv_addr.setOnClickListener(this);
        tv_tel.setOnClickListener(this);
        gv_category = (GridviewForScrrowView) findViewById(R.id.gv_category);
    }

    void initData() {
        tv_shopname.setText(storeInfo.getName());
        // The address goes into the R.id.tv_tel view and the phone number into the R.id.tv_addr
        // view, so the view that dials shows the number.
        tv_addr.setText(storeInfo.getAddress());
        tv_tel.setText(storeInfo.getPhone());
        // The eight leading spaces indent the first line of the paragraph, as they do for the
        // activity text below.
        tv_intro.setText("        " + storeInfo.getInfo());
        // The logo is loaded from the common download endpoint using the image id the store
        // carries.
        imageLoader.displayImage("https://shop.example/mkm/api/common/download?id=" + storeInfo.getImg(), iv_logo);

        tv_activity.setText("        " + storeInfo.getActivityInfo());
    }

    void setShopAdapter() {
        gv_category.setAdapter(new GvAdapter());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_tel:
                judge();
                break;
            case R.id.tv_addr:
                // The dialog is built once through getBAlertDialog, and later clicks just show
                // bAlertDialog again. Its message keeps the phone text captured when it was built.
                if (bAlertDialog == null) {
                    getBAlertDialog(ShopDetailActivity.this).setTitle("是否拨打商家电话？").setMessage(tv_tel.getText().toString())
                            .setXbutton(null)
                            .setNegativeButton("否", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getBAlertDialog(ShopDetailActivity.this).dismiss();
                                }
                            }).setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getBAlertDialog(ShopDetailActivity.this).dismiss();
                            // ACTION_CALL places the call directly and needs the CALL_PHONE
                            // permission; trim drops surrounding whitespace from the number.
                            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_tel.getText().toString().trim()));
                            startActivity(intent);
                        }
                    });
                } else {
                    bAlertDialog.show();
                }

        }

    }

    /**
     * 获取商家信息
     */
    private void getShopInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", store_id);
        String url = "https://shop.example/mkm/api/store/info";
        // The loading dialog is dismissed in both callbacks; a null response does nothing more
        // than dismiss it.
        getlDialog().show();
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<StoreInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<StoreInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    String status = response.getErrorCode();
                    String msg = response.getErrorMsg();
                    // Error code "0" means success, and any other code shows the server message
                    // with the code. A success with null data still reveals the layout but leaves
                    // the views unfilled.
                    if (status.equals("0")) {
                        contentLayout.setVisibility(View.VISIBLE);
                        if (response.getData() != null) {
                            storeInfo = response.getData();
                            initData();
                            setShopAdapter();
                        }
                    } else {
                        ToastUtils.show(msg, status);
                    }
                }
            }
        }, params);
    }

    private void judge() {
        map_name.clear();


        // Flag 0 requests basic package info; only the package names are used, to check for the
        // three navigation apps.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

        ArrayList<String> packageNames = new ArrayList<>();


        if(packages != null) {

            for(PackageInfo info : packages) {
                String packageName = info.packageName;
                packageNames.add(packageName);
            }

        }
        // The built-in map entry always comes first, followed by any found apps in Baidu, Amap,
        // Tencent order and then the cancel entry. For example, with only Amap installed the list
        // is built-in, Amap, cancel.
        map_name.add("自带地图");
        if(packageNames.contains("com.baidu.BaiduMap")){
            map_name.add("百度地图");
        }
        if(packageNames.contains("com.autonavi.minimap")){
            map_name.add("高德地图");
        }
        if(packageNames.contains("com.tencent.map")){
            map_name.add("腾讯地图");
        }


        if(map_name.size()!=0){
            map_name.add("取消");
            showMap();
        }
    }
    private void showMap() {
        View view = LayoutInflater.from(this).inflate(R.layout.poo_map, null);
        MyListView mlv_pop_map = (MyListView) view.findViewById(R.id.mlv_pop_map);
        // Each label is bound into an item_map_text row.
        mlv_pop_map.setAdapter(new CommonAdapter<String>(this, map_name, R.layout.item_map_text) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_map_text, item);
            }
        });


        mlv_pop_map.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by label text, so the clicked position maps back to map_name as
                // judge built it.
                switch (map_name.get(position)) {
                    case "自带地图":
                        intent = new Intent(ShopDetailActivity.this, MapActivity.class);
                        intent.putExtra("ShopInfo",storeInfo);
                        startActivity(intent);
                        break;
                    case "百度地图":
                        goDiffName(map_name.get(position));
                        break;
                        case "高德地图":
                        goDiffName(map_name.get(position));
                        break;
                    case "腾讯地图":
                        goDiffName(map_name.get(position));
                        break;
                    case "取消":
                        pop_map.dismiss();
                        break;
                }
                // Every choice closes the popup, which fires the dismiss listener and restores
                // full window alpha.
                pop_map.dismiss();
            }
        });
        // Full width and content height, and focusable. The background drawable lets a touch
        // outside or the back key close it.
        pop_map = new PopupWindow(view,
                ActionBar.LayoutParams.MATCH_PARENT
                , ActionBar.LayoutParams.WRAP_CONTENT, true);
        pop_map.setBackgroundDrawable(new BitmapDrawable());
        pop_map.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // Dims the page first, then shows the popup at the bottom of the window that holds tv_tel.
        setBackgroundAlpha(0.5f);
        pop_map.showAtLocation(tv_tel, Gravity.BOTTOM, 0, 0);

    }

    private void goDiffName(String name) {
        Intent intent = null;
        switch (name){
            case "百度地图":
                String url="intent://map/navi?location="+Double.valueOf(storeInfo.getLat())+","+Double.valueOf(storeInfo.getLng())+"&type=TIME&src=thirdapp.navi.hndist.sydt#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                try {
                   intent = Intent.getIntent(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case "高德地图":
                // Amap takes lat and lon as query parameters, and setPackage pins this VIEW intent
                // to the Amap app so no other handler receives it.
                intent = new Intent("android.intent.action.VIEW",
                                     android.net.Uri.parse("androidamap://navi?sourceApplication="+ "示例应用" +"&lat=" + Double.valueOf(storeInfo.getLat()) + "&lon=" + Double.valueOf(storeInfo.getLng()) + "&dev=" + 0));     intent.setPackage("com.autonavi.minimap");
                startActivity(intent);
                break;
            case "腾讯地图":
                // Tencent driving route to the store, with latitude before longitude in tocoord;
                // Intent.getIntent parses the qqmap URI.
                String ur1="qqmap://map/routeplan?type=drive&to="+"目的地地址"+"&tocoord="+Double.valueOf(storeInfo.getLat())+","+Double.valueOf(storeInfo.getLng());
                try{
                    intent = Intent.getIntent(ur1);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Changes alpha for the whole window: 0.5 dims the page while the map popup is open, and 1
     * restores it on dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Pairs an image URL with a string flag for 360 display.
     */
    class Pic {
        String imgUrl;
        String is360;

        public Pic(String imgUrl, String is360) {
            this.imgUrl = imgUrl;
            this.is360 = is360;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getIs360() {
            return is360;
        }
    }

    /**
     * Feeds the store's image ids to the photo grid, one cell per id.
     */
    public class GvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null image list counts as zero cells, so getItem and getView are not called for
            // it.
            return storeInfo.getImages() == null ? 0 : storeInfo.getImages().size();
        }

        @Override
        public String getItem(int i) {
            return storeInfo.getImages().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            GvViewHolder holder;
            // Cells are recycled. A new view stores its holder as a tag, and a reused view reads
            // the holder back instead of calling findViewById again.
            if (view == null) {
                view = View.inflate(ShopDetailActivity.this, R.layout.recycle_item_photo, null);
                holder = new GvViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GvViewHolder) view.getTag();
            }
            imageLoader.displayImage("https://shop.example/mkm/api/common/download?id=" + storeInfo.getImages().get(position), holder.iv_photo);

            // The listener is set again on every bind, so a recycled cell opens the image for its
            // current position. Each photo opens in Ball360Activity with is360 set to "0".
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        Intent intent = new Intent(ShopDetailActivity.this, Ball360Activity.class);
                        intent.putExtra("imgUrl", "https://shop.example/mkm/api/common/download?id=" + storeInfo.getImages().get(position));
                        intent.putExtra("is360","0");
                        startActivity(intent);
                }
            });

            return view;
        }

        public class GvViewHolder {
            public View rootView;
            public ImageView iv_photo;

            public GvViewHolder(View rootView) {
                this.rootView = rootView;
                this.iv_photo = (ImageView) rootView.findViewById(R.id.iv_photo);
            }
        }
    }
}
