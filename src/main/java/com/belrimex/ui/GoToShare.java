/*
 * Shows a bottom share sheet and runs the ShareSDK calls behind it. showPopup builds the window on
 * first use, refreshes which of WeChat and QQ are installed, and shows the window over the anchor
 * view. A tap handled in onClick picks a platform, checks that the needed app is present, and
 * hands off to showShare, which fills a OnekeyShare with shareUrl and an image and launches it.
 * ShareSDK then reports back through onComplete, onError or onCancel, and each shows a toast. On
 * success it also requests shareUrl on a new thread and broadcasts an intent.
 */
package com.belrimex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belrimex.application.BaseConstants;
import com.belrimex.koudaikamen.R;
import com.belrimex.util.OkHttpClientManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/*分享弹出框和方法*/
public class GoToShare implements PlatformActionListener, View.OnClickListener{
	
	private String title;
	private String content;
	private String link;
	private String logo;
	private String shareUrl;
	private PopupWindow pop;
	private TextView tv_weixing,tv_qq,tv_pengyouquan,tv_qqzone;
	Context context;
	private View v;
	public static final int TYPE_QQ = -1;
	public static final int TYPE_QZONE = -2;
	public static final int TYPE_WECHAT = -3;
	public static final int TYPE_WECHATMOMENTS = -4;
	GoToShare sts;
	
	/**
	 * v serves only as the anchor whose window hosts the popup. The URL can be replaced later with
	 * setShareUrl before the next share.
	 */
	public GoToShare(Context context, String Url, View v){	
		this.context = context;	 
		this.shareUrl=Url;	
		System.out.println(shareUrl);
		this.v = v;
	}
	
	public void setShareUrl(String shareUrl){
		this.shareUrl = shareUrl;
	}
		
	public void showPopup() {
		    View view = LayoutInflater.from(context).inflate(R.layout.pop_fenxiang,null); 
		    tv_weixing = (TextView) view.findViewById(R.id.iv_share_qq);
		    tv_pengyouquan = (TextView) view.findViewById(R.id.iv_share_wechat);
		    tv_qqzone = (TextView) view.findViewById(R.id.iv_share_pyq);
		    tv_qq = (TextView) view.findViewById(R.id.iv_share_weibo);
		    tv_weixing.setVisibility(View.VISIBLE);
		    tv_pengyouquan.setVisibility(View.VISIBLE);		    	
		    Judge();			  
	        // The window is created once and then reused. A background is set because PopupWindow
	        // needs one for outside touches to dismiss it.
	        if(pop == null){
	        pop = new PopupWindow(view,  
	                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,false);
	        pop.setBackgroundDrawable(new BitmapDrawable());
	        pop.setOutsideTouchable(true);
	        pop.setFocusable(true);
	        pop.setAnimationStyle(R.style.PopupAnimation1);
	        }
	        // When the window is already visible it is not shown again, so a repeat call only
	        // re-attaches the click listeners below.
	        if(!pop.isShowing()){
	    		pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);//显示窗口  	            	
	            pop.update();	  
	        }
	        
	        tv_weixing.setOnClickListener(this);
	        tv_pengyouquan.setOnClickListener(this);
	        tv_qqzone.setOnClickListener(this);
	        tv_qq.setOnClickListener(this);
		}
	
		public void dismissPopup(){
			if((pop != null) && (pop.isShowing())){	
				pop.dismiss();
			}			
		}
		
		/**
		 * Judge sets these flags from the installed package list, and onClick reads them to decide
		 * whether a share may start.
		 */
		boolean isHasQQ;
		boolean isHasWechat;
		/**
		 * Walks every installed package once. A flag becomes true when its package name matches,
		 * and this method never sets either flag back to false.
		 */
		private void Judge(){
			List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packageInfos.size(); i++) {
		        if(packageInfos.get(i).packageName.equals("com.tencent.mm")){
		        	isHasWechat = true;
		        } else if(packageInfos.get(i).packageName.equals("com.tencent.mobileqq")){
		        	isHasQQ = true;
		        }
		    }
		}
     
       /**
        * Both the title URL and the URL are set to shareUrl for platforms that read either field.
        * For Weibo, the text is replaced by the title joined with the link. A local image path in
        * BaseConstants.sharePath takes priority over the icon URL. Non-silent mode lets the share
        * UI open, and results come back to this object's callbacks.
        */
       private void showShare(String platform) {	
    	   OnekeyShare oks = new OnekeyShare();	
    	   oks.setTitle("梦可梦");                        
    	   oks.setTitleUrl(shareUrl);
    	   oks.setText("我在梦可梦活动中获得了精美礼品，协助我你也有惊喜 ");
    	   oks.setUrl(shareUrl); 
    	   oks.setTitleUrl(shareUrl);	
	     	if(platform.equals(SinaWeibo.NAME)){
				   oks.setText("梦可梦"+shareUrl);     
			   }
    	   if(BaseConstants.sharePath != null)
    		   oks.setImagePath(BaseConstants.sharePath);
    	   else
    		   oks.setImageUrl(BaseConstants.getShareIcon());
    	   oks.setUrl(shareUrl); 
    	   oks.setPlatform(platform);
    	   oks.setSilent(false);
    	   oks.setCallback(this);
    	   oks.show(context);
       }

	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		ToastUtils.show("分享取消");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		ToastUtils.show("分享成功");
		// The request to shareUrl runs off the callback thread. An IOException is only printed,
		// and the broadcast below is sent without waiting for the request.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					OkHttpClientManager.getAsyn(shareUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}).start();
		
		Intent intent = new Intent();
		intent.setAction("TreasureHuntMapActivity");
		context.sendBroadcast(intent);
	}

	
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		ToastUtils.show("分享失败");		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Weibo shares without an install check. In the other three cases, a missing app shows a
		// toast and leaves the popup open.
		case R.id.iv_share_weibo:
			showShare(SinaWeibo.NAME);	
			dismissPopup();
			break;
		case R.id.iv_share_qq:
			if(!isHasQQ){
				ToastUtils.show("请先安装QQ客户端");
			}else{
				showShare(QQ.NAME);
				dismissPopup();
			}
			break;
		case R.id.iv_share_wechat:  
			if(!isHasWechat){
				ToastUtils.show("请先安装微信客户端");   
			}else{
				showShare(Wechat.NAME);
				dismissPopup();
			}
			break;
		case R.id.iv_share_pyq:
			if(!isHasWechat){
				ToastUtils.show("请先安装微信客户端");   
			}else{
				showShare(WechatMoments.NAME);
				dismissPopup();
			}
			break;
		default:
			break;
		}
		
	}
}
