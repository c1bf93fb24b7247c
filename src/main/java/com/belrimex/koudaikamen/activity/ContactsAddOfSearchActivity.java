/*
 * Searches for users matching the typed text through a paged, asynchronous friend-search request
 * and lists them, with each row's action icon opening AddFriendActivity for that user. The IME
 * search key and pull-to-refresh restart at page 1, and scrolling to the end fetches the next
 * page; each triggers searchList, whose success response goes to initAdapter. pageIndex, mList,
 * mAdapter and call are shared by these paths: a failed or empty page rolls pageIndex back, and
 * emptying the field cancels the pending request and clears the list.
 */
package com.belrimex.koudaikamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrimex.adapter.CommonAdapter;
import com.belrimex.adapter.ViewHolder;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseDataResult;
import com.belrimex.bean.MyUserInfo;
import com.belrimex.koudaikamen.R;
import com.belrimex.ui.ListViewForRefresh;
import com.belrimex.ui.RoundImageView;
import com.belrimex.ui.ToastUtils;
import com.belrimex.util.LocalData;
import com.belrimex.util.OkHttpClientManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 联系人添加
 */
public class ContactsAddOfSearchActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private EditText et_search;
	private ImageView iv_ClearText;
	private ListViewForRefresh lv_contacts;
	private FrameLayout rl_contact;
	/**
	 * titlebar_back closes this screen; titlebar_add opens ContactsActivity.
	 */
	private ImageView titlebar_back,titlebar_add;
	private CommonAdapter<MyUserInfo> mAdapter;
	/**
	 * Backing list for the adapter; it is cleared in place and never replaced, so any adapter
	 * built on it sees later changes.
	 */
	private ArrayList<MyUserInfo> mList = new ArrayList<MyUserInfo>();
	private SwipeRefreshLayout swipe_refresh ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactsaddofsearch);
		initView();
	}

	/**
	 * Reused by onClick for the ContactsActivity launch; rows build their own local Intent
	 * instead.
	 */
	Intent intent = null;
	void initView() {
		rl_contact = (FrameLayout) findViewById(R.id.rl_contact);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_ClearText = (ImageView) findViewById(R.id.iv_ClearText);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		titlebar_add = (ImageView) findViewById(R.id.titlebar_add);
		titlebar_add.setOnClickListener(this);
		titlebar_back.setOnClickListener(this);
		lv_contacts = (ListViewForRefresh) findViewById(R.id.lv_contacts);
		swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_orange_light,  
				android.R.color.holo_red_light); 
		swipe_refresh
				.setOnRefreshListener(this);
		lv_contacts.setOnRefreshListener(new ListViewForRefresh.OnRefreshListener() {
			@Override
			public void onLoadMore() {
				// A full last page suggests more results exist. With pagesize 20, 40 rows load
				// page 3 but 35 rows load nothing; an empty list also passes, since 0 % 20 is 0.
				if (mList.size() % pagesize == 0) {// 只有当大小为分页的倍数时可以加载
					// Drops any request still pending before pageIndex moves, so an older page
					// cannot arrive after the newer one.
					cancelCall();
					pageIndex++;
					searchList();
				}

			}
		});
		iv_ClearText.setOnClickListener(this);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					manager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if(!et_search.getText().toString().trim().equals("")){
						pageIndex = 1;
						// Nulling the adapter makes the next successful response build a fresh one
						// and set it on the list.
						mAdapter = null;
						getlDialog().show();
						searchList();
					}
					else {
						ToastUtils.show("请输入搜索号码");
					}
					
					
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Compares the untrimmed text, so whitespace-only input keeps the result view
				// while the search key rejects it.
				if (et_search.getText().toString().equals("")) {
					cancelCall();
					iv_ClearText.setVisibility(View.INVISIBLE);
					swipe_refresh.setVisibility(View.GONE);
					rl_contact.setVisibility(View.VISIBLE);
					mList.clear();
					mAdapter = null;
					lv_contacts.RemoveFooterView();
				} else
				{
					iv_ClearText.setVisibility(View.VISIBLE);
					swipe_refresh.setVisibility(View.VISIBLE);
					rl_contact.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void rollback(){
		// Undoes the increment made for a page that failed or came back empty; 3 becomes 2, while
		// 1 drops to 0 and is clamped back to 1.
		pageIndex--;
		pageIndex = pageIndex<=0?1:pageIndex;
	}
	int pageIndex = 1;
	int pagesize = 20;
	private void searchList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", LocalData.getInstance().getUserLoginInfo()
				.getToken());
		params.put("search", et_search.getText().toString().trim());
		// Page and limit go as strings because the request parameters form a string map.
		params.put("page", pageIndex + "");
		params.put("limit", pagesize + "");
		String url = "https://server.example/mkm/api/social/friendSearch";
		getlDialog().show();
		// The returned Call is kept so cancelCall can abort this request if a newer search or a
		// cleared field supersedes it.
		call = OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<BaseDataResult<ArrayList<MyUserInfo>>>() {
					@Override
					public void onError(Request request, Exception e) {
						getlDialog().dismiss();
						swipe_refresh.setRefreshing(false);
						rollback();
					}

					@Override
					public void onResponse(
							BaseDataResult<ArrayList<MyUserInfo>> response) {
						getlDialog().dismiss();
						swipe_refresh.setRefreshing(false);
						if(response != null)
						{
							String status = response.getErrorCode();
							String msg = response.getErrorMsg();
							// Only error code "0" counts as success; any other code shows the
							// server's message and rolls the page back.
							if (status.equals("0")) {
								initAdapter(response.getData());
							} else {
								ToastUtils.show(msg, status);
								rollback();
							}
						}
						else
							rollback();
						

					}
				}, params);

	}
	Call call;
	/**
	 * Cancels only the most recently started request, since call holds just that one; any
	 * exception from cancel is printed and ignored.
	 */
	void cancelCall(){
		try {
			if(call != null)
				call.cancel();
		} catch (Exception e) {
			System.out.println("cancel");
			e.printStackTrace();
		}
	}

	



	private void initAdapter(ArrayList<MyUserInfo> data) {
		// A first page replaces the earlier results instead of appending to them.
		if (pageIndex == 1){
			mList.clear();
		}
		// On a later page, an empty result keeps earlier rows and undoes the page increment.
		if (data == null || data.size() == 0) {
			ToastUtils.show("未搜索到用户");
			rollback();
			lv_contacts.onHasMoreData(pageSize>0?false:true);// 没有更多数据了
			if (mAdapter != null) {
				mAdapter.onDateChange(mList);
			} else if (lv_contacts.getAdapter() != null) {
				// The list still holds the previous search's adapter, which shows mList.
				ListAdapter shown = lv_contacts.getAdapter();
				// A ListView wraps its adapter when header or footer views are present, so the
				// inner adapter must be unwrapped before it can be notified.
				if (shown instanceof HeaderViewListAdapter) {
					shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
				}
				((BaseAdapter) shown).notifyDataSetChanged();
			}
			return;
		}
		
		// More data is signalled only when this page held at least pageSize items.
		lv_contacts.onHasMoreData(data.size()<pageSize?false:true);
		mList.addAll(data);
		// After a new search nulled mAdapter, the adapter is rebuilt over mList and set again,
		// rather than notifying the old one.
		if (mAdapter == null) {
			mAdapter = new CommonAdapter<MyUserInfo>(ContactsAddOfSearchActivity.this, mList,
					R.layout.item_friend) {
				@Override
				public void convert(final ViewHolder helper, final MyUserInfo item) {
					RoundImageView riv_friend = helper
							.getView(R.id.riv_friend);
					helper.setText(R.id.tv_name, item.getNickName());
					helper.setText(R.id.tv_tel, item.getAccount());
					// The avatar URL passes the user's headImg value as the download id.
					imageLoader.displayImage("https://server.example/mkm/api/common/download?id="+item.getHeadImg(),
							riv_friend, getOptions(null));
					helper.getView(R.id.iv_action).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(ContactsAddOfSearchActivity.this, AddFriendActivity.class);
							intent.putExtra("isjieshou", "2");
							intent.putExtra("user_id",item.getId());
							startActivity(intent);
						}
					});
				}
			
			};
			lv_contacts.setAdapter(mAdapter);
		} else {
			mAdapter.onDateChange(mList);
		}
		

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.iv_ClearText:
			// Cancels first; setting empty text then fires afterTextChanged, which hides the list
			// and clears the results.
			cancelCall();
			et_search.setText("");
			break;
		case R.id.titlebar_add:
			intent = new Intent(this, ContactsActivity.class);// 联系人
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Refresh reloads page 1 with the current text, keeping the existing adapter so the
		// results are refreshed in place.
		cancelCall();
		pageIndex = 1;
		searchList();
	}

}
