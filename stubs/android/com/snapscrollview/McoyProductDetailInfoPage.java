// Stand-in for the snapscrollview widget (com.snapscrollview.McoyProductDetailInfoPage): the upper
// page of a McoySnapPageLayout, wrapping the given view; it is at its bottom when its scrolling
// content can scroll no further down.
package com.snapscrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage {

	private final View rootView;

	public McoyProductDetailInfoPage(Context context, View rootView) {
		this.rootView = rootView;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public boolean isAtTop() {
		return !scrollingView(rootView).canScrollVertically(-1);
	}

	@Override
	public boolean isAtBottom() {
		return !scrollingView(rootView).canScrollVertically(1);
	}

	/** The first view of the page that scrolls its content, or the root itself. */
	static View scrollingView(View view) {
		View found = find(view);
		return found != null ? found : view;
	}

	private static View find(View view) {
		if (view instanceof ScrollView || view instanceof WebView || view instanceof AbsListView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
