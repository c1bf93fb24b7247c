/*
 * A RelativeLayout composite that puts an image on the left, a text field in the middle and a
 * button on the right, all set from XML attributes. The constructor reads the CustomEditText
 * styleable values into fields and creates the three children in code. It then calls setAttr,
 * which applies those values to the children and adds them with their position rules.
 */
package com.belrimex.custom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrimex.koudaikamen.R;

public class CustomEditText extends RelativeLayout {

	private ImageView leftImg;
	private EditText centerEdt;
	private Button rightbtn;
	private RelativeLayout.LayoutParams leftImgParams;
	private RelativeLayout.LayoutParams centerEdtParams;
	private RelativeLayout.LayoutParams rightBtnParams;
	
	private Drawable leftImgSrc;
	private String centerEdtHint;
	private int centerEdtInputType;
	private String centerEdtText;
	private int centerEdtTextColor;
	private float centerEdtTextSize;
	private Drawable rightbtnSrc;
	private String rightbtnText;
	private int rightbtnTextColor;
	private float rightbtnTextSize;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attributes are read by position 0 to 9 in the R.styleable.CustomEditText array, so each
		// index must match that array's order.
		TypedArray typedAttr = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
		leftImgSrc = typedAttr.getDrawable(0);
		centerEdtHint = typedAttr.getString(1);
		centerEdtInputType = typedAttr.getInt(2, InputType.TYPE_CLASS_TEXT);
		centerEdtText = typedAttr.getString(3);
		// Both text colors default to transparent, so text with no color attribute is invisible.
		centerEdtTextColor = typedAttr.getColor(4, Color.TRANSPARENT);
		// getDimension gives pixels. Unset sizes fall back to 10 px for the field and 0 px for the
		// button, and setAttr applies them as pixels without conversion.
		centerEdtTextSize = typedAttr.getDimension(5, 10f);
		rightbtnSrc = typedAttr.getDrawable(6);
		rightbtnText = typedAttr.getString(7);
		rightbtnTextColor = typedAttr.getColor(8, Color.TRANSPARENT);
		rightbtnTextSize = typedAttr.getDimension(9, 0f);
		// The TypedArray is released here, so every value must already have been copied into
		// fields.
		typedAttr.recycle();
		
		leftImg = new ImageView(context);
		centerEdt = new EditText(context);
		rightbtn = new Button(context);
		// Must run after the three children are created, since setAttr dereferences them.
		setAttr();
	}

	
	// 设置各子控件的属性并添加到布局
	private void setAttr() {
		leftImg.setImageDrawable(leftImgSrc);
		centerEdt.setHint(centerEdtHint);
		centerEdt.setInputType(centerEdtInputType);
		centerEdt.setText(centerEdtText);
		centerEdt.setTextColor(centerEdtTextColor);
		centerEdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerEdtTextSize);
		rightbtn.setBackground(rightbtnSrc);
		rightbtn.setText(rightbtnText);
		rightbtn.setTextColor(rightbtnTextColor);
		rightbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightbtnTextSize);
		
		leftImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		this.addView(leftImg, leftImgParams);
		// The field spans the full width, so it lies under the image and the button. Children are
		// drawn in the order they are added, which puts the button on top.
		centerEdtParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		centerEdtParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.addView(centerEdt, centerEdtParams);
		rightBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		this.addView(rightbtn, rightBtnParams);
 	}
	
}
