// Stand-in for the snapscrollview widget (com.snapscrollview.McoyProductContentPage): the lower
// page of a McoySnapPageLayout, wrapping the given view; it is at its top when its scrolling
// content (e.g. a web view) can scroll no further up.
package com.snapscrollview;

import android.content.Context;
import android.view.View;

public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage {

	private final View rootView;

	public McoyProductContentPage(Context context, View rootView) {
		this.rootView = rootView;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public boolean isAtTop() {
		return !McoyProductDetailInfoPage.scrollingView(rootView).canScrollVertically(-1);
	}

	@Override
	public boolean isAtBottom() {
		return !McoyProductDetailInfoPage.scrollingView(rootView).canScrollVertically(1);
	}
}
