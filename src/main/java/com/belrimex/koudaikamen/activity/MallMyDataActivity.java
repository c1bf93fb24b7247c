/*
 * Shows the signed-in user's shipping addresses from the mall API and lets the user add, edit,
 * delete or mark one as default; when the "chooseaddress" extra is "1" it also works as a picker
 * that returns the tapped address. onCreate reads that flag, initView wires the title bar and add
 * button, and initData posts the login token and attaches a new AddressAdapter over the shared
 * mAddressInfos list. Each change path ends in another initData call: setting a default, deleting
 * from the adapter, and returning from AddAddressActivity with request code 30 or 40. The list is
 * therefore never edited in place. The adapter reads mAddressInfos at call time, so that field
 * must hold the latest list before the adapter is attached.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.AddressInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//商城我的资料
public class MallMyDataActivity extends BaseActivity {
    private ListView lv_address;
    private ImageView titlebar_back;
    private RelativeLayout rl_myorder;
    private RelativeLayout rl_title;
    private TextView tv_mygold;
    private TextView tv_add_address;
    private ArrayList<AddressInfo> mAddressInfos;
    private AddressAdapter mAddressAdapter;
    /**
     * Stays "0" unless the caller overrides it. Only the value "1" makes a row tap send the
     * address back instead of doing nothing.
     */
    private String mChooseaddress="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_my_data);
        // The extra's value replaces the default only when the intent actually carries it.
        if(getIntent().hasExtra("chooseaddress"))mChooseaddress=getIntent().getExtras().getString("chooseaddress");

        // initView has to run first because initData's response callback calls setAdapter on
        // lv_address.
        initView();
        initData();
    }

    /**
     * Fetches the address list again. It runs at start, after setting a default, after a delete,
     * and after returning from the add or edit screen. Each call builds a fresh adapter and keeps
     * the current list until new data arrives.
     */
    private void initData() {
        // The new adapter is not attached here but only after a successful response, so the old
        // list stays on screen while the request is pending.
        mAddressAdapter = new AddressAdapter();
        // On the first call this creates an empty list, so the field is never null once initData
        // has run.
        if(mAddressInfos==null)mAddressInfos=new ArrayList<>();
        // The loading dialog is closed in both callbacks, on an error as well as on any response.
        getlDialog().show();
        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        // The list field is replaced only on a successful response with non-null data. On a
        // network error the dialog is closed and the previous list is kept without any
        // message.
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/mall/userAddressList", new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<AddressInfo>>>() {

            @Override
            public void onError(Request request, Exception e) {
                getlDialog().dismiss();
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<AddressInfo>> baseBean) {
                getlDialog().dismiss();

                if (baseBean != null) {
                    // Error code "0" means success. Any other code only shows the server's
                    // message, and the list is left as it was.
                    if (baseBean.getErrorCode().equals("0")) {
                        if (baseBean.getData() != null) {
                            mAddressInfos=baseBean.getData();
                            // Attaching a new adapter instead of notifying the old one makes the
                            // ListView rebuild all rows from the replaced mAddressInfos.
                            lv_address.setAdapter(mAddressAdapter);
                        }
                    } else {
                        Toast.makeText(MallMyDataActivity.this, baseBean.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }

    private void initView() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_myorder = (RelativeLayout) findViewById(R.id.rl_myorder);
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        lv_address = (ListView) findViewById(R.id.lv_address);

        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MallMyDataActivity.this, AddAddressActivity.class);
                // "1" opens AddAddressActivity in create mode. The edit path passes "0" with the
                // item instead.
                intent.putExtra("isAdd", "1");
                startActivityForResult(intent,30);
            }
        });

    }

    /**
     * Asks the server to make this address the default. The list is reloaded only when the call
     * succeeds with non-null data. Network errors show a short message.
     */
    private void setdefult(String id) {

        Map<String, String> params = new HashMap<>();
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        params.put("id", id);
        OkHttpClientManager.postAsyn("https://api.example/mkm/api/mall/defaultUserAddress", new OkHttpClientManager.ResultCallback<BaseDataResult>() {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(MallMyDataActivity.this, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseDataResult baseBean) {
                if (baseBean != null) {
                    if (baseBean.getErrorCode().equals("0")) {
                        if (baseBean.getData() != null) {
                            initData();
                            Toast.makeText(MallMyDataActivity.this, "设置成功!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MallMyDataActivity.this, baseBean.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 30 comes back from adding and 40 from editing. resultCode is not checked, so even a
        // cancelled add or edit triggers a refetch.
        if(requestCode==30){
            initData();
        }else if(requestCode==40){
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row positions map directly onto mAddressInfos indexes, and the position itself serves as the
     * item id.
     */
    class AddressAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mAddressInfos.size();
        }

        @Override
        public AddressInfo getItem(int i) {
            return mAddressInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // once per inflated row.
            if (view == null) {
                view = View.inflate(MallMyDataActivity.this, R.layout.item_mallmydata, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final AddressInfo item = getItem(i);
            // Area and street are joined with no separator; for example, area "X" and address "Y"
            // display as "XY".
            holder.tv_address.setText(item.getArea()+item.getAddress());
            holder.tv_name.setText(item.getName());
            holder.tv_phone.setText(item.getPhone());
            // Only an isDefault of exactly "1" shows the filled marker image. Any other value
            // shows the alternate one.
            if(item.getIsDefault().equals("1")){
                holder.iv_normal.setImageResource(R.drawable.rb_moren);
            }else{
                holder.iv_normal.setImageResource(R.drawable.rb_moren_1);
            }
            // The listeners are set again on every getView because rows are recycled. Each
            // listener captures the final item for this position, so it never acts on a row's
            // previous address.
            holder.iv_normal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the marker of the address that is already the default sends no
                    // request.
                    if(!item.getIsDefault().equals("1")){
                        setdefult(item.getId());
                    }
                }
            });
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MallMyDataActivity.this, AddAddressActivity.class);
                    intent.putExtra("isAdd", "0");
                    // The edit screen gets the whole AddressInfo and is started with request code
                    // 40, so onActivityResult reloads the list when it returns.
                    intent.putExtra("addressinfo",item);
                    startActivityForResult(intent,40);
                }
            });
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete request is sent as soon as the icon is tapped. On success the
                    // list is fetched again, and the row disappears only once that fetch succeeds.
                    Map<String, String> params = new HashMap<>();
                    params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
                    params.put("id", item.getId());
                    OkHttpClientManager.postAsyn("https://api.example/mkm/api/mall/delUserAddress", new OkHttpClientManager.ResultCallback<BaseDataResult>() {

                        @Override
                        public void onError(Request request, Exception e) {
                            Toast.makeText(MallMyDataActivity.this, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(BaseDataResult baseBean) {
                            if (baseBean != null) {
                                if (baseBean.getErrorCode().equals("0")) {
                                    if (baseBean.getData() != null) {
                                        Toast.makeText(MallMyDataActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                                        initData();
                                    }
                                } else {
                                    Toast.makeText(MallMyDataActivity.this, baseBean.getErrorMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, params);

                }
            });
            // Outside picker mode a row tap does nothing. In picker mode it returns the address
            // under the key "AddressInfo" with result code 20 and closes the screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mChooseaddress.equals("1")){
                        Intent intent = new Intent();
                        intent.putExtra("AddressInfo", item);
                        setResult(20, intent);
                        finish();
                    }

                }
            });
            return view;
        }
        /**
         * Holds the six child views of one row layout so recycled rows skip the lookups.
         */
        public  class ViewHolder {
            public View rootView;
            public TextView tv_name;
            public TextView tv_phone;
            public TextView tv_address;
            public ImageView iv_edit;
            public ImageView iv_del;
            public ImageView iv_normal;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                this.tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
                this.tv_address = (TextView) rootView.findViewById(R.id.tv_address);
                this.iv_edit = (ImageView) rootView.findViewById(R.id.iv_edit);
                this.iv_del = (ImageView) rootView.findViewById(R.id.iv_del);
                this.iv_normal = (ImageView) rootView.findViewById(R.id.iv_normal);
            }
        }
    }
}
