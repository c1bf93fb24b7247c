/*
 * Shows one system message: it sets the title, then fills the body and the time from the intent's
 * "Content" and "time" extras, using a placeholder text for either one that is missing.
 */
package com.belrimex.koudaikamen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.koudaikamen.R;

public class ShowSystemInfoActivity extends BaseActivity{
    private TextView time,content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_system_info);
        setView();
    }
    private void setView(){
        setBack(null);
        setTitle("系统消息");
        time=(TextView)findViewById(R.id.tv_msg_time);
        content=(TextView)findViewById(R.id.tv_msg_content);
        if(getIntent().hasExtra("Content")){
            content.setText(getIntent().getStringExtra("Content"));
        }else {
            content.setText("无");
        }
        // Each extra is checked on its own, so the content can appear with a placeholder time or
        // the other way round.
        if(getIntent().hasExtra("time")){
            time.setText(getIntent().getStringExtra("time"));
        }else {
            time.setText("无");
        }
    }
}
