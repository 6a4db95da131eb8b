/*
 * Shows a caller-built list of rows, section headers and name/code items, and serves the headers
 * as a SectionIndexer for fast scrolling. addAll appends rows and rescans the whole list, so
 * sections and sectionPositions follow rows in order. getPingYin gives each item a sort key with
 * one character per input character, taken from letters directly and from hanzi by their GB2312
 * position.
 */
package com.ralnetia.guiren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralnetia.guiren.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of items (a name and a code) under letter sections, the letter being the first of the
 * name's pinyin. Rows are given in order, sections included; the sections are the index.
 */
public class CountryCodeAdapter extends BaseAdapter implements SectionIndexer {

	public static abstract class Row {
	}

	public static final class Section extends Row {
		public final String text;

		public Section(String text) {
			this.text = text;
		}
	}

	public static final class Item extends Row implements Comparable<Item> {
		public final String text;
		public final String code;
		/** the initials of the text in upper case: "中国" gives "ZG" */
		public final String pingYinText;

		public Item(String text, String code) {
			this.text = text;
			this.code = code;
			this.pingYinText = getPingYin(text);
		}

		@Override
		public int compareTo(Item another) {
			int c = pingYinText.compareTo(another.pingYinText);
			// Equal keys fall back to the text, so two names with the same initials still get a
			// fixed order.
			return c != 0 ? c : text.compareTo(another.text);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Item))
				return false;
			Item other = (Item) o;
			return text.equals(other.text) && code.equals(other.code);
		}

		@Override
		public int hashCode() {
			return text.hashCode() * 31 + code.hashCode();
		}
	}

	// GB2312 positions where the level-one hanzi of each initial start
	private static final int[] GB_START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433,
			2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558,
			4684, 4925, 5249, 5590 };
	private static final char[] GB_LETTER = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
			'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * Letters stay (upper case), a hanzi gives the initial of its pinyin, anything else '#'.
	 */
	public static String getPingYin(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; text != null && i < text.length(); i++) {
			char c = text.charAt(i);
			// ASCII is handled without encoding: 'a' gives 'A', while a digit or a space gives
			// '#'.
			if (c < 0x80) {
				sb.append(Character.isLetter(c) ? Character.toUpperCase(c) : '#');
				continue;
			}
			char letter = '#';
			try {
				byte[] b = String.valueOf(c).getBytes("GB2312");
				// Any byte count other than two leaves '#'.
				if (b.length == 2) {
					// Turns the two bytes into a row*100+column position: bytes 0xB0 and 0xA1 give
					// (176-160)*100 + (161-160) = 1601.
					int pos = ((b[0] & 0xff) - 160) * 100 + (b[1] & 0xff) - 160;
					for (int j = 0; j < GB_LETTER.length; j++) {
						// Letter j owns the range from GB_START[j] up to GB_START[j+1], so 1601
						// lands in the first range and gives 'A'. A position outside every range
						// leaves '#'. GB_START has one more entry than GB_LETTER so that the last
						// range is closed.
						if (pos >= GB_START[j] && pos < GB_START[j + 1]) {
							letter = GB_LETTER[j];
							break;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// no GB2312 here: the '#' section
			}
			sb.append(letter);
		}
		return sb.toString();
	}

	protected List<Row> rows = new ArrayList<Row>();
	private List<Section> sections = new ArrayList<Section>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public void addAll(List<Row> list) {
		rows.addAll(list);
		sections.clear();
		sectionPositions.clear();
		// Positions are indices into the whole rows list, so sections from earlier calls are
		// counted again rather than duplicated.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) instanceof Section) {
				sections.add((Section) rows.get(i));
				sectionPositions.add(i);
			}
		}
		notifyDataSetChanged();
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

	/** 0 an item, 1 a section */
	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof Section ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The view type decides which layout a recycled convertView has, so a section view is
		// never bound as an item.
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_item, parent, false);
			}
			Item item = (Item) getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(item.text);
			((TextView) convertView.findViewById(R.id.tv_country_num)).setText(item.code);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_section, parent, false);
			}
			((TextView) convertView).setText(((Section) getItem(position)).text);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		String[] texts = new String[sections.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = sections.get(i).text;
		}
		return texts;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionPositions.isEmpty())
			return 0;
		// Out-of-range indexes are clamped: with 5 sections, index 9 gives the start of the fifth
		// section and -1 gives the first.
		section = Math.max(0, Math.min(section, sectionPositions.size() - 1));
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Picks the last section starting at or before the position: starts 0, 3 and 7 with
		// position 5 give section 1.
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position)
				section = i;
		}
		return section;
	}
}
