/*
 * Requests an SMS verification code for a phone number while a 60-second countdown runs on the
 * button that started it. onPreExecute disables the button and starts the countdown;
 * doInBackground posts the phone and tag, and the response's status value reaches the caller's
 * handler as a YZMSTATUS message. The shared time field links the two: a failed request sets it to
 * zero, which ends the countdown on its next tick.
 */
package com.belrimex.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.belrimex.application.BaseConstants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class GetYzmTasks extends AsyncTask<String, Void, String> {
    private Context context;
    /**
     * Seconds left on the countdown; set back to 60 when it ends so the button can count again.
     */
    private int time = 60;
    private Button btn_yzm;
    private Handler handler;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        btn_yzm.setClickable(false);
        setButtonCountDown();
    }

    private String rescode = "";// 服务器返回值

    public GetYzmTasks(Context contex, Button btn, Handler handler) {
        context = contex;
        btn_yzm = btn;
        this.handler = handler;
    }

    private Runnable countdownTask;

    void setButtonCountDown() {
        countdownTask = new Runnable() {
            public void run() {
                // The first post runs at once and shows "59s", then one tick follows each second;
                // on the 60th tick time reaches 0 and the button is reset. After onError sets 0,
                // the next tick gives -1, which also resets it.
                time--;
                if (time > 0) {
                    btn_yzm.setText(time + "s");
                    btn_yzm.postDelayed(this, 1000);
                } else {
                    time = 60;
                    btn_yzm.removeCallbacks(countdownTask);
                    btn_yzm.setClickable(true);
                    btn_yzm.setText("获取验证码");
                }
            }
        };
        btn_yzm.post(countdownTask);
    }

    @Override
    protected String doInBackground(String... params) {
        HashMap<String, String> smsParams = new HashMap<String, String>();
        // params[0] is the phone number and params[1] the tag; both must be given.
        smsParams.put("phone", params[0]);
        smsParams.put("tag", params[1]);
        final String url = BaseConstants.V_URL + "basic/smser";
        OkHttpClientManager
                .postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        time = 0;

                    }

                    @Override
                    public void onResponse(String response) {
                        JsonElement responseElement = JsonMethed
                                .getJsonElement(response);
                        // The handler gets a message only when the body parses to a JSON object;
                        // otherwise nothing is sent.
                        if (responseElement != null) {
                            JsonObject responseObject = JsonMethed.getJsonObject(responseElement);
                            if (responseObject != null) {
                                JsonElement jsonElement = responseObject.get("status");
                                rescode = JsonMethed.getJsonString(jsonElement);
                                Message message = new Message();
                                message.what = BaseConstants.YZMSTATUS;
                                message.obj = rescode;
                                handler.sendMessage(message);
                            }
                        }

                    }
                }, smsParams);
        return rescode;
    }
}
