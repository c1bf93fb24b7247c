/*
 * Reads the device's phone contacts on a background thread and builds one sortable entry per
 * contact, with a first letter and pinyin tokens. The entries are sorted on the UI thread, and the
 * collected numbers are posted to the server to learn which are registered. Entries for registered
 * users take the user's nickname and are sorted again. Typing in the search box filters the list
 * by number, name or spelling, and the side bar jumps to the first entry for a letter.
 * mAllContactsList and json_phone are shared by the loader thread, the network callbacks, the
 * listeners and the broadcast receiver.
 */
package com.belrimex.koudaikamen.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.application.MyBroadCast;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.xyz.utils.CharacterParser;
import com.xyz.utils.Contact;
import com.xyz.utils.ContactsSortAdapter;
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

/**
 * 通讯录
 */
public class ContactsActivity extends BaseActivity {
    /**
     * Used as the IntentFilter action in initBroadCast. A broadcast with this action sends the
     * server query again without rereading the contacts.
     */
    public final static String action = "ContactsActivity";
    private ListView lv_contacts;
    private EditText et_search;
    private ImageView iv_ClearText;

    private SideBar sidebar;
    private TextView dialog;
    private TextView tv_tips;

    private CharacterParser characterParser;
    /**
     * The master list: the loader thread replaces it, the UI thread sorts and edits it, and search
     * filters from it.
     */
    private ArrayList<SortModel> mAllContactsList;

    private PinyinComparator pinyinComparator;
    private ContactsSortAdapter adapter;

    /**
     * Holds one number per added contact, the first it kept. The loader also uses it to skip
     * numbers an earlier contact already claimed.
     */
    ArrayList<String> json_phone  = new ArrayList<>();//待查询是否已注册的手机号
    /**
     * Rebuilt for each contact and handed to that contact's SortModel.
     */
    ArrayList<String> numList;

