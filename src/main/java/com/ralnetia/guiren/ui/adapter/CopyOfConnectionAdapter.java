package com.ralnetia.guiren.ui.adapter;

import android.icu.text.Transliterator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Users sorted by the pinyin of their names under letter sections ("#" first for names that do
 * not start with a letter). dataList holds every user added; the rows shown are built from
 * dataList, or from a search or filter result.
 */
public abstract class CopyOfConnectionAdapter extends SearchableAdapter<User> implements SectionIndexer {

	public static abstract class Row {
	}

	public static final class Section extends Row {
		public final String text;

		public Section(String text) {
			this.text = text;
		}
	}

	public static final class Item extends Row implements Comparable<Item> {
		public final User user;
		/** The upper-case pinyin of the name, e.g. "WANGLI" for 王力. */
		public final String pingYinText;

		public Item(User user) {
			this.user = user;
			this.pingYinText = getPinYin(User.getUserName(user));
		}

		@Override
		public int compareTo(Item another) {
			return pingYinText.compareTo(another.pingYinText);
		}
	}

	private static Transliterator sToPinYin;

	/**
	 * The upper-case pinyin of a text (letters and digits kept, the rest dropped).
	 */
	public static synchronized String getPinYin(String text) {
		if (TextUtils.isEmpty(text))
			return "";
		if (sToPinYin == null)
			sToPinYin = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
		return sToPinYin.transliterate(text).replaceAll("[^A-Z0-9]", "");
	}

	protected List<Row> rows = new ArrayList<Row>();
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	/**
	 * Adds the users to dataList and shows all of dataList again.
	 */
	public void addAndSort(List<User> list) {
		if (list != null)
			dataList.addAll(list);
		sortData(dataList);
	}

	public void addUser(User user) {
		dataList.add(user);
		sortData(dataList);
	}

	/**
	 * Removes every user with that uid.
	 */
	public void removeUser(String uid) {
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(dataList.get(i).uid, uid))
				dataList.remove(i);
		}
		sortData(dataList);
	}

	/**
	 * Shows the given users (dataList itself, or a search result) sorted under sections.
	 */
	public void sortData(List<User> list) {
		List<Item> items = new ArrayList<Item>(list.size());
		for (User user : list) {
			items.add(new Item(user));
		}
		Collections.sort(items);
		rows = new ArrayList<Row>(items.size() + 27);
		sections = new ArrayList<String>();
		sectionPositions = new ArrayList<Integer>();
		String last = null;
		for (Item item : items) {
			char c = item.pingYinText.length() > 0 ? item.pingYinText.charAt(0) : '#';
			String cur = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
			if (!cur.equals(last)) {
				sections.add(cur);
				sectionPositions.add(rows.size());
				rows.add(new Section(cur));
				last = cur;
			}
			rows.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	protected boolean shouldBeFiltered(User data, CharSequence searchStr) {
		String name = User.getUserName(data);
		String info = User.getUserInfo(data);
		return name.contains(searchStr) || info.contains(searchStr);
	}

	@Override
	protected void publishSearchResults(List<User> resultValue, int resultCount) {
		sortData(resultValue);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Row getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 0 for a user row, 1 for a section row.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof Section ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) instanceof Item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = getItem(position);
		if (row instanceof Section) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_section, parent, false);
			}
			((TextView) convertView).setText(((Section) row).text);
			return convertView;
		}
		return getItemView(((Item) row).user, convertView, parent);
	}

	/**
	 * The view of one user row.
	 */
	protected abstract View getItemView(User user, View convertView, ViewGroup parent);

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionPositions.isEmpty())
			return 0;
		sectionIndex = Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1));
		return sectionPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position)
				section = i;
		}
		return section;
	}
}
