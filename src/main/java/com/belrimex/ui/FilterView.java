/*
 * A filter bar of two radio buttons, one for sales and one for price, each opening its own
 * PopwinSpinner drop-down with the same two sort orders. The constructor inflates the layout, then
 * finds the buttons and builds the popups, then wires the clicks. That order matters because each
 * step uses views made by the step before. Callers receive choices through setOnSalesSelect and
 * setOnPriceSelect, and closing either popup runs dismiss(), which closes both and unchecks both
 * buttons.
 */
package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.belrimex.koudaikamen.R;

import java.util.ArrayList;

public class FilterView extends LinearLayout{

	private RadioButton rb_salesnum,rb_price;
	private PopwinSpinner pp_salesnum,pp_price;
	private Context context;
	
	private ArrayList<String> listSalesnum = new ArrayList<String>();
	private ArrayList<String> listPrice = new ArrayList<String>();

	public FilterView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		// The layout is attached to this view here, before setView runs, so that findViewById can
		// find both buttons.
		LayoutInflater.from(context).inflate(R.layout.view_shaixuan, this, true); 
        setView();
        setListener();

	}
	

	private void setListener() {
		rb_salesnum.setOnClickListener(onClickListener);
		rb_price.setOnClickListener(onClickListener);
	}
	
    /**
     * A click only shows the matching popup and passes the whole bar, not the button, as the
     * anchor.
     */
    View.OnClickListener onClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			 if(v.getId()==R.id.rb_salesnum){
				 pp_salesnum.show(FilterView.this); 
			     return;
			 }else if(v.getId()==R.id.rb_price){
				 pp_price.show(FilterView.this); 
		         return;
			 }
		}
	};
	
	public void setOnSalesSelect(AdapterView.OnItemClickListener listener){
		pp_salesnum.setOnitemclickListener(listener);
	}
	
	public void setOnPriceSelect(AdapterView.OnItemClickListener listener){
		pp_price.setOnitemclickListener(listener);
	}
	
	public void setSales(int pos){
		rb_salesnum.setText("销量");
	}
	
	public void setPrice(int pos){
		rb_price.setText("价格");
	}
	
	private void setView() {
		 rb_salesnum = (RadioButton) findViewById(R.id.rb_salesnum);
		 rb_price = (RadioButton) findViewById(R.id.rb_price);
		 // Ripple backgrounds are applied only from API level 21 up, and older devices keep the
		 // layout's own background.
		 if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 21)
		 {
			 rb_salesnum.setBackgroundResource(R.drawable.ripple_menu);
			 rb_price.setBackgroundResource(R.drawable.ripple_menu);
		 }  
		 
		 listSalesnum.add("从高到低"); 
		 listSalesnum.add("从低到高");
		 listPrice.add("从高到低"); 
		 listPrice.add("从低到高");  
		 
		 pp_salesnum = new PopwinSpinner(context,listSalesnum);
		 pp_salesnum.setOnDissmissListener(dismissListener);
		 pp_price = new PopwinSpinner(context,listPrice); 	
		 pp_price.setOnDissmissListener(dismissListener);
	}

	
	/**
	 * Both popups share this listener, so dismissing either one also closes the other and clears
	 * both checked states.
	 */
	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {  
	    @Override  
	    public void onDismiss() {  
	       dismiss();
	    }  
	}; 
	
	public void dismiss(){		 
		 pp_salesnum.dismiss();
		 pp_price.dismiss();
		 rb_salesnum.setChecked(false);
	     rb_price.setChecked(false);
	} 
	
	public void reset(){
		rb_salesnum.setText("销量");
		rb_price.setText("价格");
	}
}
