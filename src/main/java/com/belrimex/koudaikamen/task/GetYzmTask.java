/*
 * Requests a phone verification code and runs the sending button's 60-second countdown. The
 * constructor disables and greys the button, then posts a Runnable that ticks once a second.
 * getYzm posts the phone and type to the server. On any failure it sets the shared error flag, and
 * the next tick then restores the button at once. On error code "0" it shows a toast and hands the
 * returned code to the optional CallBack, which must be set before the response arrives.
 */
package com.belrimex.koudaikamen.task;

import android.content.Context;
import android.widget.Button;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.YZMInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class GetYzmTask {
    private Context context;
    private Button btn_yzm;
    private int tag;
    private String phone;
    /**
     * Seconds left. It is reset to 60 when the countdown finishes and on every failure path.
     */
    private int time=60;
    private boolean error;
    private Runnable countdownTask;

    public GetYzmTask(Context contex, final Button btn_yzm_s, int getfrom, String payphone) {
        this.context=contex;
        this.btn_yzm = btn_yzm_s;
        this.tag = getfrom;
        this.phone = payphone;
        btn_yzm.setClickable(false);
        countdownTask = new Runnable() {

            @Override
            public void run() {
                // error is checked before counting, so a failed request ends the countdown on the
                // next tick without posting another.
                if(error){
                    btn_yzm.setClickable(true);
                    btn_yzm.setText("获取验证码");
                    btn_yzm.setBackgroundResource(R.drawable.getyzm_bg);
                }else{
                    // The first run, posted by the constructor, drops 60 to 59, so the label shows
                    // 59s down to 1s. The 60th run, about 59 seconds after the first, re-enables
                    // the button.
                    time--;
                    if(time>0){
                        btn_yzm.setText(time+"s");
                        btn_yzm.postDelayed(this,1000);
                    }else{
                        time=60;
                        btn_yzm.removeCallbacks(countdownTask);//停止Timer
                        btn_yzm.setClickable(true);
                        btn_yzm.setText("获取验证码");
                        btn_yzm.setBackgroundResource(R.drawable.getyzm_bg);
                    }
                }
            }};
        btn_yzm.post(countdownTask);
        btn_yzm.setBackgroundResource(R.drawable.yzm_grey);
    }

    CallBack callBack;

    public void getYzm() {

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", String.valueOf(tag));
        OkHttpClientManager.postAsyn("https://server.example/mkm/api/account/getMobileMsg", new OkHttpClientManager.ResultCallback<BaseDataResult<YZMInfo>>() {
            @Override
            public void onError(Request request, Exception e) {
                error = true;
                time=60;
            }

            @Override
            public void onResponse(BaseDataResult<YZMInfo> result) {
                // The cast assumes the context is a BaseActivity. A result for a finishing
                // activity is dropped and the countdown keeps running.
                BaseActivity activity = (BaseActivity) context;
                if (!activity.isFinishing()) {
                    // A true return from disposeSoapDataException is handled like a failure below,
                    // ending the countdown.
                    if (!CommonUtils.disposeSoapDataException(result)) {
                        if (result.getErrorCode().equals("0")) {

                            ToastUtils.show("获取验证码成功");
                            if (null != callBack) {
                                callBack.onShown();
                                callBack.setText(result.getData().getCode());
                            }
                        } else {
                            time=60;
                            error = true;
                            ToastUtils.show(result.getErrorMsg());
                        }
                    } else {
                        time=60;
                        error = true;
                    }
                }
            }
        }, params);

    }

    /**
     * Returns the callback it was given, so the call can be used inline.
     */
    public CallBack setCallback(CallBack callBack) {

        this.callBack = callBack;
        return this.callBack;
    }

    public interface CallBack {

        void onShown();
        void setText(String msg);
    }

}
