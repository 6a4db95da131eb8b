/*
 * Reads every phone entry from the device contacts on a background task, sorts the entries and
 * inserts letter section headers between them, then shows them in an indexed list where rows can
 * be checked. doInBackground builds the rows off the main thread, and onPostExecute hands them to
 * updateAdapter. updateAdapter fills the adapter and, when nothing was read, explains how to grant
 * the contacts permission. The title-bar button switches between selecting and clearing all rows,
 * and the confirm button sends the chosen numbers in one batch invite request, closing the screen
 * on success.
 */
package com.ralnetia.guiren.ui.personal;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Item;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Row;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Section;
import com.ralnetia.guiren.ui.adapter.InviteContactAdapter;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.indexlist.IndexableListView;
import com.ralnetia.guiren.view.indexlist.SingleIndexScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteContactUserActivity extends BaseActivity implements
		OnClickListener {
	private InviteContactAdapter mAdapter;
	private IndexableListView mListView;
	/**
	 * Tracks which action the title-bar button performs next; only that button flips it, and
	 * single-row toggles do not.
	 */
	private boolean isSelectedAll = false;
	private TextView btnSelectAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_invite_contact);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.invite_contact_users);
		btnSelectAll = (TextView) mTitleBar.addRightTextView(R.string.select_all);
		btnSelectAll.setId(R.id.ab_complete);
		btnSelectAll.setOnClickListener(this);
		mAdapter = new InviteContactAdapter();
		mListView = (IndexableListView) findViewById(R.id.listView);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		// The empty header shifts list positions by one, so the click handler maps positions back
		// to rows through getItemAtPosition rather than indexing the adapter.
		mListView.addHeaderView(new View(mContext));

		mListView.setAdapter(mAdapter);
		SingleIndexScroller indexScroller = (SingleIndexScroller) findViewById(R.id.scroller);
		indexScroller.setListView(mListView);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For the header, getItemAtPosition yields null, and null is never an Item, so
				// clicks on the header and on Section rows are ignored.
				Row row = (Row) mListView.getItemAtPosition(position);
				if (row instanceof Item) {
					mAdapter.toggleItem((Item) row);
				}
			}
		});

		// The loading view stays until updateAdapter calls showContent after the background query
		// finishes.
		addLoadingView();

		// The Integer argument is never read by doInBackground.
		new GetContactTask().execute(0);

	}

	/**
	 * Runs on the main thread from onPostExecute. A null or empty list means no contacts were
	 * read, which is treated as a missing permission, so a dialog explains how to enable it; the
	 * content is shown either way.
	 */
	private void updateAdapter(List<Row> row) {
		if (row == null || row.size() == 0) {
			showDialog(getString(R.string.permission_contact_title), getString(R.string.permission_contact_route,
					MyUtils.getReadContactPermissionRoutine(this)), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		showContent();
		mAdapter.addAll(row);
	}

	public class GetContactTask extends AsyncTask<Integer, Integer, List<Row>> {

		@Override
		protected List<Row> doInBackground(Integer... params) {
			ContentResolver resolver = getContentResolver();
			String[] PHONES_PROJECTION = new String[] {
					Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
					Phone.CONTACT_ID, Phone.LOOKUP_KEY };
			// 获取手机联系人

			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
					null, null, null);
			// A null cursor counts as zero rows, and the task then returns an empty list rather
			// than null.
			int count = phoneCursor==null?0:phoneCursor.getCount();
			List<Item> mItems = new ArrayList<Item>(count);
			// The capacity covers every item plus at most 27 section rows: one "#" and one for
			// each letter A to Z.
			List<Row> mRows = new ArrayList<Row>(27 + count);

			if (phoneCursor != null) {
				int phoneIndex = phoneCursor
						.getColumnIndex(Phone.NUMBER);
				int nameIndex = phoneCursor
						.getColumnIndex(Phone.DISPLAY_NAME);
				String phoneNumber;
				String contactName;
				while (phoneCursor.moveToNext()) {
					phoneNumber = phoneCursor.getString(phoneIndex);
					contactName = phoneCursor.getString(nameIndex);
					// Null columns become empty strings before the Item is built.
					phoneNumber = phoneNumber == null ? "" : phoneNumber;
					contactName = contactName == null ? "" : contactName;
					mItems.add(new Item(contactName, phoneNumber));
				}
				phoneCursor.close();

				// Sorting uses Item's natural order, and the section pass below depends on entries
				// with the same first letter being adjacent.
				Collections.sort(mItems);

				// last starts at '0', which is outside A to Z, so the first letter item always
				// opens a section.
				char last = '0';
				char cur = 0;
				for (int i = 0, size = mItems.size(); i < size; i++) {
					Item item = mItems.get(i);
					// 如果为数字或未知字符或空字符串则显示为#
					cur = item.pingYinText.length() > 0 ? item.pingYinText
							.charAt(0) : Character.MAX_VALUE;
					// Only the first item can open the "#" section; an empty pinyin maps to
					// Character.MAX_VALUE, which is outside A to Z. Example: first letters 7, A,
					// A, C give rows #, item, A, item, item, C, item. A non-letter item later in
					// the order gets no section of its own and sits under the previous letter.
					if (i == 0 && (cur < 'A' || cur > 'Z')) {
						mRows.add(new Section("#"));
					}

					if (cur >= 'A' && cur <= 'Z' && last != cur) {
						mRows.add(new Section(String.valueOf(cur)));
						last = cur;
					}
					mRows.add(item);
				}
			}
			return mRows;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Row> result) {
			super.onPostExecute(result);
			updateAdapter(result);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ab_complete:
			if(!isSelectedAll)
			{
				mAdapter.selectAll();
				btnSelectAll.setText(R.string.unselect_all);
			}
			else
			{
				mAdapter.unSelectAll();
				btnSelectAll.setText(R.string.select_all);
			}
			
			// Flipped after either branch, so the next click performs the opposite action.
			isSelectedAll=!isSelectedAll;
			break;
		case R.id.btn_confirm:
			invite();
			break;
		}
	}

	/**
	 * An empty phone string means nothing was selected, and no request is sent; the adapter
	 * decides how numbers are joined.
	 */
	private void invite() {
		String phone = mAdapter.getPhones();
		if (!TextUtils.isEmpty(phone)) {
			DamiInfo.batchInviteContactUser(phone,
					new SimpleResponseListener(mContext, R.string.request_internet_now)
					{
						@Override
						public void onSuccess(Object o) {
							BaseNetBean data=(BaseNetBean)o;
							// Code 0 means success. Any other state, including a null one, goes to
							// the shared otherCondition handler.
							if (data.state != null
									&& data.state.code == 0) {
								showToast(R.string.send_invite_success);
								finish();
							} else {
								otherCondition(data.state, InviteContactUserActivity.this);
							}
						}
					});
		}
	}

}
