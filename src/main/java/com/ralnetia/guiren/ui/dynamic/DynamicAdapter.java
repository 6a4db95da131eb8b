package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.DynamicBean.TypeHolder;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.SyncDynamicDataResult;
import com.ralnetia.guiren.support.util.IndexedHashMap;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a feed of dynamics, kept in order by id. The views and actions come from
 * DynamicHelper; the comment box of the host shows through DynamicAdapterCallback.
 */
public class DynamicAdapter extends BaseAdapter {

	/**
	 * The host's comment box: shown for an item, and told when a comment went out.
	 */
	public interface DynamicAdapterCallback {
		public void showChatBox(String name, TypeHolder typeHolder, boolean showReply, View v);

		public void onCommentMessage();
	}

	/**
	 * The items by id, in list order.
	 */
	public static class IndexedDyMap extends IndexedHashMap<String, TypeHolder> {
		public List<TypeHolder> getDataList() {
			List<TypeHolder> list = new ArrayList<TypeHolder>();
			for (String key : getKeysList()) {
				list.add(get(key));
			}
			return list;
		}
	}

	private Context mContext;
	private DynamicAdapterCallback mAdapterCallback;
	private DynamicHelper mDynamicHelper;
	/** no comment box on this screen: comment opens the detail page */
	private boolean mNoChatBox;
	private IndexedDyMap mMap = new IndexedDyMap();

	public DynamicAdapter(Context context, DynamicAdapterCallback callback) {
		this(context, callback, false);
	}

	public DynamicAdapter(Context context, DynamicAdapterCallback callback, boolean noChatBox) {
		mContext = context;
		mAdapterCallback = callback;
		mNoChatBox = noChatBox;
		mDynamicHelper = new DynamicHelper(context);
		mDynamicHelper.setCallback(mDyCallback);
	}

	public DynamicHelper getDynamicHelper() {
		return mDynamicHelper;
	}

	public IndexedDyMap getMap() {
		return mMap;
	}

	@Override
	public int getCount() {
		return mMap.getKeysList().size();
	}

	@Override
	public TypeHolder getItem(int position) {
		return mMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return DynamicHelper.VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return DynamicHelper.getViewType(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mDynamicHelper.getView(convertView, getItem(position));
	}

	/** Appends the items; one already shown takes the new copy in its place. */
	public void addAll(List<TypeHolder> list) {
		addAll(list, false);
	}

	/**
	 * Adds the items in their order, at the top when front; an item already shown is replaced in
	 * its place.
	 */
	public void addAll(List<TypeHolder> list, boolean front) {
		if (list == null) {
			return;
		}
		List<String> keys = new ArrayList<String>();
		for (TypeHolder bean : list) {
			if (mMap.containsKey(bean.id)) {
				mMap.insertMap(bean.id, bean);
			} else if (!keys.contains(bean.id)) {
				keys.add(bean.id);
				mMap.insertMap(bean.id, bean);
			}
		}
		mMap.insertKeyListAll(keys, front);
		notifyDataSetChanged();
	}

	public void clear() {
		mMap.clear();
	}

	/** the last item, null when there is none */
	public TypeHolder getLastData() {
		int count = getCount();
		return count == 0 ? null : getItem(count - 1);
	}

	public void deleteItem(String id) {
		if (id != null && mMap.containsKey(id)) {
			mMap.remove(id);
			notifyDataSetChanged();
		}
	}

	public void deleteItems(List<SyncDynamicDataResult.DeleteHolder> list) {
		for (SyncDynamicDataResult.DeleteHolder holder : list) {
			mMap.remove(holder.id);
		}
		notifyDataSetChanged();
	}

	/** An item changed elsewhere (e.g. on its detail page) replaces the one shown. */
	public void replaceItem(TypeHolder bean) {
		if (bean != null && mMap.containsKey(bean.id)) {
			TypeHolder old = mMap.get(bean.id);
			if (old != null) {
				bean.setDynamicHot(old.isDynamicHot());
			}
			mMap.insertMap(bean.id, bean);
			notifyDataSetChanged();
		}
	}

	/**
	 * The signed-in user changed or edited his profile: his real-name items show his new name,
	 * head and "company post".
	 */
	public void updateUser() {
		mDynamicHelper.updateLogin();
		User login = mDynamicHelper.getLogin();
		if (login != null) {
			for (TypeHolder bean : mMap.getDataList()) {
				if (!bean.isAnony() && TextUtils.equals(bean.uid, login.uid)) {
					bean.realname = login.realname;
					bean.headsmall = login.headsmall;
					bean.company = login.company;
					bean.post = login.post;
					bean.bigv = login.bigv;
				}
			}
		}
		notifyDataSetChanged();
	}

	public void commentMessage(String comm, TypeHolder model) {
		mDynamicHelper.commentMessage(comm, model);
	}

	public void viewDynamicDetail(TypeHolder bean) {
		if (bean != null) {
			mContext.startActivity(DyDetailActivity.getIntent(mContext, bean));
		}
	}

	/**
	 * The feed shows no voice (spread voice messages show only their mark), so nothing plays.
	 */
	public void stopPlayVoice() {
	}

	/** A row that scrolls away drops its pressed look. */
	public AbsListView.RecyclerListener getRecycleListener() {
		return new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				view.setPressed(false);
			}
		};
	}

	private DyCallback mDyCallback = new DyCallback.DySoftCallback() {
		@Override
		public void onZanSuccess(TypeHolder typeHolder, DynamicBean.ZanBean zanBean) {
			notifyDataSetChanged();
		}

		@Override
		public void onCancelZanSuccess(TypeHolder typeHolder, DynamicBean.ZanBean zanBean) {
			notifyDataSetChanged();
		}

		@Override
		public void onCommentSuccess(TypeHolder holder, DynamicBean.CommentBean commentBean) {
			notifyDataSetChanged();
			if (mAdapterCallback != null) {
				mAdapterCallback.onCommentMessage();
			}
		}

		@Override
		public void onDeleteCommentSuccess(TypeHolder holder, DynamicBean.CommentBean commentBean) {
			notifyDataSetChanged();
		}

		@Override
		public void onCommentButtonClick(TypeHolder typeBean, String name, boolean showReply, View alignView) {
			if (mNoChatBox || mAdapterCallback == null) {
				viewDynamicDetail(typeBean);
			} else {
				mAdapterCallback.showChatBox(name, typeBean, showReply, alignView);
			}
		}

		@Override
		public void onSpreadSuccess(TypeHolder typeHolder, DynamicBean.SpreadBean spreadBean) {
			notifyDataSetChanged();
		}

		@Override
		public void notifyUpdateView(TypeHolder holder) {
			notifyDataSetChanged();
		}

		@Override
		public void onDeleteItemSuccess(TypeHolder typeHolder) {
			deleteItem(typeHolder.id);
		}
	};
}
