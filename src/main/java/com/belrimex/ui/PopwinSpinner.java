/*
 * Shows a string list as a drop-down in a full-screen PopupWindow. The constructor inflates the
 * layout and builds the popup once; show() binds a fresh adapter over the list and anchors the
 * popup 4 px below the given view, while the item-click and dismiss listeners pass straight to the
 * ListView and popup.
 */
package com.belrimex.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.koudaikamen.R;

import java.util.ArrayList;

/**
 * 普通Spinner
 */
public class PopwinSpinner {
	private Context context;
	private PopupWindow ppw;
	private View view;
	private ListView lv_spinner;
	private ArrayList<String> strList;
	public PopwinSpinner(Context context, ArrayList<String> strList) {
		this.context = context;
		this.strList = strList; 
		view = LayoutInflater.from(context).inflate(R.layout.pop_spinner, null);
		lv_spinner = (ListView) view.findViewById(R.id.lv_spinner);
		ppw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// A background drawable together with outside-touchable lets the popup close on touches
		// outside it; setFocusable overrides the false passed to the constructor above.
		ppw.setBackgroundDrawable(new BitmapDrawable()); 
		ppw.setOutsideTouchable(true); 
		ppw.setFocusable(true); 
		view.findViewById(R.id.view_pop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the view_pop view closes the popup; picking an item does not, so the
				// item listener must call dismiss() when needed.
				ppw.dismiss();
			}
		});
		
	}
	
	/**
	 * listview item 点击事件
	 * @param l
	 */
	public void setOnitemclickListener(final AdapterView.OnItemClickListener l){
		lv_spinner.setOnItemClickListener(l);
	}
	
	/**
	 * pop消失事件
	 * @param l
	 */
	public void setOnDissmissListener(final PopupWindow.OnDismissListener l){
		ppw.setOnDismissListener(l);
	}
	
	/**
	 * 显示pop
	 * @param view
	 */
	public void show(View view){
		lv_spinner.setAdapter(new CommonAdapter<String>(context, strList, R.layout.item_myspinner){

			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.tv_spinner, item);
			}
			
		});
		ppw.showAsDropDown(view, 0, 4);
	}
	
	/**
	 * 关闭pop
	 */
	public void dismiss(){
		ppw.dismiss();
	}
	
}
