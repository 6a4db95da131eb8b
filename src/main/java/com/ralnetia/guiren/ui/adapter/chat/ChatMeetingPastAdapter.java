/*
 * Shows a list of past meeting chat messages, leaving item inflation, view types, binding and
 * voice playback to a ChatReadableAdapterHelper. On first inflation, getView adds a bottom bar
 * with like ("zan"), favorite and comment counts to each row. It then re-tags the row with a
 * LocalBaseViewHolder that wraps the helper's own holder. Every bind fills the bar and points its
 * clicks at bottomActionClickListener, which hands them to the ChatMsgTribeHelper. addAll inserts
 * messages at the front and addAllAppend at the end; both, like clear, refresh the list.
 */
package com.ralnetia.guiren.ui.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.media.SpeexPlayerWrapper;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.ui.chat.ChatMeetingPastActivity;
import com.ralnetia.guiren.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMeetingPastAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    protected List<MessageInfo> mData = new ArrayList<MessageInfo>();

    private ChatReadableAdapterHelper mAdapterHelper;
    protected SpeexPlayerWrapper speexPlayerWrapper;
    private ChatMsgTribeHelper tribeHelper;

    public ChatMeetingPastAdapter(ChatMeetingPastActivity context, ChatMsgTribeHelper tribeHelper) {
        this.tribeHelper = tribeHelper;
        mInflater = LayoutInflater.from(context);
        // The helper's callback forwards to this adapter's notifyDataSetChanged, so changes the
        // helper makes are redrawn through this adapter's rows.
        mAdapterHelper = new ChatReadableAdapterHelper(context, mInflater, new ChatReadableAdapterHelper.DataCallback() {
            @Override
            public void notifyDataSetChanged() {
                ChatMeetingPastAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setOnPlayModeChangedListener(ChatReadableAdapterHelper.OnPlayModeChangedListener listener){
        mAdapterHelper.setOnPlayModeChangedListener(listener);
    }

    public ChatReadableAdapterHelper getAdapterHelper() {
        return mAdapterHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Only new rows get the bottom bar. A recycled row already has it and its
        // LocalBaseViewHolder tag, and the framework hands back only views of the same
        // helper-defined type.
        if (convertView == null) {
            convertView = mAdapterHelper.inflateItemView(type);
            addBottomViews((ViewGroup) convertView);
        }
        // This cast holds only because addBottomViews replaced the helper's tag with the wrapping
        // holder.
        LocalBaseViewHolder viewHolder = (LocalBaseViewHolder) convertView.getTag();
        MessageInfo messageInfo = getItem(position);
        // The bottom bar is bound first, then the helper binds the message body through the holder
        // it created.
        bindMyView(position, viewHolder, messageInfo);
        mAdapterHelper.bindView(messageInfo, viewHolder.baseViewHolder);
        return convertView;
    }

    private void addBottomViews(ViewGroup parent) {
        View bottomView = mInflater.inflate(R.layout.layout_meeting_past_chat_bottom, parent, false);
        parent.addView(bottomView);
        // getInstance runs as the argument, so it reads the helper's BaseViewHolder from the tag
        // before setTag overwrites it.
        parent.setTag(LocalBaseViewHolder.getInstance(parent));
    }

    private void bindMyView(int position, final LocalBaseViewHolder baseViewHolder, final MessageInfo messageInfo) {
        baseViewHolder.tvCommentCount.setText(String.valueOf(messageInfo.totalcomment));
        baseViewHolder.tvZanCount.setText(String.valueOf(messageInfo.totalzan));
        baseViewHolder.tvFavoriteCount.setText(String.valueOf(messageInfo.totalfavorite));
        // The message is stored on each clickable view so the one shared listener knows which
        // message was tapped. It is reset on every bind because rows are recycled.
        baseViewHolder.viewZan.setTag(messageInfo);
        baseViewHolder.viewZan.setOnClickListener(bottomActionClickListener);
        baseViewHolder.viewFavorite.setTag(messageInfo);
        baseViewHolder.viewFavorite.setOnClickListener(bottomActionClickListener);
        // Only the value 1 shows the active heart, and any other value shows the normal one. For
        // example, isAgree 0 or 2 both give icon_hear_normal.
        if (messageInfo.isAgree == 1) {//已赞
            baseViewHolder.tvZanCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hear_on, 0, 0, 0);
        } else {
            baseViewHolder.tvZanCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hear_normal, 0, 0, 0);
        }
        if (messageInfo.isfavorite == 1) {//已收藏
            baseViewHolder.tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_star_on, 0, 0, 0);
        } else {
            baseViewHolder.tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_star_normal, 0, 0, 0);
        }
    }

    public void addAll(List<MessageInfo> messageInfos) {
        // Inserting at index 0 keeps the given order ahead of existing items. [C,D] plus
        // addAll([A,B]) gives [A,B,C,D].
        mData.addAll(0,messageInfos);
        notifyDataSetChanged();
    }

    public void addAllAppend(List<MessageInfo> messageInfos) {
        mData.addAll(messageInfos);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so edits made through it are not followed by a refresh unless
     * the caller triggers one.
     */
    public List<MessageInfo> getMessageInfos() {
        return mData;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return mAdapterHelper.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the message itself via the helper. The position must be between
        // 0 and getCount() minus one, or the list lookup throws.
        MessageInfo messageInfo = mData.get(position);
        return mAdapterHelper.getItemViewType(messageInfo);
    }

    public void stopPlayVoice() {
        mAdapterHelper.stopPlayVoice();
    }

    static class LocalBaseViewHolder {
        public ChatReadableAdapterHelper.BaseViewHolder baseViewHolder;
        public View viewZan;
        public View viewFavorite;
        public View viewComment;
        public TextView tvZanCount;
        public TextView tvFavoriteCount;
        public TextView tvCommentCount;

        /**
         * Must be called on a row whose tag already holds the helper's BaseViewHolder. The result
         * is returned as Object because it is only used as a view tag.
         */
        public static Object getInstance(View view) {
            LocalBaseViewHolder localBaseViewHolder = new LocalBaseViewHolder();
            localBaseViewHolder.baseViewHolder = (ChatReadableAdapterHelper.BaseViewHolder) view.getTag();
            localBaseViewHolder.viewZan = ViewUtils.findViewById(view, R.id.layout_zan);
            localBaseViewHolder.viewFavorite = ViewUtils.findViewById(view, R.id.layout_favorite);
            localBaseViewHolder.viewComment = ViewUtils.findViewById(view, R.id.layout_comment);
            localBaseViewHolder.tvZanCount = (TextView) ViewUtils.findViewById(view, R.id.tv_zan_count);
            localBaseViewHolder.tvFavoriteCount = (TextView) ViewUtils.findViewById(view, R.id.tv_favorite_count);
            localBaseViewHolder.tvCommentCount = (TextView) ViewUtils.findViewById(view, R.id.tv_comment_count);
            return localBaseViewHolder;
        }
    }



    /**
     * Dispatches by the id of the clicked view, and the message comes from that view's tag as set
     * in bindMyView. A like passes 0 as the second argument.
     */
    private View.OnClickListener bottomActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageInfo messageInfo = (MessageInfo) v.getTag();
            switch (v.getId()) {
                case R.id.layout_zan://点赞
                    tribeHelper.zanMessage(messageInfo, 0);
                    break;
                case R.id.layout_share://扩散
                    tribeHelper.spreadToDy(messageInfo);
                    break;
                case R.id.layout_favorite://收藏
                    tribeHelper.favoriteMessage(messageInfo);
                    break;
                default:
                    break;
            }
        }
    };

}
