package com.ralnetia.guiren.ui.adapter;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter whose rows can be narrowed locally: getFilter().filter(text) keeps the rows of
 * dataList for which shouldBeFiltered is true and hands them to publishSearchResults. An empty
 * text hands back dataList itself.
 */
public abstract class SearchableAdapter<T> extends BaseAdapter implements Filterable {

	public List<T> dataList = new ArrayList<T>();

	private Filter mFilter;

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<T> list;
					if (TextUtils.isEmpty(constraint)) {
						list = dataList;
					} else {
						list = new ArrayList<T>();
						// a copy, so rows added meanwhile on the main thread do not break the loop
						for (T data : new ArrayList<T>(dataList)) {
							if (shouldBeFiltered(data, constraint)) {
								list.add(data);
							}
						}
					}
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					publishSearchResults((List<T>) results.values, results.count);
				}
			};
		}
		return mFilter;
	}

	/**
	 * True when the row matches the text.
	 */
	protected abstract boolean shouldBeFiltered(T data, CharSequence searchStr);

	/**
	 * Shows the matching rows.
	 */
	protected abstract void publishSearchResults(List<T> resultValue, int resultCount);
}
