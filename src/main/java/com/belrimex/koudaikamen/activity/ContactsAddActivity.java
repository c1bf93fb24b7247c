/*
 * Entry screen for adding friends with two targets. Tapping the search field opens
 * ContactsAddOfSearchActivity, and tapping the contacts text opens ContactsActivity, which matches
 * device contacts against registered users.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;

/**
 * 添加好友
 */
public class ContactsAddActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_search;
    private TextView tv_contacts;
    /**
     * Reused by both click branches and overwritten on each click.
     */
    Intent intent = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactsadd);
        initView();
    }

    void initView(){
        setBack(null);
        setTitle("添加好友");
        et_search = (EditText)findViewById(R.id.et_search);
        tv_contacts = (TextView)findViewById(R.id.tv_contacts);
        // The search field acts as a button: tapping it opens a separate search screen rather than
        // searching here.
        et_search.setOnClickListener(this);
        tv_contacts.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.et_search:
                intent = new Intent(ContactsAddActivity.this,ContactsAddOfSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_contacts:
                intent = new Intent(ContactsAddActivity.this,ContactsActivity.class);
                startActivity(intent);


                break;

        }

    }
}
