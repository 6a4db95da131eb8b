/*
 * Supplies the industry filter list for meeting search. The list starts with an all-industries
 * entry, then appends the industries loaded through IndustryManager. When data arrives, the
 * remembered default id is matched to choose the highlighted row. Tapping a row highlights it and
 * hands that Industry to the callback.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.support.IndustryManager;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.support.selector.SelectorManager;

import java.util.ArrayList;
import java.util.List;

/***
 * 行业搜索
 */
public class SelectorIndustryProvider extends
		AbstractSelectorProvider<Selector> {

	private List<Industry> industryList = new ArrayList<Industry>();
	private String defaultId;
	/**
	 * Index of the highlighted row; 0 is the all-industries entry.
	 */
	private int selectPos = 0;

	public SelectorIndustryProvider(LayoutInflater inflater,
			ViewGroup layoutContainer, SelectorManager.IOnSelect callback) {
		super(inflater, layoutContainer, callback);
		// Added in the constructor so this entry sits at index 0, ahead of any loaded data.
		industryList.add(createFirstItem());
	}

	private Industry createFirstItem() {
		Industry bean = new Industry();
		// The id stays null, and setDefaultSelectPos skips a null default, so this row is never
		// matched by id. It is only the starting selection.
		bean.id = null;
		bean.name = context.getString(R.string.all_industry);
		return bean;
	}

	public void setDefaultId(String id) {
		defaultId = id;
	}

	/**
	 * Moves selectPos to the first row whose id equals defaultId. With no default, or no match,
	 * selectPos keeps its current value.
	 */
	public void setDefaultSelectPos() {
		if (defaultId != null) {
			for (int i = 0, len = industryList.size(); i < len; i++) {
				if (TextUtils.equals(defaultId, industryList.get(i).id)) {
					selectPos = i;
					return;
				}
			}
		}
	}

	@Override
	protected View newViewInstance() {
		ListView listView = getDefaultListView();
		listView.setId(R.id.meeting_home_selector_industry);
		bindView(listView);
		return listView;
	}

	private void bindView(final ListView listView) {
		final MyAdapter adapter = new MyAdapter(context,
				R.layout.item_meeting_home_selector, industryList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPos = position;
				adapter.notifyDataSetChanged();
				// Passes the Industry itself to the callback; for row 0 its id is null.
				callback.onSelect(parent.getItemAtPosition(position));
			}
		});
		listView.setAdapter(adapter);

		// On success, loaded industries are appended after the first entry and the default is
		// matched again. A failure leaves only the first entry.
		IndustryManager.loadingData(context, new IndustryManager.OnGetDataListener() {

			@Override
			public void onStartLoading() {
			}

			@Override
			public void onGetData(List<Industry> data) {
				industryList.addAll(data);
				setDefaultSelectPos();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	protected boolean isSelectSelf(Selector what) {
		return what == Selector.Industry;
	}

	private class MyAdapter extends ArrayAdapter<Industry> {

		public MyAdapter(Context context, int resource, List<Industry> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) super.getView(position, convertView,
					parent);
			Industry bean = getItem(position);
			textView.setText(bean.name);

			// Only the selected row gets the trailing selector icon. Others clear it because row
			// views are recycled.
			boolean selected = (position == selectPos);
			onTextSelect(textView, selected);
			if (selected) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_meeting_home_selector, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return textView;
		}
	}
}
