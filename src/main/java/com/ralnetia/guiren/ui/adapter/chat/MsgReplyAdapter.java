/*
 * Lists chat reply messages for a pull-to-refresh screen, with items kept in the inherited
 * dataList. Like FavoriteAdapter, it delegates typing, inflation and binding to
 * ChatReadableAdapterHelper. It reuses FavoriteAdapter's bottom layout and LocalBaseViewHolder,
 * and shows a yellow reminder-count line there.
 */
package com.ralnetia.guiren.ui.adapter.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.adapter.chat.FavoriteAdapter.LocalBaseViewHolder;
import com.ralnetia.guiren.ui.chat.ChatMsgReplyActivity.ChatReplyMessage;

public class MsgReplyAdapter extends BasePullRefreshAdapter<ChatReplyMessage> {
    private LayoutInflater mInflater;
    private Activity mActivity;

    private ChatReadableAdapterHelper mAdapterHelper;

    public MsgReplyAdapter(Activity context) {
        mInflater = LayoutInflater.from(context);
        mActivity = context;
        // The Activity passed in must be a BaseActivity, or the cast throws.
        mAdapterHelper = new ChatReadableAdapterHelper((BaseActivity) context, mInflater,
                new ChatReadableAdapterHelper.DataCallback() {
                    @Override
                    public void notifyDataSetChanged() {
                        MsgReplyAdapter.this.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatReplyMessage messageInfo = getItem(position);
        int type = getItemViewType(position);

        // Unlike FavoriteAdapter, no background is set here. The label colour is applied once,
        // when the view is first created.
        if (convertView == null) {
            convertView = mAdapterHelper.inflateItemView(type);
            addBottomViews((ViewGroup) convertView);
        }

        LocalBaseViewHolder viewHolder = (LocalBaseViewHolder) convertView.getTag();
        mAdapterHelper.bindView(messageInfo, viewHolder.baseViewHolder);
        // The text is rewritten on every bind from remindCount, so a recycled row never shows a
        // stale count.
        viewHolder.tvRoom.setText(mActivity.getString(R.string.chat_msg_reply_notify_detail,
                messageInfo.remindCount));
        return convertView;
    }

    /**
     * inflateItemView must already have tagged parent with a BaseViewHolder, because getInstance
     * reads that tag. setTag then replaces it with the wrapper.
     */
    private void addBottomViews(ViewGroup parent) {
        View bottomView = mInflater.inflate(R.layout.item_favorite_chat_bottom, parent, false);
        parent.addView(bottomView);
        LocalBaseViewHolder baseViewHolder = (LocalBaseViewHolder) LocalBaseViewHolder.getInstance(parent);
        baseViewHolder.tvRoom.setTextColor(mActivity.getResources().getColor(R.color.yellow));
        parent.setTag(baseViewHolder);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the inherited dataList directly and passes the ChatReplyMessage to the helper as
        // the message argument.
        return mAdapterHelper.getItemViewType(dataList.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return mAdapterHelper.getViewTypeCount();
    }

    public void stopPlayVoice() {
        mAdapterHelper.stopPlayVoice();
    }
}
