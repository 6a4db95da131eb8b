/*
 * Shows a fixed list of countries and calling codes in an indexed list and returns the one tapped.
 * onCreate binds the list to a CountryCodeAdapter and a SingleIndexScroller, then fills the
 * adapter with getRows. getRows sorts the Items and inserts a Section row before each new first
 * letter. Tapping a Section does nothing. Tapping an Item puts its code under key_code and its
 * name under key_name, then finishes with RESULT_OK.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Item;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Row;
import com.ralnetia.guiren.ui.adapter.CountryCodeAdapter.Section;
import com.ralnetia.guiren.view.indexlist.IndexableListView;
import com.ralnetia.guiren.view.indexlist.SingleIndexScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择国家或地区: returns the picked one's calling code under "key_code" and its name under
 * "key_name".
 */
public class CountryCodeActivity extends BaseActivity {

	/** name, calling code */
	private static final String[][] COUNTRIES = { { "中国", "86" }, { "中国香港", "852" },
			{ "中国澳门", "853" }, { "中国台湾", "886" }, { "美国", "1" }, { "加拿大", "1" },
			{ "英国", "44" }, { "法国", "33" }, { "德国", "49" }, { "意大利", "39" },
			{ "西班牙", "34" }, { "荷兰", "31" }, { "瑞士", "41" }, { "瑞典", "46" },
			{ "俄罗斯", "7" }, { "日本", "81" }, { "韩国", "82" }, { "新加坡", "65" },
			{ "马来西亚", "60" }, { "泰国", "66" }, { "越南", "84" }, { "菲律宾", "63" },
			{ "印度尼西亚", "62" }, { "印度", "91" }, { "澳大利亚", "61" }, { "新西兰", "64" },
			{ "巴西", "55" }, { "阿根廷", "54" }, { "墨西哥", "52" }, { "南非", "27" },
			{ "埃及", "20" }, { "阿联酋", "971" }, { "沙特阿拉伯", "966" }, { "土耳其", "90" } };

	private IndexableListView mListView;
	private CountryCodeAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.please_chose_country);
		setAbContentView(R.layout.activity_country_code);
		mListView = (IndexableListView) findViewById(R.id.listView);
		mAdapter = new CountryCodeAdapter();
		mListView.setAdapter(mAdapter);
		((SingleIndexScroller) findViewById(R.id.scroller)).setListView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are either Section headers or Items; only an Item carries a code, so a tap
				// on a header is ignored.
				Row row = (Row) parent.getItemAtPosition(position);
				if (row instanceof Item) {
					Intent data = new Intent();
					data.putExtra("key_code", ((Item) row).code);
					data.putExtra("key_name", ((Item) row).text);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		mAdapter.addAll(getRows());
	}

	/** The countries sorted by pinyin, under a section a letter. */
	private List<Row> getRows() {
		List<Item> items = new ArrayList<Item>();
		for (String[] c : COUNTRIES) {
			// Each entry is name then code; two entries share code 1 and stay separate rows.
			items.add(new Item(c[0], c[1]));
		}
		// Sorts by Item's own ordering; the loop below starts a new section only when the first
		// letter changes, so items sharing a letter must end up next to each other after this
		// sort.
		Collections.sort(items);
		List<Row> rows = new ArrayList<Row>();
		String last = null;
		for (Item item : items) {
			// An item whose pinyin text is empty goes under the # section.
			String letter = item.pingYinText.length() > 0 ? item.pingYinText.substring(0, 1) : "#";
			// Example: sorted first letters A, A, B give the rows Section A, item, item, Section
			// B, item.
			if (!letter.equals(last)) {
				rows.add(new Section(letter));
				last = letter;
			}
			rows.add(item);
		}
		return rows;
	}
}
