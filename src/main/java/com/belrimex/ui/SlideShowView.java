/*
 * Builds its own children: a full-size ViewPager and a row of dots along the bottom.
 * initAndSetImagesUrl makes one CENTER_CROP ImageView and one dot per URL and leaves the loading
 * to Universal Image Loader. It then installs a fresh adapter over those views and starts playing.
 * Playing is nextTask reposting itself each interval; it is posted only while attached and removed
 * on detach, and the playing flag lets reattachment restart it. The page listener enables only the
 * dot at the selected page, which the selector drawable shows as current.
 */
package com.belrimex.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrimex.koudaikamen.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Image slideshow: a pager of images loaded from URLs with one dot per image. While it is on
 * screen it moves on to the next image every 5 seconds, wrapping to the first after the last. A
 * tap on an image reports its position to the OnImageClickListener.
 */
public class SlideShowView extends FrameLayout {

	public interface OnImageClickListener {
		void onClick(View view, int position);
	}

	private static final int INTERVAL = 5000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private ArrayList<View> dots = new ArrayList<View>();
	private OnImageClickListener onImageClickListener;
	/**
	 * Set once play has started; onAttachedToWindow reads it to restart the timer.
	 */
	private boolean playing;

	private Runnable nextTask = new Runnable() {
		@Override
		public void run() {
			// Wraps with modulo; e.g. with three images, page 2 goes to (2 + 1) % 3 = 0. With one
			// image or none, the page stays put but the task keeps rescheduling.
			if (imageViews.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		dotLayout.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		lp.bottomMargin = dp(8);
		addView(dotLayout, lp);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setEnabled(i == position);
				}
			}
		});
	}

	/**
	 * Shows the images of urls, replacing any shown before; a null entry keeps its place with an
	 * empty image.
	 */
	public void initAndSetImagesUrl(String[] urls, OnImageClickListener listener) {
		onImageClickListener = listener;
		// The old views and dots are dropped; the adapter set below replaces the pager's pages.
		imageViews.clear();
		dots.clear();
		dotLayout.removeAllViews();
		for (int i = 0; i < urls.length; i++) {
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(urls[i], imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onImageClickListener != null) {
						onImageClickListener.onClick(v, position);
					}
				}
			});
			imageViews.add(imageView);

			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.selector_bg_point);
			// Only the first dot starts enabled because the pager starts at page 0.
			dot.setEnabled(i == 0);
			LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(8), dp(8));
			// The margin goes only between dots, so the row stays centred.
			if (i != 0) {
				dotLp.leftMargin = dp(6);
			}
			dotLayout.addView(dot, dotLp);
			dots.add(dot);
		}
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(0);
		startPlay();
	}

	private void startPlay() {
		// Removing any pending task first leaves only one in the queue when images are set again.
		removeCallbacks(nextTask);
		playing = true;
		// While not attached, nothing is posted; onAttachedToWindow posts it later.
		if (getWindowToken() != null) {
			postDelayed(nextTask, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			// Removed before posting so that attaching doesn't queue a second timer.
			removeCallbacks(nextTask);
			postDelayed(nextTask, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextTask);
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Adding 0.5 rounds to the nearest pixel; e.g. 6dp at density 2.75 is 16.5, which becomes
		// 17.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			// Each position always maps to the same ImageView; destroyItem takes it out of the
			// container so it can be added again later.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
