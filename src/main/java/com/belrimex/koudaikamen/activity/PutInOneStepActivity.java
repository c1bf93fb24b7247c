/*
 * First screen of a two-step put-in flow: the user writes a message, picks goods, and chooses
 * either everyone or selected friends plus a validity period. The title-bar button checks these
 * and hands them to PutInTwoStepActivity. Goods and friends are chosen on separate screens started
 * for a result. onActivityResult stores what comes back, and setText and setGoodData refresh the
 * friend label and the goods grid. The static aList holds the activities of the flow so the second
 * step can finish them together; onCreate empties it and registers this screen first.
 */
package com.belrimex.koudaikamen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.bean.GoodListInfo;
import com.belrimex.bean.MapInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.xyz.utils.SortModel;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 投放一步
 */
public class PutInOneStepActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared with PutInTwoStepActivity, which adds itself on create, removes itself on destroy and
     * finishes every entry after a successful upload.
     */
    public static LinkedList<Activity> aList = new LinkedList<Activity>();
    private TextView tv_select_good_hint;
    private GridView gv_show_goods;
    private CommonAdapter<GoodListInfo._Goods> mAdapter;
    private CheckBox cb;

    private RadioGroup rg;
    RadioButton[] rb;
    private EditText ed_msg;
    private TextView tv_friend;

    private ArrayList<SortModel> mAllContactsList;
    private ArrayList<SortModel> mSelectedList;
    /**
     * Replaced as a whole by each result with code 606; it is never edited in place here.
     */
    private ArrayList<GoodListInfo._Goods> checkedGoodsList = new ArrayList<GoodListInfo._Goods>();
    /**
     * Sent to step two as is. The radio listener overwrites it with the part of the picked
     * button's label before 天.
     */
    private String valid_day = "1";//1,3,7,30

    /**
     * Static, so it outlives this screen: onCreate replaces it whenever the intent carries one,
     * and otherwise the previous value is kept.
     */
    static MapInfo mapInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh step one restarts the flow, so activities left in the list from an earlier run
        // are dropped before this one is added.
        aList.clear();
        aList.add(this);
        if (getIntent().hasExtra("mapInfo")) {
            mapInfo = (MapInfo) getIntent().getSerializableExtra("mapInfo");
        }
        // Empties the goods selection held statically by SelectPutInGoodActivity, so that list
        // starts empty for this flow.
        SelectPutInGoodActivity.checkedGoodsList.clear();
        setContentView(R.layout.activity_put_in_one_step);
        initView();
    }

    /**
     * Last joined friend names, kept so that unchecking the public box can put them back into
     * tv_friend.
     */
    private String text = "";

    private void initView() {
        setBack(null);
        setTitle("投放");

        titlebar_right = (TextView) findViewById(R.id.titlebar_right);
        titlebar_right.setText("下一步");
        titlebar_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in the order message, goods, recipients, and only the first failure
                // is toasted. Recipients pass when the public box is checked or the friend label
                // is non-empty.
                if (ed_msg.getText().toString().equals("")) {
                    ToastUtils.show("请先留言");
                } else if (checkedGoodsList == null || checkedGoodsList.size() == 0) {
                    ToastUtils.show("请选择物品");
                } else if (!cb.isChecked() && tv_friend.getText().toString().equals("")) {
                    ToastUtils.show("请选择谁可获取");
                } else {

                    Intent intent = new Intent(PutInOneStepActivity.this,
                            PutInTwoStepActivity.class);
                    // The list is wrapped in a Bundle under the same key. Step two reads it back
                    // with getBundleExtra and then getSerializable, so both sides must keep this
                    // shape.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("checkedGoodsList", checkedGoodsList);
                    intent.putExtra("checkedGoodsList", bundle);
                    intent.putExtra("isAll", cb.isChecked());
                    // Friends are attached only when at least one is selected. Step two checks
                    // hasExtra and leaves its list null otherwise.
                    if (mSelectedList != null && mSelectedList.size() > 0) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("mSelectedList", mSelectedList);
                        intent.putExtra("mSelectedList", bundle1);
                    }
                    // A blank message was already rejected above, so this always passes the typed
                    // text.
                    intent.putExtra("ed_msg", ((ed_msg.getText() != null
                            && ed_msg.getText().toString().length() > 0) ? ed_msg
                            .getText().toString() : ""));
                    intent.putExtra("valid_day", valid_day);
                    startActivity(intent);
                }
            }
        });
        titlebar_right.setTextColor(getResources().getColor(R.color.white));
        titlebar_right.setBackgroundResource(R.drawable.next_step_btn_back);
        titlebar_right.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titlebar_name)).setTextColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.titlebar_back)).setImageResource(R.drawable.back_white);


        cb = (CheckBox) findViewById(R.id.cb);
        rg = (RadioGroup) findViewById(R.id.rg);
        ed_msg = (EditText) findViewById(R.id.ed_msg);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_select_good_hint = (TextView) findViewById(R.id.tv_select_good_hint);
        gv_show_goods = (GridView) findViewById(R.id.gv_show_goods);

        // Buttons are indexed 30, 7, 3 and 1 days, and each starts hidden.
        rb = new RadioButton[4];
        rb[0] = (RadioButton) findViewById(R.id.rb30);
        rb[1] = (RadioButton) findViewById(R.id.rb7);
        rb[2] = (RadioButton) findViewById(R.id.rb3);
        rb[3] = (RadioButton) findViewById(R.id.rb1);
        for (int i = 0; i < rb.length; i++) {
            rb[i].setVisibility(View.GONE);
        }
        setRb("all");

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                RadioButton rb = (RadioButton) findViewById(arg1);
                // Example: a label of 7天 splits to 7, while a label without 天 is kept whole.
                valid_day = rb.getText().toString().split("天")[0];
            }
        });

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking the box means public: the label is cleared, but text still holds the
                // names for when the box is unchecked again.
                if (isChecked) {
                    tv_friend.setText("");
                    tv_friend.setHint("公开");
                    setRb("all");
                } else {
                    setRb("one");
                    tv_friend.setHint("请选择好友");
                    tv_friend.setText(text);
                }

            }
        });

        gv_show_goods.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Only the finger lift opens the goods picker, passing the current list along.
                // Returning false lets the grid keep handling the touch itself.
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(PutInOneStepActivity.this,
                            SelectPutInGoodActivity.class);
                    if (checkedGoodsList != null) {
                        intent.putExtra("checkedGoodsList", checkedGoodsList);
                    }
                    // Request code 202 is not checked on return; onActivityResult reacts to result
                    // code 606 alone.
                    startActivityForResult(intent, 202);
                }
                return false;
            }
        });

        findViewById(R.id.llayout_select_good).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PutInOneStepActivity.this,
                        SelectPutInGoodActivity.class);
                if (checkedGoodsList != null) {
                    intent.putExtra("checkedGoodsList", checkedGoodsList);
                }
                startActivityForResult(intent, 202);
            }
        });

        findViewById(R.id.llayout_select_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PutInOneStepActivity.this,
                        SelectPutInContactsActivity.class);
                // Both lists are sent only once an earlier contact pick has filled them, so on the
                // first visit the picker gets neither.
                if (mAllContactsList != null && mSelectedList != null) {
                    intent.putExtra("mAllContactsList", mAllContactsList);
                    intent.putExtra("mSelectedList", mSelectedList);
                }
                startActivityForResult(intent, 101);
            }
        });

        findViewById(R.id.tv_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PutInOneStepActivity.this,
                        SelectPutInContactsActivity.class);
                if (mAllContactsList != null && mSelectedList != null) {
                    intent.putExtra("mAllContactsList", mAllContactsList);
                    intent.putExtra("mSelectedList", mSelectedList);
                }
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {

    }

    void setRb(String type) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contacts come back as request 101 with result 100. Both the full and the selected lists
        // are kept so the next visit can send them again.
        if (requestCode == 101 && resultCode == 100) {
            mAllContactsList = (ArrayList<SortModel>) data.getSerializableExtra("mAllContactsList");
            mSelectedList = (ArrayList<SortModel>) data.getSerializableExtra("mSelectedList");
            setText(mSelectedList);
        }
        // Goods results are matched on result code 606 only, whatever request started them.
        if (resultCode == 606) {
            checkedGoodsList = (ArrayList<GoodListInfo._Goods>) data.getSerializableExtra("checkedGoodsList");
            Log.e("------size", checkedGoodsList.size() + "");
            setGoodData();
        }
    }

    /**
     * Joins names with 、 and drops the trailing one: names A and B give A、B、 and then A、B. An
     * empty list leaves the label empty and the public box untouched.
     */
    private void setText(ArrayList<SortModel> data) {
        String str = "";
        for (SortModel s : data) {
            str += (s.getName() + "、");
        }
        text = str;
        if (str.equals("")) {
            tv_friend.setText(str);
        } else {
            tv_friend.setText(str.substring(0, str.length() - 1));
            // text is reassigned from the trimmed label before the box is unchecked. Unchecking
            // runs the box listener, which writes text back into tv_friend.
            text = tv_friend.getText().toString();
            if (cb.isChecked()) {
                cb.setChecked(false);
            }
        }
    }

    private void setGoodData() {
        // With no goods, the hint shows, and an existing adapter is given the empty list so the
        // grid clears.
        if (checkedGoodsList == null || checkedGoodsList.size() == 0) {
            tv_select_good_hint.setVisibility(View.VISIBLE);
            if (mAdapter != null) {
                mAdapter.onDateChange(checkedGoodsList);
            }
            return;
        }
        // The adapter is built once, on the first non-empty result, and is then fed each new list
        // through onDateChange.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<GoodListInfo._Goods>(this, checkedGoodsList, R.layout.item_put_in_vourcher) {

                @Override
                public void convert(ViewHolder helper, GoodListInfo._Goods item) {
                    ImageView iv_content = helper.getView(R.id.iv_content);
                    // Each item is shown as a single unit with a disabled, checked box, matching
                    // the put_count of 1 that step two sends.
                    helper.setText(R.id.tv_count, "x1");
                    imageLoader.displayImage("https://api.example/mkm/api/common/download?id=" + item.getMod_file(), iv_content, getOptions(R.drawable.moren));
                    CheckBox cb = helper.getView(R.id.cb_store);
                    cb.setEnabled(false);
                    cb.setChecked(true);
                }
            };
            gv_show_goods.setAdapter(mAdapter);
        } else {
            mAdapter.onDateChange(checkedGoodsList);
        }
        tv_select_good_hint.setVisibility(View.GONE);
    }
}