    /**
     * Created while the activity is built on the main thread, so the loader thread uses it to run
     * UI work there.
     */
    Handler handler = new Handler();
    /**
     * Matches runs of characters from the CJK unified ideograph range; parseSortKey splits sort
     * keys on these runs.
     */
    String chReg = "[\\u4E00-\\u9FA5]+"; // 中文正则
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initView();
        // The dialog opens before loading starts. It is closed either by a loader failure path or
        // by getContacts' callbacks.
        getlDialog().show();
        loadContacts();
        initListener();
        //注册广播
        initBroadCast();
    }

    void initView(){
        setBack(null);
        setTitle("通讯录添加");

        et_search = (EditText) findViewById(R.id.et_search);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);
        dialog = (TextView) findViewById(R.id.dialog);
        tv_tips=(TextView)findViewById(R.id.tv_tips); //提示文字
        sidebar = (SideBar) findViewById(R.id.sidrbar);
        sidebar.setTextView(dialog);
        iv_ClearText = (ImageView) findViewById(R.id.iv_ClearText);

        // 初始化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        // This list is empty at this point. The loader later assigns a new list object to
        // mAllContactsList, and its contents reach the adapter through updateListView.
        mAllContactsList = new ArrayList<SortModel>();
        // 根据a-z进行排序
        pinyinComparator = new PinyinComparator();
        Collections.sort(mAllContactsList,pinyinComparator);
        adapter = new ContactsSortAdapter(ContactsActivity.this,mAllContactsList);
        lv_contacts.setAdapter(adapter);
    }

    private void initListener() {
        //清除搜索记录
        iv_ClearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the clear icon and
                // restores the full list.
                et_search.setText("");
                // 切换键盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        //获取输入内容
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // An empty query hides the clear icon with INVISIBLE, which keeps its space. A
                // non-empty query shows a filtered list. Either way the list scrolls back to the
                // top.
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

        //根据首字母进行部分位置显示
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no entry starts with the touched letter, so the list keeps its current
                // position.
                if(position != -1){
                    lv_contacts.setSelection(position);
                }

            }
        });

        lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ContactsSortAdapter.ViewHolder viewHolder = (ContactsSortAdapter.ViewHolder) view.getTag();
            }
        });
    }

    /**
     * 从通讯录中获得联系人信息
     */
    private void loadContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both queries run on this new thread, keeping the content provider reads off
                    // the main thread.
                    ContentResolver cr = getApplicationContext().getContentResolver();
                // Returns one row per phone number with only its contact id and sort_key, in
                // localized sort_key order. A contact with several numbers appears several times,
                // so seenIds skips repeats.
                Cursor pCur = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, "sort_key"}, null, null,
                        "sort_key COLLATE LOCALIZED ASC");
                // With no cursor or no rows, the tips text and a toast appear on the main thread
                // and the dialog closes. getContacts is not called on this path.
                if(pCur == null||pCur.getCount()==0){
                    if (pCur != null) pCur.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_tips.setVisibility(View.VISIBLE);
                            tv_tips.setText("未获得读取联系人权限 或 未获得联系人数据");
                            Toast.makeText(getApplicationContext(),"未获得读取联系人权限 或 未获得联系人数据",Toast.LENGTH_SHORT).show();
                            getlDialog().dismiss();
                        }
                    });
                }else {
                    mAllContactsList = new ArrayList<SortModel>();
                    if (pCur.getCount() > 0) {

                        // Holds each contact id already handled, so every contact's numbers are
                        // fetched only once.
                        ArrayList<String> seenIds = new ArrayList<>();
                        while (pCur.moveToNext()) {
                            String contactsID = pCur.getString(pCur.getColumnIndex(Phone.CONTACT_ID));
                            if (seenIds.contains(contactsID)) continue;
                            seenIds.add(contactsID);
                            // Fetches name, number and sort_key for every phone row of this one
                            // contact; the id is placed straight into the selection.
                            Cursor phoneCur = cr.query(
                                    Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, "sort_key",}, Phone.CONTACT_ID + "=" + contactsID,
                                    null, null);

                            int PHONES_NUMBER_INDEX = phoneCur.getColumnIndex(Phone.NUMBER);
                            int PHONES_DISPLAY_NAME_INDEX = phoneCur.getColumnIndex(Phone.DISPLAY_NAME);
                            int SORT_KEY_INDEX = phoneCur.getColumnIndex("sort_key");

                            numList = new ArrayList<>();
                            SortModel sortModel = null;
                            if (phoneCur.getCount() > 0) {
                                while (phoneCur.moveToNext()) {
                                    // Spaces are removed before any comparison, so "138 0000 0000"
                                    // is stored as "13800000000".
                                    String phoneNumber = phoneCur.getString(PHONES_NUMBER_INDEX).replace(" ", "");
                                    //过滤手机，除去自己手机和重复手机
                                    if (TextUtils.isEmpty(phoneNumber)) continue;
                                    if (phoneNumber.equals(LocalData.getInstance().getUserPhone()))
                                        continue;
                                    if(json_phone.contains(phoneNumber)) continue;

                                    // Only numbers that pass all three filters go into numList.
                                    numList.add(phoneNumber);
                                    String contactName = phoneCur.getString(PHONES_DISPLAY_NAME_INDEX);

                                    String sortKey = phoneCur.getString(SORT_KEY_INDEX);
                                    // A new SortModel is built for each kept number with the same
                                    // numList. After the loop, sortModel is the one for the last
                                    // kept number, while numList holds every kept number in order.
                                    sortModel = new SortModel(contactName, phoneNumber, sortKey, numList);

                                    // The sort_key is tried first; only a null or blank key falls
                                    // back to the pinyin of the display name.
                                    String sortLetter = getSortLetterBySortKey(sortKey);
                                    if (sortLetter == null) {
                                        sortLetter = getSortLetter(contactName);
                                    }
                                    sortModel.sortLetters = sortLetter;
                                    SortToken sortToken = parseSortKey(sortKey);
                                    sortModel.sortToken = sortToken;

                                }

                                // sortModel is non-null only after a number was added, so
                                // numList.get(0) exists here. For example, if a contact has
                                // numbers A and B and A was taken by an earlier contact, only B is
                                // kept and B goes into json_phone.
                                if (sortModel != null && !json_phone.contains(numList.get(0))) {
                                    mAllContactsList.add(sortModel);
                                    //用于查询已注册会员
                                    if (numList.size() > 0)
                                        json_phone.add(numList.get(0));
                                }
                            }
                            // Each per-contact cursor is closed after use, and the outer cursor
                            // once the loop ends.
                            phoneCur.close();
                        }

                        pCur.close();
                    }

                    // Sorting and the server query run on the main thread, after the loader has
                    // finished writing the list.
                    ContactsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(mAllContactsList, pinyinComparator);
                            getContacts(json_phone);
                        }
                    });
                }
                }catch (Exception e){
                    // Any failure while loading is logged and the loading dialog is closed.
                    Log.e("xbc", String.valueOf(e.getLocalizedMessage()), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getlDialog().dismiss();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * 根据字符串获取首字母
     *
     * @param str
     * @return
     */
    private String getSortLetter(String str) {
        // Returns "#" for a null string. Otherwise it returns the upper-cased first character of
        // the CharacterParser spelling when that is A–Z, else "#".
        String sortLetter;
        sortLetter = "#";
        if (str != null) {
            String pinyin = characterParser.getSelling(str);
            String Fst = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
            if (Fst.matches("[A-Z]")) {
                sortLetter = Fst.toUpperCase(Locale.CHINESE);
            }
        }
        return sortLetter;
    }

    /**
     * 根据sortKey获取首字母
     *
     * @param sortKey
     * @return
     */
    private String getSortLetterBySortKey(String sortKey) {
        // null means there is no usable key and the caller should fall back; "#" means a key
        // exists but starts with something other than A–Z. For example, "zhang san" gives "Z" and
        // "123" gives "#".
        String sortLetter = null;
        if (sortKey == null || "".equals(sortKey.trim())) {
            return sortLetter;
        }
        sortLetter = "#";
        String Fst = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (Fst.matches("[A-Z]")) {
            sortLetter = Fst.toUpperCase(Locale.CHINESE);
        }
        return sortLetter;
    }

    /**
     * 根据输入框中的值来过滤数据并更新listView
     *
     * @param str
     */
    private List<SortModel> search(String str) {
        // Input starting with a digit, '/' or '+' is treated as a number. Dashes and whitespace
        // are removed, so "138-0000" becomes "1380000", which is matched against simpleNumber
        // while the raw input is matched against the name. Any other input is matched
        // case-insensitively against the name, the space-free sortKey, simpleSpell and wholeSpell.
        // Entries with a null number or name are never returned.
        List<SortModel> filterList = new ArrayList<SortModel>();// 过滤后的list
        if (str.matches("^([0-9]|[/+]).*")) {// 输入的是数字或者+
            String simpleStr = str.replaceAll("\\-|\\s", "");
            for (SortModel sortModel : mAllContactsList) {
                if (sortModel.number != null && sortModel.name != null) {
                    if (sortModel.simpleNumber.contains(simpleStr) || sortModel.name.contains(str)) {
                        if (!filterList.contains(sortModel))
                            filterList.add(sortModel);// 不重复添加
                    }
                }
            }
        } else {// 输入的是文字
            for (SortModel sortModel : mAllContactsList) {
                if (sortModel.number != null && sortModel.name != null) {
                    System.out.println(sortModel.name.toLowerCase(Locale.CHINESE) + "*****" + str.toLowerCase(Locale.CHINESE));
                    if (sortModel.name.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
                            || sortModel.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE))
                            || sortModel.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
                            || sortModel.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))) {
                        if (!filterList.contains(sortModel))
                            filterList.add(sortModel);// 不重复添加
                    }
                }
            }

        }
        return filterList;
    }


    /**
     * 解析sort_key,封装简拼，全拼
     *
     * @param sortKey
     * @return
     */
    public SortToken parseSortKey(String sortKey) {
        // Spaces are removed and the key is split on Chinese runs. Each non-empty Latin piece adds
        // its first character to simpleSpell and the whole piece to wholeSpell. For example,
        // "zhang 张 san 三" becomes "zhang张san三", which splits into "zhang" and "san" and appends
        // "zs" and "zhangsan".
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] enStrs = sortKey.replace(" ", "").split(chReg);
            for (String str : enStrs) {
                if (str.length() > 0) {
                    token.simpleSpell += str.charAt(0);
                    token.wholeSpell += str;
                }
            }
        }
        return token;
    }


    //查询本地联系人所在平台的已注册会员方法
    private void getContacts(ArrayList<String> json_phone){

        // Each number is wrapped in a UserPhone, so Gson writes the list as objects with a "phone"
        // field.
        ArrayList<UserPhone> phones = new ArrayList<>();
        for(int i=0;i<json_phone.size();i++){
            UserPhone userPhone = new UserPhone();
            userPhone.setPhone(json_phone.get(i));
            phones.add(userPhone);
        }
        Map<String, String> params = new HashMap<>();
        // The token comes from the stored login info, so a login must already be stored in
        // LocalData.
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        Gson gson = new Gson();
        String json_options = gson.toJson(phones);
        params.put("json",json_options);

        String url = "https://app-server.example/mkm/api/social/contactUsers";

        OkHttpClientManager.postAsyn(url,
                new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<Contact.Info>>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On a network error the local list is shown without any server data.
                        getlDialog().dismiss();
                        adapter.updateListView(mAllContactsList);
                    }

                    @Override
                    public void onResponse(BaseDataResult<ArrayList<Contact.Info>> response) {
                        getlDialog().dismiss();
                        // A null response only closes the dialog; the adapter keeps whatever it
                        // was showing.
                        if (response != null) {
                            String status = response.getErrorCode();
                            String msg = response.getErrorMsg();
                            // Only error code "0" merges server info; other codes show the local
                            // list as is. Each returned info goes to the first model whose number
                            // equals its phone exactly.
                            if (status.equals("0")) {
                                for (Contact.Info info : response.getData()) {
                                    for (SortModel cinfo : mAllContactsList) {
                                        if (info.getPhone().equals(cinfo.getNumber())) {
                                            cinfo.setInfo(info);
                                            break;
                                        }
                                    }
                                }

                                for (SortModel cinfo : mAllContactsList) {
                                    //已在平台注册的联系人改用昵称显示，并重新计算排序信息
                                    if (!cinfo.getInfo().getNickName().equals("")) {
                                        // The registered contact's nickname replaces the name. The
                                        // sort letter, sortKey (pinyin, a space, then the
                                        // nickname) and both spellings are rebuilt from it.
                                        // simpleSpell takes the first letter of each character's
                                        // spelling.
                                        String Nickname = cinfo.getInfo().getNickName();
                                        String sortLetter = getSortLetter(Nickname);
                                        cinfo.sortLetters = sortLetter;
                                        cinfo.name = Nickname;

                                        String pinyin = characterParser.getSelling(Nickname);
                                        cinfo.sortKey = pinyin + " " + Nickname;
                                        String simpleSpell = "";
                                        for (int i = 0; i < Nickname.length(); i++) {
                                            simpleSpell += characterParser.getSelling(
                                                    Nickname.charAt(i) + "").substring(0, 1);
                                        }
                                        cinfo.sortToken.simpleSpell = simpleSpell.toUpperCase(Locale.CHINESE);
                                        cinfo.sortToken.wholeSpell = pinyin.toUpperCase(Locale.CHINESE);
                                    }
                                }
                                // Sorted again because names and letters may have changed.
                                Collections.sort(mAllContactsList, pinyinComparator);

                                adapter.updateListView(mAllContactsList);
                            } else {
                                adapter.updateListView(mAllContactsList);
                            }
                        }
                    }
                }, params);
    }

    // 通讯录广播
    void initBroadCast() {
        // The receiver is kept in myBroadCast. Each broadcast sends the numbers already in
        // json_phone again and does not reread the device contacts.
        myBroadCast = new MyBroadCast(new MyBroadCast.OnRefreshInterfaceListener() {

            @Override
            public void OnRefreshInterface(Intent intent) {
                getContacts(json_phone);
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(myBroadCast, intentFilter); // 注册广播
    }

    //内部类
    class UserPhone {
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

    }
}
