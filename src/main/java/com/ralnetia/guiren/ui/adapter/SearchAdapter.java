/*
 * Holds a flat list of prebuilt rows, headers and results, whose type field both marks the kind of
 * row and picks its layout. People reuse ContactAdapter's contact row with the invite button
 * hidden. Tribes, meetings and dynamics share TribeAdapter's tribe row, and dynamics are bound
 * here by hand. setData replaces the rows, addAll appends to them and clear empties them, and each
 * refreshes the list.
 */
package com.ralnetia.guiren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grouped list of all search results: section headers (type 0) and rows of people (1),
 * tribes (2), meetings (3) and dynamics (4).
 */
public class SearchAdapter extends BaseAdapter {

	public static abstract class Row {
		/**
		 * 0 is a section header and 1 to 4 are people, tribes, meetings and dynamics; getView
		 * casts the row and its object by this value.
		 */
		public int type;
	}

	public static final class Section extends Row {
		public String text;

		public Section(String text, int type) {
			this.text = text;
			this.type = type;
		}
	}

	public static final class Item extends Row {
		public Object object;

		public Item(Object object, int type) {
			this.object = object;
			this.type = type;
		}
	}

	private List<Row> rows = new ArrayList<Row>();
	private LayoutInflater mInflater;

	public SearchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Row> list) {
		rows.clear();
		rows.addAll(list);
		notifyDataSetChanged();
	}

	public void addAll(List<Row> list) {
		rows.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		rows.clear();
		notifyDataSetChanged();
	}

	/**
	 * The rows here play no voice of their own, so there is nothing to stop.
	 */
	public void stopPlay() {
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
		// Five row types fold into three layouts, so the list recycles views only between rows
		// that share a layout.
		return 3;
	}

	/** 0 section, 1 person, 2 tribe, meeting or dynamic */
	@Override
	public int getItemViewType(int position) {
		int type = getItem(position).type;
		// For example type 3, a meeting, and type 4, a dynamic, both map to 2.
		return type == 0 ? 0 : type == 1 ? 1 : 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section headers cannot be clicked; every result row can.
		return getItem(position).type != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = getItem(position);
		switch (getItemViewType(position)) {
		case 0: {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_section, parent, false);
			}
			((TextView) convertView).setText(((Section) row).text);
			return convertView;
		}
		case 1: {
			ContactAdapter.ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_contact_item, parent, false);
				holder = ContactAdapter.ViewHolder.getInstance(convertView);
				// Hidden once at inflation; ContactAdapter's bindView does not touch the button,
				// so it stays hidden when the row is recycled here.
				holder.btnInvite.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ContactAdapter.ViewHolder) convertView.getTag();
			}
			ContactAdapter.ViewHolder.bindView((User) ((Item) row).object, holder);
			return convertView;
		}
		default: {
			TribeAdapter.ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_tribe_list, parent, false);
				holder = TribeAdapter.ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TribeAdapter.ViewHolder) convertView.getTag();
			}
			// Dynamics carry a DynamicBean.TypeHolder; tribes and meetings are both bound as Tribe
			// objects.
			if (row.type == 4) {
				bindDynamic(holder, (DynamicBean.TypeHolder) ((Item) row).object);
			} else {
				TribeAdapter.ViewHolder.bindView(holder, (Tribe) ((Item) row).object);
			}
			return convertView;
		}
		}
	}

	/**
	 * A dynamic in a tribe row: the author (none when anonymous) and the text.
	 */
	private void bindDynamic(TribeAdapter.ViewHolder holder, DynamicBean.TypeHolder dynamic) {
		// An anonymous author gets a null image URL with the anonymous default head, and the
		// anonymous name in place of theirs.
		boolean anony = dynamic.isAnony();
		ImageLoaderUtils.displayImage(anony ? null : dynamic.headsmall,
				holder.ivLogo, anony ? R.drawable.default_anony_header : R.drawable.default_header);
		holder.tvName.setText(anony ? mInflater.getContext().getString(R.string.chat_anony_name) : dynamic.realname);
		holder.tvIndustry.setText(dynamic.tag);
		// The tag line is hidden when empty, and the privacy and count views are always hidden for
		// a dynamic.
		holder.tvIndustry.setVisibility(TextUtils.isEmpty(dynamic.tag) ? View.GONE : View.VISIBLE);
		holder.tvPrivacy.setVisibility(View.GONE);
		holder.tvCount.setVisibility(View.GONE);
		// A dynamic without parsed content shows empty text.
		holder.tvContent.setText(dynamic.jsoncontent == null ? "" : dynamic.jsoncontent.content);
	}
}
