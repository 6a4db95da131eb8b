/*
 * Fills tribe list rows from the Tribe items that BasePullRefreshAdapter holds. getView inflates
 * item_tribe_list once per recycled view and keeps a ViewHolder in the view's tag. The static
 * ViewHolder.getInstance and bindView can also be used by other lists that show the same layout.
 * Each bind resets the visibility of the optional parts, so a reused row does not keep the
 * industry or privacy marks of the tribe it showed before.
 */
package com.ralnetia.guiren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.utils.ImageLoaderUtils;

/**
 * Rows of tribes (item_tribe_list): logo, name, industry, private mark, member count and
 * introduction.
 */
public class TribeAdapter extends BasePullRefreshAdapter<Tribe> {

	private LayoutInflater mInflater;

	public TribeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an id names a slot rather than a tribe and changes when items
		// move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view gets its holder through getInstance; a recycled one already carries it as its
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tribe_list, parent, false);
			holder = ViewHolder.getInstance(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewHolder.bindView(holder, getItem(position));
		return convertView;
	}

	/**
	 * Caches the row's child views so that binding does not search the view tree again; any view
	 * passed to getInstance must contain all six ids.
	 */
	public static class ViewHolder {
		public ImageView ivLogo;
		public TextView tvName;
		public TextView tvIndustry;
		public TextView tvPrivacy;
		public TextView tvCount;
		public TextView tvContent;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.ivLogo = (ImageView) view.findViewById(R.id.iv_tribe_logo);
			holder.tvName = (TextView) view.findViewById(R.id.tv_tribe_name);
			holder.tvIndustry = (TextView) view.findViewById(R.id.tv_industry_tag);
			holder.tvPrivacy = (TextView) view.findViewById(R.id.tv_privacy_tag);
			holder.tvCount = (TextView) view.findViewById(R.id.tv_num_of_people);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_tribe_info);
			return holder;
		}

		public static void bindView(ViewHolder holder, Tribe tribe) {
			// default_tribe is shown while the logo loads, and when no logo is given.
			ImageLoaderUtils.displayImage(tribe.logosmall, holder.ivLogo, R.drawable.default_tribe);
			holder.tvName.setText(tribe.name);
			holder.tvIndustry.setText(tribe.industry);
			// An empty or null industry hides the tag instead of leaving an empty label.
			holder.tvIndustry.setVisibility(TextUtils.isEmpty(tribe.industry) ? View.GONE : View.VISIBLE);
			// The privacy mark is set to visible or gone on every bind, because a recycled row may
			// come from a private tribe.
			holder.tvPrivacy.setVisibility(tribe.isPrivacy() ? View.VISIBLE : View.GONE);
			holder.tvCount.setText(String.valueOf(tribe.count));
			// Set visible explicitly, in case a row from another list that shares this layout hid
			// it.
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvContent.setText(tribe.content);
		}
	}
}
