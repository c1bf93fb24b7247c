/*
 * Sends a lock request for a goods item and reports the outcome through LockCallBack. The calling
 * activity's loading dialog shows until the server answers. The context must be a BaseActivity,
 * and the request reads the stored login token. Error code "0" means success, "102" sends the user
 * to log in again, and any other code counts as failure. Network errors only show a toast and
 * never reach the callback.
 */
package com.belrimex.koudaikamen.task;

import android.content.Context;

import com.belrimex.application.BaseApplication;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class GoodsLockTask {
    Context context;
    LockCallBack lockCallBack;
    public void lockGoods(Context context, String buyName, String amount, final int tag, final LockCallBack lockCallBack){
        this.lockCallBack=lockCallBack;
        this.context=context;
        Map<String,String>params=new HashMap<>();
        // buyName is sent as goods_id and amount as number.
        params.put("goods_id",buyName);
        params.put("number",amount);
        params.put("token", LocalData.getInstance().getUserLoginInfo().getToken());
        // tag is sent as the lock value in decimal, so 1 becomes "1".
        params.put("lock",tag+"");
        ((BaseActivity) context).getlDialog().show();
        OkHttpClientManager.postAsyn("https://server.example/mkm/api/userGoods/lock", new OkHttpClientManager.ResultCallback<BaseDataResult>() {

            @Override
            public void onError(Request request, Exception e) {
                ((BaseActivity) context).getlDialog().dismiss();
                ToastUtils.show(e.getMessage());
            }

            @Override
            public void onResponse(BaseDataResult result) {
                ((BaseActivity) context).getlDialog().dismiss();
                // The dialog is dismissed before the finishing check, so it closes even when the
                // result is then ignored.
                BaseActivity activity= (BaseActivity) context;
                if(!activity.isFinishing()){
                    if(!CommonUtils.disposeSoapDataException(result)){
                        if (result.getErrorCode().equals("0")) {
                            lockCallBack.onLockSuccessed();
                        }else if (result.getErrorCode().equals("102")) {
                            BaseApplication.getInstance().reLogin(context);
                        }else{
                            lockCallBack.onLockFailed();
                        }
                    }
                }
            }
        },params);

    }

   public interface LockCallBack{
        public void onLockSuccessed();
        public void onLockFailed();
    }
}
