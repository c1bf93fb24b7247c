package com.belrimex.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Pays one order through Alipay. pay builds the order string, hands it to PayTask on a worker
 * thread and reports the result to the CallBack on the main thread: success() only for result
 * status "9000", fail() for every other answer.
 */
public class AliPay {

    public interface CallBack {
        void success();

        void fail();
    }

    private Context mContext;
    private CallBack mCallBack;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AliPay(Context context, CallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
    }

    /**
     * @param id      order number
     * @param subject title of the payment
     * @param body    description of the payment
     * @param money   amount in RMB
     * @param backUrl URL the server is told the result on
     */
    public void pay(String id, String subject, String body, String money, String backUrl) {
        final String orderInfo = getOrderInfo(id, subject, body, money, backUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask((Activity) mContext);
                final String result = payTask.pay(orderInfo, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(getResultStatus(result))) {
                            mCallBack.success();
                        } else {
                            mCallBack.fail();
                        }
                    }
                });
            }
        }).start();
    }

    private String getOrderInfo(String id, String subject, String body, String money, String backUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("out_trade_no=\"").append(id).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        sb.append("&total_fee=\"").append(money).append("\"");
        sb.append("&notify_url=\"").append(backUrl).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        return sb.toString();
    }

    /**
     * Reads the status out of an answer such as "resultStatus={9000};memo={};result={...}".
     */
    private String getResultStatus(String result) {
        if (result == null) {
            return "";
        }
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                return part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
        return "";
    }
}
