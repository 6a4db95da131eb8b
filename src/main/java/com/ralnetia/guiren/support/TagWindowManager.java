package com.ralnetia.guiren.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.TagBean;
import com.ralnetia.guiren.bean.net.SearchTagResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags as a comma-joined string ("a,b,c") and as chips in a FlowLayout. showTagsWindow opens a
 * window to add tags (typed, or picked from the recommended ones of setRecommendTagsType) and to
 * delete them; save hands the joined string and the list to the callback.
 */
public class TagWindowManager {

	public static final String SEPARATOR = ",";

	public interface TagCallback {
		void onSave(String tags, List<TagBean> tagBeanList);
	}

	private Context mContext;
	/** Whether the tags in the window can be deleted. */
	private boolean mEditable;
	private TagCallback mCallback;
	private List<TagBean> mTagList = new ArrayList<TagBean>();
	private String mRecommendType;

	public TagWindowManager(Context context, boolean editable, TagCallback callback) {
		this.mContext = context;
		this.mEditable = editable;
		this.mCallback = callback;
	}

	/**
	 * "user" or "meeting": which recommended tags the window offers.
	 */
	public void setRecommendTagsType(String type) {
		this.mRecommendType = type;
	}

	public void setTagList(List<TagBean> list) {
		mTagList = list == null ? new ArrayList<TagBean>() : list;
	}

	public static List<String> parseTagToStringList(String tags) {
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(tags)) {
			for (String tag : tags.split(SEPARATOR)) {
				if (tag.trim().length() > 0)
					list.add(tag.trim());
			}
		}
		return list;
	}

	public static List<TagBean> parseTagList(String tags) {
		List<TagBean> list = new ArrayList<TagBean>();
		for (String tag : parseTagToStringList(tags)) {
			TagBean bean = new TagBean();
			bean.tag = tag;
			list.add(bean);
		}
		return list;
	}

	public static String joinTags(List<TagBean> list) {
		StringBuilder sb = new StringBuilder();
		for (TagBean bean : list) {
			if (sb.length() > 0)
				sb.append(SEPARATOR);
			sb.append(bean.tag);
		}
		return sb.toString();
	}

	/**
	 * The tags of this manager.
	 */
	public void bindTags(FlowLayout layout, boolean showDelete) {
		bindTags(layout, showDelete, mTagList, null);
	}

	/**
	 * One chip a tag, its view tag the TagBean. With showDelete a tap removes the tag from the
	 * list; otherwise a tap goes to listener. A tag that others agree with shows their number.
	 */
	public void bindTags(final FlowLayout layout, final boolean showDelete, final List<TagBean> list,
			View.OnClickListener listener) {
		layout.removeAllViews();
		for (TagBean bean : list) {
			TextView tv = new TextView(mContext);
			tv.setText(bean.num > 0 ? bean.tag + " " + bean.num : bean.tag);
			int padding = MyUtils.dip2px(mContext, 5);
			tv.setPadding(padding * 2, padding, padding * 2, padding);
			tv.setBackgroundResource(R.drawable.selector_btn_tag);
			tv.setTextColor(mContext.getResources().getColor(R.color.blue));
			tv.setTag(bean);
			if (showDelete) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tag_delete, 0);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						list.remove(v.getTag());
						bindTags(layout, showDelete, list, null);
					}
				});
			} else if (listener != null) {
				tv.setOnClickListener(listener);
			}
			layout.addView(tv, FlowLayout.getTextLayoutParams(mContext));
		}
	}

	/**
	 * Adds a tag unless it is empty or already there; true when added.
	 */
	private boolean addTag(String text) {
		text = text.trim().replace(SEPARATOR, "");
		if (text.length() == 0)
			return false;
		for (TagBean bean : mTagList) {
			if (text.equals(bean.tag)) {
				Toast.makeText(mContext, R.string.tag_exist, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		TagBean bean = new TagBean();
		bean.tag = text;
		mTagList.add(bean);
		return true;
	}

	public void showTagsWindow() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog_middle);
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_add_tags, null);
		final FlowLayout flowTags = (FlowLayout) view.findViewById(R.id.flow_tags);
		final FlowLayout flowRecommend = (FlowLayout) view.findViewById(R.id.flow_tags_recommend);
		final EditText etTags = (EditText) view.findViewById(R.id.et_tags);
		final List<TagBean> originalTags = new ArrayList<TagBean>(mTagList);
		bindTags(flowTags, mEditable, mTagList, null);
		view.findViewById(R.id.tv_add_tags).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addTag(etTags.getText().toString())) {
					etTags.setText("");
					bindTags(flowTags, mEditable, mTagList, null);
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				mTagList.clear();
				mTagList.addAll(originalTags);
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// text typed but not added yet counts too
				addTag(etTags.getText().toString());
				dialog.dismiss();
				if (mCallback != null)
					mCallback.onSave(joinTags(mTagList), mTagList);
			}
		});
		loadRecommendTags(flowRecommend, flowTags);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * The recommended tags are the names the server offers for the type's search page.
	 */
	private void loadRecommendTags(final FlowLayout flowRecommend, final FlowLayout flowTags) {
		if (mRecommendType == null)
			return;
		DamiInfo.getSearchTagList(new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				SearchTagResult data = (SearchTagResult) o;
				if (data.state == null || data.state.code != 0 || data.data == null)
					return;
				List<SearchTagResult.TagListHolder> holders = new ArrayList<SearchTagResult.TagListHolder>();
				if ("user".equals(mRecommendType) && data.data.user != null) {
					holders.add(data.data.user.industry);
					holders.add(data.data.user.company);
				} else if ("meeting".equals(mRecommendType) && data.data.meeting != null) {
					holders.add(data.data.meeting.industry);
				}
				List<TagBean> recommend = new ArrayList<TagBean>();
				for (SearchTagResult.TagListHolder holder : holders) {
					if (holder == null || holder.detail == null)
						continue;
					for (SearchTagResult.SearchTag tag : holder.detail) {
						TagBean bean = new TagBean();
						bean.tag = tag.name;
						recommend.add(bean);
					}
				}
				bindTags(flowRecommend, false, recommend, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (addTag(((TagBean) v.getTag()).tag))
							bindTags(flowTags, mEditable, mTagList, null);
					}
				});
			}
		});
	}
}
