/*
 * Builds custom views straight from Robolectric attribute sets, with no layout inflated, and
 * checks how each one applies its attributes or behaviour. The views are TopBar's title and side
 * texts, CustomEditText's hint, input type and button placement, MyGallery's wrap from the last
 * item to the first, and MViewPager's choice of when a drag over a MapView is left to the map.
 * Where geometry matters, a view is measured and laid out at 480×100 by hand.
 */
package com.belrimex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.belrimex.custom.ui.CustomEditText;
import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The views the tree made for layouts (no layout of the tree uses them), inflated with their attributes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutViewsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void topBarShowsTitleAndButtonsFromItsAttributes() {
		TopBar bar = new TopBar(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.title, "设置").addAttribute(R.attr.left_text, "返回")
				.addAttribute(R.attr.right_text, "保存").build());
		// Children are read by index: the test expects 1 to hold the left text, 2 the right text
		// and 3 the title.
		assertEquals("返回", text(bar, 1));
		assertEquals("保存", text(bar, 2));
		assertEquals("设置", text(bar, 3));
	}

	@Test
	public void customEditTextReadsHintInputTypeAndButtonText() {
		// The input type "3" is expected to come out as InputType.TYPE_CLASS_PHONE, whose value is
		// 3.
		CustomEditText field = new CustomEditText(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.centerEdtHint, "手机号").addAttribute(R.attr.centerEdtInputType, "3")
				.addAttribute(R.attr.rightbtnText, "获取验证码").build());
		EditText edit = (EditText) field.getChildAt(1);
		assertEquals("手机号", edit.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_PHONE, edit.getInputType());
		assertEquals("获取验证码", ((Button) field.getChildAt(2)).getText().toString());
		// An exact 480×100 measure and layout gives the children real bounds, so the button's
		// right edge can be compared to the full width.
		field.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		field.layout(0, 0, 480, 100);
		assertEquals(480, field.getChildAt(2).getRight()); // the button sits at the right edge
	}

	@Test
	public void myGalleryWrapsFromTheLastItemBackToTheFirst() {
		MyGallery gallery = new MyGallery(context, Robolectric.buildAttributeSet().build());
		gallery.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
		gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 480, 100);
		// Selects the last of three items, index 2; with no further call the selection is expected
		// to move on to index 0.
		gallery.setSelection(2);
		assertTrue(AppRun.waitFor(() -> gallery.getSelectedItemPosition() == 0, 5000));
	}

	@Test
	public void mViewPagerLeavesDragsOverTheMapToTheMapAwayFromTheEdge() {
		MapView map = new MapView(context, Robolectric.buildAttributeSet().build());
		Pager pager = new Pager(context);
		// At x = 200 a map keeps the drag (true); at x = 100 the pager takes it (false), and a
		// plain View never keeps it.
		assertTrue(pager.canScroll(map, 200));
		assertFalse(pager.canScroll(map, 100));
		assertFalse(pager.canScroll(new View(context), 200));
	}

	private static String text(TopBar bar, int index) {
		return ((TextView) bar.getChildAt(index)).getText().toString();
	}

	/**
	 * Exposes MViewPager's canScroll for the pager test.
	 */
	private static class Pager extends MViewPager {
		Pager(Context context) {
			super(context, null);
		}

		/**
		 * dx is fixed at -10 and y at 10, so a test varies only x.
		 */
		boolean canScroll(View v, int x) {
			return canScroll(v, false, -10, x, 10);
		}
	}
}
