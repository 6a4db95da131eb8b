/*
 * Shows a list of favorited chat messages, each a Favorite wrapping a MessageInfo.
 * ChatReadableAdapterHelper does the work of choosing the view type, inflating the row and binding
 * the message. This adapter adds a bottom row holding a source label and a click-friendly touch
 * listener. getView fills a missing message time from the favorite's createtime before binding.
 * The row's tag is a LocalBaseViewHolder that wraps the helper's own holder.
 */
package com.ralnetia.guiren.ui.adapter.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Favorite;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.chat.ChatReadableAdapterHelper.BaseViewHolder;
import com.ralnetia.guiren.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * getFavoriteList returns this same list instance, so a caller that changes it must call
     * notifyDataSetChanged itself.
     */
    private List<Favorite> mFavoriteList = new ArrayList<Favorite>();
    private ChatReadableAdapterHelper mAdapterHelper;

    public FavoriteAdapter(Activity context) {
        mInflater = LayoutInflater.from(context);
        mActivity = context;
        // The cast means the Activity passed in must be a BaseActivity, or construction throws
        // ClassCastException. The callback lets the helper refresh this adapter.
        mAdapterHelper = new ChatReadableAdapterHelper((BaseActivity) context, mInflater,
                new ChatReadableAdapterHelper.DataCallback() {
                    @Override
                    public void notifyDataSetChanged() {
                        FavoriteAdapter.this.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Appends rather than replaces, so repeated calls add to what is already shown, and duplicates
     * are kept.
     */
    public void addAll(List<Favorite> data) {
        mFavoriteList.addAll(data);
        notifyDataSetChanged();
    }

    public List<Favorite> getFavoriteList() {
        return mFavoriteList;
    }

    @Override
    public int getCount() {
        return mFavoriteList.size();
    }

    @Override
    public Favorite getItem(int position) {
        return mFavoriteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Favorite favorite = getItem(position);
        int type = getItemViewType(position);

        // Only new views get the white selector background and the bottom row. A recycled view of
        // the same type already has both, which is why getItemViewType must match the layout the
        // helper inflates.
        if (convertView == null) {
            convertView = mAdapterHelper.inflateItemView(type);
            convertView.setBackgroundResource(R.drawable.selector_btn_shape_white);
            addBottomViews((ViewGroup) convertView);
        }

        MessageInfo message = favorite.message;
        LocalBaseViewHolder viewHolder = (LocalBaseViewHolder) convertView.getTag();
        // The fallback time is createtime scaled by 1000; for example, 1500000000 becomes
        // 1500000000000. The 1000L keeps the product in long arithmetic. The value is written into
        // the shared MessageInfo, so later binds of the same item skip this step.
        if (message.time == 0) {
            message.time = favorite.createtime * 1000L;
        }

        mAdapterHelper.bindView(message, viewHolder.baseViewHolder);
        bindMyView(viewHolder, favorite, position);
        return convertView;
    }

    /**
     * getInstance reads the helper's BaseViewHolder from the tag before setTag replaces it with
     * the wrapper. This order is what lets getView cast the tag to LocalBaseViewHolder.
     */
    private void addBottomViews(ViewGroup parent) {
        View bottomView = mInflater.inflate(R.layout.item_favorite_chat_bottom, parent, false);
        parent.addView(bottomView);
        parent.setTag(LocalBaseViewHolder.getInstance(parent));
    }

    /**
     * Pairs the helper's holder with the label in the bottom row. MsgReplyAdapter reuses this
     * holder too.
     */
    static class LocalBaseViewHolder {
        public TextView tvRoom;
        public BaseViewHolder baseViewHolder;

        /**
         * {@link BaseViewHolder} 一定要在 {@link #getInstance(View)} 之前初始化。
         */
        public static Object getInstance(View view) {
            LocalBaseViewHolder holder = new LocalBaseViewHolder();
            holder.baseViewHolder = (BaseViewHolder) view.getTag();
            holder.tvRoom = (TextView) view.findViewById(R.id.tv_room);
            return holder;
        }
    }

    /**
     * The helper picks the type from each message. getViewTypeCount must cover every value
     * returned here, or ListView recycling breaks.
     */
    @Override
    public int getItemViewType(int position) {
        return mAdapterHelper.getItemViewType(mFavoriteList.get(position).message);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapterHelper.getViewTypeCount();
    }

    private void bindMyView(LocalBaseViewHolder viewHolder, Favorite favorite, int position) {
        MessageInfo messageInfo = favorite.message;
        viewHolder.tvRoom.setOnTouchListener(MyTextUtils.mTextOnTouchListener);

        // Visibility is set in every branch because a recycled row may still carry the previous
        // item's visibility. Type 300 builds its label with the meeting span, type 200 with the
        // tribe span, and any other type hides the label.
        if (messageInfo.type == 300) {
            viewHolder.tvRoom.setVisibility(View.VISIBLE);
            viewHolder.tvRoom.setText(MyTextUtils.getSpannableString("来自会议:",
                    MyTextUtils.addSingleMeetingSpan(messageInfo.title, messageInfo.to)));
        } else if (messageInfo.type == 200) {
            viewHolder.tvRoom.setVisibility(View.VISIBLE);
            viewHolder.tvRoom.setText(MyTextUtils.getSpannableString("来自圈子:",
                    MyTextUtils.addSingleTribeSpan(messageInfo.title, messageInfo.to)));
        } else {
            viewHolder.tvRoom.setVisibility(View.GONE);
        }
    }

    /**
     * Stops voice playback by delegating to the helper.
     */
    public void stopPlayVoice() {
        mAdapterHelper.stopPlayVoice();
    }
}
