/*
 * Shows a full-screen, transparent dialog fragment that collects share settings and passes them to
 * a registered ICallBack when it pauses. It is built through getInstance, which puts a MapInfo in
 * the arguments; onCreateView reads it back and initView binds the views. Tapping the friend area
 * starts SelectPutInContactsActivity for a result, and the returned contact lists go to settext,
 * which fills the friend label and the list of friend ids. The public checkbox switches between a
 * cleared "public" hint and the chosen names. vis_gone, setV_message and setStype may be called
 * before the view exists, so they either store their value for initView or retry until the views
 * are bound.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrimex.bean.MapInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.NoDoubleClickListener;
import com.google.gson.Gson;
import com.xyz.utils.SortModel;

import java.util.ArrayList;

public class FXActivity extends DialogFragment {
    /**
     * Day count reported by onPause when no day radio button is checked.
     */
    private String valid_day = "1";


    private ImageView titlebar_back;
    private TextView titlebar_name;
    private VideoView vv;
    private ImageView iv_start,iv_xxx;
    private FrameLayout fl_video;
    private CheckBox cb;
    private TextView tv_friend;
    private HorizontalScrollView hsv;
    private View ll_friend;
    private RadioGroup rg,rg_range;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private TextView tv_range;
    private RadioButton rb_2;
    private RadioButton rb_1;
    /**
     * onPause fills the arguments: cb is "0" when the public box is checked and "1" otherwise,
     * text is a JSON array of friend ids, and scope is "1" when rb_1 is checked and "2" otherwise.
     */
    public interface ICallBack{
        void handle(ArrayList<SortModel> mSelectedList, String valid_day, String cb, String text, String scope,String msg);
    }
    private ICallBack callBack;
    private EditText et_message;

    View view;

    /**
     * getArguments() is only filled here, so onCreateView depends on the fragment being created
     * through this factory.
     */
    public static FXActivity getInstance(MapInfo mapInfo){
        FXActivity fxActivity = new FXActivity();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mapInfo",mapInfo);
        fxActivity.setArguments(bundle);
        return fxActivity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // set the dialog width & height
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Sizes the dialog window to the full display, with no dimming and a transparent
        // background, so the layout draws as a full page.
        params.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        params.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        params.dimAmount = 0.0f;
        getDialog().getWindow().setWindowAnimations(R.style.PopupAnimation);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar_TranslucentDecor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_fx, container);
        // Restores the MapInfo that getInstance stored under the same key.
        mapInfo = (MapInfo) getArguments().getSerializable("mapInfo");
        initView(view);
        return view;
    }
    /**
     * Keeps the value so initView can apply it later, because before the view is inflated tv_range
     * is still null. The default 0 equals View.VISIBLE.
     */
    public void vis_gone(int visibility) {
        this.visibility = visibility;
        if (tv_range != null) {
            tv_range.setVisibility(visibility);
            rg_range.setVisibility(visibility);
        }
    }

    private void initView(View view) {
        titlebar_back = (ImageView) view.findViewById(R.id.titlebar_back);
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(listener);

        titlebar_name = (TextView) view.findViewById(R.id.titlebar_name);
        titlebar_name.setTextColor( getResources().getColor( R.color.white ) );
        titlebar_name.setText("分享设置");

        vv = (VideoView) view.findViewById(R.id.vv);
        iv_start = (ImageView) view.findViewById(R.id.iv_start);
        iv_xxx = (ImageView) view.findViewById(R.id.iv_xxx);
        fl_video = (FrameLayout) view.findViewById(R.id.fl_video);
        cb = (CheckBox) view.findViewById(R.id.cb);
        tv_friend = (TextView) view.findViewById(R.id.tv_friend);
        hsv = (HorizontalScrollView) view.findViewById(R.id.hsv);
        ll_friend = view.findViewById(R.id.ll_friend);
        rb1 = (RadioButton) view.findViewById(R.id.rb1);
        rb2 = (RadioButton) view.findViewById(R.id.rb2);
        rb3 = (RadioButton) view.findViewById(R.id.rb3);
        rb4 = (RadioButton) view.findViewById(R.id.rb4);
        rg = (RadioGroup) view.findViewById(R.id.rg);
        tv_range = (TextView) view.findViewById(R.id.tv_range);
        rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
        rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
        rg_range = (RadioGroup) view.findViewById(R.id.rg_range);
        // Holds the same four day buttons as rb1 to rb4, all hidden at first, so onPause can loop
        // over them by index.
        rb = new RadioButton[]{
                (RadioButton) view.findViewById(R.id.rb1),
                (RadioButton) view.findViewById(R.id.rb2),
                (RadioButton) view.findViewById(R.id.rb3),
                (RadioButton) view.findViewById(R.id.rb4)
        };
        for (int i = 0;i<4;i++){
            rb[i].setVisibility(View.GONE);
        }

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means public: the chosen names are cleared from the label. Unchecking
                // puts back the joined names saved in text by settext.
                if(isChecked){
                    tv_friend.setText("");
                    tv_friend.setHint("公开");
                    setRb("all");
                }else{
                    setRb("one");
                    tv_friend.setHint("请选择好友");
                    tv_friend.setText( text );
                }
            }
        });
        // Runs after layout, when hsv has a measured width, so the label spans at least the
        // visible scroll area.
        hsv.post(new Runnable() {
            @Override
            public void run() {
                tv_friend.setMinWidth( hsv.getWidth() );
            }
        });
        hsv.setOnClickListener(listener);
        tv_friend.setOnClickListener(listener);
        ll_friend.setOnClickListener(listener);
        vis_gone( visibility );
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        et_message = (EditText) view.findViewById(R.id.et_message);
        // Applies any item index set before the view existed.
        setV_message(currentItem);

    }

    RadioButton[] rb;

    /**
     * Only item 3 shows the message label and input. INVISIBLE still keeps their space in the
     * layout.
     */
    void setV_message(int currentItem) {
        this.currentItem = currentItem;
        if(tv_message!=null){
            if(currentItem!=3){
                tv_message.setVisibility(View.INVISIBLE);
                et_message.setVisibility(View.INVISIBLE);
            }else{
                tv_message.setVisibility(View.VISIBLE);
                et_message.setVisibility(View.VISIBLE);
            }
        }
    }

    MapInfo mapInfo;

    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.titlebar_back:
                    dismiss();
                    break;
                case R.id.ll_friend:
                case R.id.hsv:
                case R.id.tv_friend:
                    // Sends the earlier lists only when both exist, so the picker can restore the
                    // previous selection. The result arrives in onActivityResult under request
                    // code 101.
                    Intent intent = new Intent(getActivity(), SelectPutInContactsActivity.class);

                    if (mAllContactsList != null && mSelectedList != null) {
                        intent.putExtra("mAllContactsList",
                                mAllContactsList);
                        intent.putExtra("mSelectedList", mSelectedList);
                    }

                    startActivityForResult(intent, 101);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 100 from request 101 updates the lists. Any other result keeps the
        // previous selection.
        if (requestCode == 101 && resultCode == 100) {
            mAllContactsList = (ArrayList<SortModel>) data
                    .getSerializableExtra("mAllContactsList");
            mSelectedList = (ArrayList<SortModel>) data
                    .getSerializableExtra("mSelectedList");

            settext( mSelectedList );
        }
    }
    public ArrayList<SortModel> mAllContactsList;
    public ArrayList<SortModel> mSelectedList;
    ArrayList<String> friend_json =new ArrayList<>();
    String text = "";
    /**
     * Joins names with "、" and drops the trailing separator. For example, Li and Wang build
     * "Li、Wang、", which is shown as "Li、Wang". The ids are collected in the same order for the
     * callback JSON.
     */
    void settext(ArrayList<SortModel> mSelectedList){
        text = "";
        friend_json = new ArrayList<>();
        for (SortModel s : mSelectedList) {
            text+=s.getName()+"、";
            friend_json.add( s.friend_id );
        }
        // An empty selection clears the label and leaves the public checkbox as it is.
        if(text.equals("")){
            tv_friend.setText( text );
        }else {
            tv_friend.setText(text.substring(0, text.length() - 1));
            // Stores the trimmed text so unchecking the public box can show it again. Choosing any
            // friend unchecks public mode.
            text = tv_friend.getText().toString();
            if(cb.isChecked())
                cb.setChecked( false );
        }
    }

    private TextView tv_message;


    private String stype;

    Handler handler = new Handler();
    /**
     * cb is only set by initView, so this reposts itself every 100 ms until the view exists and
     * then refreshes the day options for the current public state.
     */
    public void setStype(String stype){
        this.stype = stype;
        // retry until the view has been created
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(cb!=null){
                    setRb(cb.isChecked()?"all":"one");
                }else{
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }
    int currentItem;
    int visibility =0;
    int index;
    void setRb(String cost_type){
        ArrayList<String> daysList = null;
        ArrayList<String> coinList = null;
        try{
            for(int i = 0;i<daysList.size();i++){
                if(index==0){
                    valid_day = daysList.get(i);
                    index++;
                }
                rb[i].setVisibility(View.VISIBLE);
                final String s = daysList.get(i) + "天<br><small>(需" + coinList.get(i) + "金币)</small>";
                rb[i].setText(Html.fromHtml(s));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only the latest callback is kept. Without one, onPause reports nothing.
     */
    public void setCallback(ICallBack callback){
        this.callBack = callback;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the first checked button and keeps the text before the first "天" as the day count.
        // For example, "7天(需…)" gives "7".
        for (int i = 0;i<rb.length;i++){
            if(rb[i].isChecked()){
                valid_day = rb[i].getText().toString().split("天")[0];
                break;
            }
        }
        if(callBack!=null){
            // Gson turns the friend id list into a JSON array string. mSelectedList stays null if
            // no contacts were ever picked.
            callBack.handle(mSelectedList, valid_day, cb.isChecked()?"0":"1",new Gson().toJson( friend_json ),rb_1.isChecked()?"1":"2",et_message.getText().toString());
        }
    }

}
