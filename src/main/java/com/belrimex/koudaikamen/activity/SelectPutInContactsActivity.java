/*
 * Lets the user choose friends from a list sorted by pinyin, with search, a side letter index and
 * a select-all box. On first entry it fetches the friend list from the server and builds one
 * SortModel per friend with a sort letter, sort key and spell tokens. When both list extras are
 * passed in, it reuses them instead. ContactsSortAdapter1 shares the same list objects, and
 * setResult returns both lists under the keys onCreate reads, so the caller can reopen the screen
 * with the same state.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.NearByPersonInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.belrimex.util.StringUtils;
import com.squareup.okhttp.Request;
import com.xyz.utils.CharacterParser;
import com.xyz.utils.ContactsSortAdapter1;
import com.xyz.utils.PinyinComparator;
import com.xyz.utils.SideBar;
import com.xyz.utils.SortModel;
import com.xyz.utils.SortToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectPutInContactsActivity extends BaseActivity {

    private EditText et_search;
    private ListView lv_contacts;
    /**
     * Sorted full list; getFriendList replaces it with a new list and then pushes that list to the
     * adapter through updateListView.
     */
    private ArrayList<SortModel> mAllContactsList;// 所有联系人列表
    /**
     * Shared with the adapter, which was built with this same object, so select-all clears and
     * refills it in place instead of assigning a new list.
     */
    private ArrayList<SortModel> mSelectedList;// 被选中联系人列表
    private ContactsSortAdapter1 adapter;
    private LinearLayout ll_all;
    /**
     * Filled only from the server reply in getFriendList.
     */
    private ArrayList<NearByPersonInfo> friendList;
    /**
     * 中文转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private TextView dialog;
    private SideBar sidebar;
    private CheckBox cb;
    private ImageView iv_ClearText;

    /**
     * 正则
     */
    String chReg = "[\\u4E00-\\u9FA5]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_in_contacts);

        // 是否第一次进入本页
        if (getIntent().hasExtra("mAllContactsList") && getIntent().hasExtra("mSelectedList")) {
            // Lists are restored only when both extras are present; otherwise they stay null and
            // initView creates empty ones.
            mAllContactsList = (ArrayList<SortModel>) getIntent().getSerializableExtra("mAllContactsList");
            mSelectedList = (ArrayList<SortModel>) getIntent().getSerializableExtra("mSelectedList");
        }
        // initView must run before setResult or getFriendList, since both rely on the lists and
        // the adapter it creates.
        initView();
        if (getIntent().hasExtra("mAllContactsList") && getIntent().hasExtra("mSelectedList")) {
            // On re-entry the result is set at once, so returning still passes back the lists even
            // though nothing is fetched.
            setResult();
        } else {
            getFriendList();
        }
        initListener();

    }

    void initView() {
        setBack(null);
        setTitle("选择好友");
        et_search = (EditText) findViewById(R.id.et_search);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        cb = (CheckBox) findViewById(R.id.cb);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        dialog = (TextView) findViewById(R.id.dialog);
        sidebar = (SideBar) findViewById(R.id.sidrbar);
        sidebar.setTextView(dialog);
        iv_ClearText = (ImageView) findViewById(R.id.iv_ClearText);

        // Only mSelectedList is tested because onCreate restores both lists together.
        if (mSelectedList == null) {
            mAllContactsList = new ArrayList<SortModel>();
            mSelectedList = new ArrayList<SortModel>();
        }
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // 排序
        Collections.sort(mAllContactsList, pinyinComparator);

        // The adapter holds the same list instances as this activity, so selection changes made
        // here or in the adapter are seen by both.
        adapter = new ContactsSortAdapter1(R.layout.item_put_in_contact, this, mAllContactsList, mSelectedList);
        lv_contacts.setAdapter(adapter);
        // Select-all starts ticked only when every contact is selected; with empty lists both
        // sizes are 0 and it stays unticked.
        if (mSelectedList.size() != 0 && mSelectedList.size() == mAllContactsList.size()) {
            cb.setChecked(true);
        }

    }

    private void initListener() {
        iv_ClearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_search.setText("");

            }
        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // An empty query hides the clear button (INVISIBLE keeps its space) and brings
                // back the full list; any other text shows the button and lists only the matches
                // from search, and the list scrolls back to the top either way.
                String content = et_search.getText().toString();
                if ("".equals(content)) {
                    iv_ClearText.setVisibility(View.INVISIBLE);
                } else {
                    iv_ClearText.setVisibility(View.VISIBLE);
                }

                if (content.length() > 0) {

                    ArrayList<SortModel> fileterList = (ArrayList<SortModel>) search(content);
                    adapter.updateListView(fileterList);
                } else {
                    adapter.updateListView(mAllContactsList);
                }
                lv_contacts.setSelection(0);
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_contacts.setSelection(position);
                }
            }
        });

        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // performClick flips the row's checkbox and toggleChecked updates the adapter's
                // selection. Unticking a row always clears select-all, and ticking it sets
                // select-all once the selected count reaches the total.
                ContactsSortAdapter1.ViewHolder holder = (ContactsSortAdapter1.ViewHolder) view.getTag();
                holder.cbChecked.performClick();
                adapter.toggleChecked(position);
                if (!holder.cbChecked.isChecked()) {
                    cb.setChecked(false);
                } else {
                    if (mSelectedList.size() == mAllContactsList.size()) {
                        cb.setChecked(true);
                    }
                }
            }
        });
        ll_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // performClick flips the select-all box first, and its new state decides the
                // result: ticked copies every contact into the selection, unticked empties it. The
                // list is then redrawn from the full list.
                cb.performClick();
                if (cb.isChecked()) {
                    mSelectedList.clear();
                    mSelectedList.addAll(mAllContactsList);
                } else {
                    mSelectedList.clear();
                }
                adapter.updateListView(mAllContactsList);
            }
        });

    }

    /**
     * 汉字转换成拼音
     *
     * @param str
     * @return
     */
    private String getSortLetter(String str) {
        // Null input gives "#". An empty pinyin also leaves the letter empty and gives "#".
        // For example, "zhangsan" gives "Z", and "a" gives "A".
        String sortString = "";
        String pinyin = null;
        if (str != null) {
            // Takes the first letter of the pinyin; a first character such as a digit, as in
            // "3abc", fails the [A-Z] test and gives "#".
            pinyin = characterParser.getSelling(str);
            if (pinyin.length() > 0) {
                sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                return sortString.toUpperCase(Locale.CHINESE);
            } else {
                return "#";
            }
        } else {
            return "#";
        }

    }

    /**
     * 根据sortKey的值来获得首字母
     *
     * @param sortKey
     * @return
     */
    private String getSortLetterBySortKey(String sortKey) {
        // Null or blank keys give null rather than "#"; otherwise the first character of the
        // trimmed key is upper-cased, so " li" gives "L".
        if (sortKey == null) {
            return null;
        }
        if ("".equals(sortKey.trim())) {
            return null;
        }

        String sortString;
        sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);

        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            return sortString.toUpperCase(Locale.CHINESE);
        } else {
            return "#";
        }

    }

    /**
     * 根据输入框中的值来过滤辅助搜索
     *
     * @param str
     * @return
     */
    private List<SortModel> search(String str) {
        List<SortModel> filterList = new ArrayList<SortModel>();// 过滤后的list
        // Input starting with a digit, "/" or "+" is treated as a number. For example, "138-00 1"
        // becomes "138001" after dashes and spaces are removed and is matched against
        // simpleNumber, while the name is matched against the raw input.
        if (str.matches("^([0-9]|[/+]).*")) {// 输入的是数字或者+

            // 过滤掉所有的"-"和 空格 在进行搜索
            String simpleStr = str.replaceAll("\\-|\\s", "");
            for (SortModel contact : mAllContactsList) {
                // Contacts with a null number or name are skipped in both branches.
                if (contact.number == null || contact.name == null) {
                    continue;
                }

                if (contact.simpleNumber.contains(simpleStr) || contact.name.contains(str)) {// 号码中包含中包含输入的数字
                    // The contains check keeps a contact from being added twice.
                    if (filterList.contains(contact)) {
                        continue;
                    }
                    filterList.add(contact);
                }
            }
        } else {// 中文，字母
            for (SortModel contact : mAllContactsList) {
                if (contact.number == null || contact.name == null) {
                    continue;
                }

                System.out.println(contact.name.toLowerCase(Locale.CHINESE) + "*****" + str.toLowerCase(Locale.CHINESE));
                // Case-insensitive match against the name, the sort key with its spaces removed,
                // the initials and the full spelling; for example, "zs" matches initials "ZS".
                if (contact.name.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)) || contact.sortKey
                        .toLowerCase(Locale.CHINESE).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE))
                        || contact.sortToken.simpleSpell.toLowerCase(Locale.CHINESE)
                        .contains(str.toLowerCase(Locale.CHINESE))
                        || contact.sortToken.wholeSpell.toLowerCase(Locale.CHINESE)
                        .contains(str.toLowerCase(Locale.CHINESE))) {
                    if (filterList.contains(contact)) {
                        continue;
                    }
                    filterList.add(contact);
                }

            }

        }
        return filterList;
    }

    /**
     * 解析分类的拼音
     *
     * @param sortKey
     * @return
     */
    public SortToken parseSortKey(String sortKey) {
        // Spaces are removed and the key is split on runs of Chinese characters, and each
        // remaining piece adds its first letter to simpleSpell and its whole text to wholeSpell.
        // For example, "zhang 张 san 三" becomes "zhang张san三" and splits into "zhang" and "san",
        // appending "zs" and "zhangsan" to the token's fields.
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] enStrs = sortKey.replace(" ", "").split(chReg);
            for (String enstr : enStrs) {
                if (enstr.length() > 0) {
                    // 获取中文字符串的首字母
                    token.simpleSpell += enstr.charAt(0);
                    // 获取整个拼音
                    token.wholeSpell += enstr;
                }
            }

        }
        return token;
    }

    private void getFriendList() {
        Map<String, String> params = new HashMap<>();
        // Reads the token from the stored login info, so a login must have been saved before this
        // screen fetches friends.
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        String url = "https://server.example/mkm/api/social/myFriend";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<NearByPersonInfo>>>() {
            // Network errors are ignored, leaving the list as initView built it.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseDataResult<ArrayList<NearByPersonInfo>> response) {
                if (response == null) {
                    return;
                }
                if (response.getErrorCode().equals("0")) {
                    friendList = new ArrayList<>();
                    mAllContactsList = new ArrayList<>();
                    if (response.getData() != null) {
                        friendList.addAll(response.getData());
                        for (NearByPersonInfo l : friendList) {
                            // The nickname is the display name, or the account when the nickname
                            // is empty.
                            SortModel sortModel = new SortModel(
                                    StringUtils.isEmpty(l.getNickName()) ? l.getAccount() : l.getNickName(), "", "",
                                    null);
                            String pinyin = null;
                            sortModel.sortLetters = getSortLetter(sortModel.name);
                            sortModel.setImgUrl(l.getHeadImg());
                            sortModel.friend_id = l.getId();
                            String Nickname = sortModel.name;
                            pinyin = characterParser.getSelling(Nickname);
                            // The sort key is the pinyin, a space and the name; with pinyin P and
                            // name N it is "P N".
                            sortModel.sortKey = pinyin + " " + Nickname;
                            String simpleSpell = "";
                            // simpleSpell takes the first letter of each character's own pinyin,
                            // one per character, and is upper-cased below together with the full
                            // spelling.
                            for (int i = 0; i < Nickname.length(); i++) {
                                simpleSpell += characterParser.getSelling(Nickname.charAt(i) + "").substring(0, 1);
                            }
                            sortModel.sortToken.simpleSpell = simpleSpell.toUpperCase(Locale.CHINESE);
                            sortModel.sortToken.wholeSpell = pinyin.toUpperCase(Locale.CHINESE);

                            mAllContactsList.add(sortModel);
                        }
                        // After sorting, the adapter is switched to the new list and setResult
                        // runs; this only happens when the reply has code "0" and non-null data.
                        Collections.sort(mAllContactsList, pinyinComparator);
                        adapter.updateListView(mAllContactsList);
                        setResult();
                    }
                } else {
                    // Any non-zero code shows the server's error message.
                    ToastUtils.show(response.getErrorMsg());
                }

            }
        }, params);
    }

    /**
     * Result code 100 carries both lists under the same keys onCreate reads, so the caller can
     * hand them back to restore the full list and the selection.
     */
    void setResult() {
        Intent intent = new Intent();
        intent.putExtra("mAllContactsList", mAllContactsList);
        intent.putExtra("mSelectedList", mSelectedList);
        setResult(100, intent);
    }
}
