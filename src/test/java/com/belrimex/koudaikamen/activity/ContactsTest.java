/*
 * Tests user search and the phone book screens against the test server under Robolectric. setUp
 * resets process state, registers and logs in the current user, empties PhoneBook.rows and
 * registers PhoneBook under the contacts authority, so the app's contact queries read only the
 * rows a test adds through book. Tests register users with random unused numbers through user,
 * open screens with AppRun.open or follow the intents they start, and read list rows through row
 * and names. The search tests page through results with search and flingUp; the phone book tests
 * compare what each row shows with the server's users and friendships.
 */
package com.belrimex.koudaikamen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.koudaikamen.AppRun;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ListViewForRefresh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.Db;

/** Searching users and the phone book: registered contacts under their nicknames, pinyin order and filter. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private Db db;
	/**
	 * The logged-in user, registered fresh in setUp; friendships in the phone book test are made
	 * with this user's token.
	 */
	private Db.User me;

	@Before
	public void setUp() throws Exception {
		AppRun.resetProcess();
		db = AppRun.server().db();
		me = user("Me");
		AppRun.storeLogin(me.phone);
		// rows is static and outlives a test, so it is emptied before each one.
		PhoneBook.rows.clear();
		// Routes every query on the contacts authority to PhoneBook, so the phone book screen
		// reads the rows a test added.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void searchFindsUsersPageByPageAndOpensTheirCard() {
		String tag = "Kit" + new Random().nextInt(100000) + "-";
		// 21 users: the first page shows 20 of them, and the 21st only appears after scrolling to
		// the end loads the next page.
		for (int i = 0; i < 21; i++) {
			user(tag + i);
		}
		ContactsAddActivity add = AppRun.open(intent(ContactsAddActivity.class));
		add.findViewById(R.id.et_search).performClick();
		ContactsAddOfSearchActivity s = AppRun.open(AppRun.nextStarted(add));
		ListViewForRefresh lv = s.findViewById(R.id.lv_contacts);
		search(s, tag);
		// rows() leaves out the footer, so 20 means exactly one full page.
		assertTrue(AppRun.waitFor(() -> rows(lv) == 20, 5000));
		flingUp(lv);
		assertTrue(AppRun.waitFor(() -> rows(lv) == 21, 5000));

		// The row showing tag+"0" is found by text; its phone number is then looked up in the
		// server to get the user's id.
		Db.User first = db.byPhone(text(row(lv, tag + "0"), R.id.tv_tel));
		row(lv, tag + "0").findViewById(R.id.iv_action).performClick();
		Intent card = AppRun.nextStarted(s);
		assertEquals(AddFriendActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(first.id, card.getStringExtra("user_id"));
		// The add screen is still usable; its contacts entry starts the phone book screen.
		add.findViewById(R.id.tv_contacts).performClick();
		assertEquals(ContactsActivity.class.getName(), AppRun.nextStarted(add).getComponent().getClassName());
	}

	@Test
	public void emptyOrUnknownSearchIsToldSo() {
		ContactsAddOfSearchActivity s = AppRun.open(intent(ContactsAddOfSearchActivity.class));
		// A query of only spaces counts as empty and is refused at once with a toast, without
		// asking the server.
		search(s, "   ");
		assertEquals("请输入搜索号码", ShadowToast.getTextOfLatestToast());
		search(s, "nobody" + new Random().nextInt(100000));
		assertTrue(AppRun.waitFor(() -> "未搜索到用户".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void phoneBookShowsRegisteredContactsUnderTheirNicknames() {
		Db.User zhao = user("赵雷"), wu = user("吴敏");
		// Making wu a friend of the current user makes wu's row read "已添加" instead of "添加".
		db.makeFriends(me.token, wu.token);
		// Zhao's number is stored with a space after the first three digits, yet the row still
		// shows the server's nickname 赵雷 rather than the book name 老赵.
		book("1", "老赵", zhao.phone.substring(0, 3) + " " + zhao.phone.substring(3), "LAO 老 ZHAO 赵");
		book("2", "阿吴", wu.phone, "A 阿 WU 吴");
		// This number belongs to no registered user, so its row shows no action.
		book("3", "李四", "13900000003", "LI 李 SI 四");
		ContactsActivity a = openBook();
		View zhaoRow = row(a.findViewById(R.id.lv_contacts), "赵雷");
		assertEquals("添加", text(zhaoRow, R.id.tv_action));
		assertEquals("已添加", text(row(a.findViewById(R.id.lv_contacts), "吴敏"), R.id.tv_action));
		assertEquals(View.GONE, row(a.findViewById(R.id.lv_contacts), "李四").findViewById(R.id.tv_action).getVisibility());
		zhaoRow.findViewById(R.id.tv_action).performClick();
		Intent card = AppRun.nextStarted(a);
		assertEquals(AddFriendActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(zhao.id, card.getStringExtra("user_id"));
	}

	@Test
	public void phoneBookIsSortedByPinyinAndFilteredByNumberNameOrPinyin() {
		Db.User zhao;
		do {
			zhao = user("赵雷"); // drawn again when the "100" filter below would find its number too
		} while (zhao.phone.contains("100"));
		book("1", "老赵", zhao.phone, "LAO 老 ZHAO 赵");
		book("2", "李四", "13900000002", "LI 李 SI 四");
		book("3", "张三", "139-0000-0003", "ZHANG 张 SAN 三");
		book("4", "Anna", "13900000004", "Anna");
		book("5", "10086", "10086", "10086");
		ContactsActivity a = openBook();
		// Names sort by pinyin, so Anna comes before Li, Zhang and Zhao, and the all-digit name
		// comes last.
		assertEquals("[Anna, 李四, 张三, 赵雷, 10086]", names(a));
		assertEquals("Z", text(row(a.findViewById(R.id.lv_contacts), "张三"), R.id.tv_catalog));
		EditText et = a.findViewById(R.id.et_search);
		// Each case pairs a query with the names expected: pinyin initials and full pinyin, a
		// character, a number prefix that also matches 139-0000-0003 with its dashes, and an empty
		// query that restores the full list.
		String[][] cases = {{"ls", "[李四]"}, {"zhaolei", "[赵雷]"}, {"zl", "[赵雷]"}, {"张", "[张三]"},
				{"1390000000", "[Anna, 李四, 张三]"}, {"100", "[10086]"}, {"", "[Anna, 李四, 张三, 赵雷, 10086]"}};
		for (String[] c : cases) {
			et.setText(c[0]);
			// The query is the message, so a failure names the case that broke.
			assertEquals(c[0], c[1], names(a));
		}
	}

	private void book(String... row) {
		PhoneBook.rows.add(row);
	}

	private ContactsActivity openBook() {
		ContactsActivity a = AppRun.open(intent(ContactsActivity.class));
		ListView lv = a.findViewById(R.id.lv_contacts);
		// Waits until the list has one row for each phone book row.
		assertTrue(AppRun.waitFor(() -> lv.getCount() == PhoneBook.rows.size(), 5000));
		return a;
	}

	private static String names(ContactsActivity a) {
		ListView lv = a.findViewById(R.id.lv_contacts);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			l.add(((com.xyz.utils.SortModel) lv.getItemAtPosition(i)).name);
		}
		return l.toString();
	}

	private void search(ContactsAddOfSearchActivity s, String text) {
		EditText et = s.findViewById(R.id.et_search);
		et.setText(text);
		et.requestFocus();
		shadowOf(s).setCurrentFocus(et); // where Robolectric keeps the view a tap focused
		// Sends the keyboard's search action, which starts the search.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** A finger drawn up the list, far enough to bring its end into view. */
	private static void flingUp(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Starts near the list's bottom and moves up 300 pixels every 20 ms, ten times, then lifts
		// 3000 pixels up at 220 ms, fast enough to reach the list's end.
		float x = 20, y = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 300, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 3000, 0));
	}

	private static int rows(ListView lv) {
		// getCount includes the footer, so it is subtracted; before the first answer there is no
		// adapter and the count is 0.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
	}

	private Db.User user(String nick) {
		synchronized (db) {
			String phone;
			do {
				// "136" followed by a number from 10000000 to 99999998 gives an 11-digit phone; a
				// number already registered is drawn again.
				phone = "136" + (10000000 + new Random().nextInt(89999999));
			} while (db.byPhone(phone) != null);
			db.register(phone, "123456", nick);
			return db.byPhone(phone);
		}
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private static View row(ListView lv, String text) {
		// Lays out all rows so that a row further down can be found by its text.
		shadowOf(lv).populateItems();
		return shadowOf(lv).findItemContainingText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The phone book: rows of contact id, name, number and the provider's sort key. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Shared between the test, which fills it, and the provider instance Robolectric creates,
		 * which reads it.
		 */
		static final List<String[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			List<String> cols = java.util.Arrays.asList("contact_id", "display_name", "data1", "sort_key");
			for (String[] r : rows) {
				// No selection returns every row; "contact_id=" followed by an id returns only
				// that contact; any other selection returns nothing.
				if (selection == null || selection.equals("contact_id=" + r[0])) {
					Object[] v = new Object[projection.length];
					for (int i = 0; i < v.length; i++) {
						// Each requested column is mapped by name to its place in a row:
						// contact_id 0, display_name 1, data1 2, sort_key 3.
						v[i] = r[cols.indexOf(projection[i])];
					}
					c.addRow(v);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		// the phone book is only read here
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
