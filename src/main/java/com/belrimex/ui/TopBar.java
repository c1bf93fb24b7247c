/*
 * Title bar built in code from the Topbar XML attributes. It reads every value into fields,
 * recycles the TypedArray, then creates a left image, a left button, a right button and a title
 * and adds them as children. The only constructor takes an AttributeSet, and the children are
 * fixed once it ends.
 */
package com.belrimex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrimex.koudaikamen.R;

/**
 * 通用TopBar
 * 
 */
public class TopBar extends RelativeLayout {

	/* 左按钮、标题、右按钮 */
	private Button leftButton, rightButton;
	private TextView tvTitle;
	private ImageView leftImg;

	/* 左按钮、标题、右按钮 */
	private LayoutParams leftLayoutParams, rightLayoutParams, titleLayoutParams;

	/* 属性 */
	private Drawable topBarBackgroundDrawable, leftBackground, rightBackground;// 背景
	private int leftTextColor, rightTextColor, titleTextColor; // 字体颜色
	private float leftBtnMarginStart, rightBtnMarginEnd, rightBackgroungWidth,
	rightBackgroungHeight; // 左右按钮间距,右侧按钮背景宽高
	private float titleTextSize; // 标题字体大小
	private String leftText, title, rightText; // 字体
	private Drawable leftImgSrc, rightdrawbleStart;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.Topbar);
		topBarBackgroundDrawable = ta
				.getDrawable(R.styleable.Topbar_top_bar_bg);
		// Missing colour attributes default to 0, which is fully transparent, so the text does not
		// show unless a colour is set.
		leftTextColor = ta.getColor(R.styleable.Topbar_left_textColor, 0);
		leftBackground = ta.getDrawable(R.styleable.Topbar_left_background);
		leftText = ta.getString(R.styleable.Topbar_left_text);
		rightTextColor = ta.getColor(R.styleable.Topbar_right_textColor, 0);
		rightBackground = ta.getDrawable(R.styleable.Topbar_right_background);
		rightText = ta.getString(R.styleable.Topbar_right_text);
		rightdrawbleStart = ta
				.getDrawable(R.styleable.Topbar_rightdrawbleStart);
		titleTextSize = ta.getDimension(R.styleable.Topbar_titleTextSize, 0);
		titleTextColor = ta.getColor(R.styleable.Topbar_titleTextColor, 0);
		title = ta.getString(R.styleable.Topbar_title);
		leftBtnMarginStart = ta
				.getDimension(R.styleable.Topbar_leftBtnMarginStart,0);
		leftImgSrc = ta.getDrawable(R.styleable.Topbar_leftImgSrc);
		rightBtnMarginEnd = ta
				.getDimension(R.styleable.Topbar_rightBtnMarginEnd, 0);
		rightBackgroungWidth = ta.getDimension(R.styleable.Topbar_rightBackgroungWidth, 0);

		rightBackgroungHeight = ta.getDimension(R.styleable.Topbar_rightBackgroungHeight, 0);
		
		// All attribute values are copied into fields before this point, so nothing reads the
		// TypedArray after recycling.
		ta.recycle();

		leftButton = new Button(context);
		rightButton = new Button(context);
		tvTitle = new TextView(context);
		leftImg = new ImageView(context);

		leftImg.setImageDrawable(leftImgSrc);
		leftButton.setTextColor(leftTextColor);
		// A missing drawable attribute gives null, which leaves the button with no background.
		leftButton.setBackground(leftBackground);
		leftButton.setText(leftText);

		rightButton.setTextColor(rightTextColor);
		rightButton.setBackground(rightBackground);
		rightButton.setText(rightText);
		rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(rightdrawbleStart, null, null, null);
		tvTitle.setText(title);
		tvTitle.setTextColor(titleTextColor);
		// getDimension already returns pixels (18sp at a density scale of 2 gives 36), so the size
		// is set as px and not scaled twice.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		tvTitle.setGravity(Gravity.CENTER);

		setBackground(topBarBackgroundDrawable);

		leftLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		leftLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
		leftLayoutParams.addRule(CENTER_VERTICAL, TRUE);
		// The cast truncates the float margin, e.g. 15.7 px becomes 15.
		leftLayoutParams.setMarginStart((int) leftBtnMarginStart);

		// The image and the left button share these params and sit at the same spot; the button,
		// added second, is drawn above the image.
		addView(leftImg, leftLayoutParams);
		addView(leftButton, leftLayoutParams);
		
		rightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rightLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		rightLayoutParams.addRule(CENTER_VERTICAL, TRUE);
		rightLayoutParams.setMarginEnd((int) rightBtnMarginEnd);

		addView(rightButton, rightLayoutParams);

		titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The title is centred on the whole bar, not on the space between the two buttons.
		titleLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(tvTitle, titleLayoutParams);
	}

}
