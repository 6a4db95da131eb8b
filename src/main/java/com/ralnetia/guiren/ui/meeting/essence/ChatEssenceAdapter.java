/*
 * Feeds a ListView with chat essence messages, each drawn as a news-style card with an image, a
 * title, content and a time label. Messages live in one list: addAll can extend it at either end
 * and append extends it at the tail, and every change calls notifyDataSetChanged so the list
 * redraws. getView reuses rows through a ViewHolder and hangs the current message on the card, so
 * one shared click listener can open that message's url and title in MeetingEssenceWebActivity. A
 * row's time label depends on the row above it, so it is worked out again on every bind.
 */
package com.ralnetia.guiren.ui.meeting.essence;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatEssenceAdapter extends BaseAdapter {

    private List<MessageInfo> dataList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;

    public ChatEssenceAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * With isReverse the batch goes in front in its own order, so [C, D] plus [A, B] gives [A, B,
     * C, D]. The former first row then has a row above it, so its time label may hide on the next
     * draw.
     */
    public void addAll(List<MessageInfo> messageInfos, boolean isReverse) {
        if (isReverse) {
            dataList.addAll(0, messageInfos);
        } else {
            dataList.addAll(messageInfos);
        }
        notifyDataSetChanged();
    }

    public void append(MessageInfo info) {
        dataList.add(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The click listener is set only when a row is first inflated. Binding a recycled row just
        // swaps the message held in the card's tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.chat_item_news, parent, false);
            viewHolder = new ViewHolder(convertView);
            viewHolder.layoutContent.setOnClickListener(layoutOnClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MessageInfo item = getItem(position);
        displayTime(viewHolder.tvChatTalkTime, position);
        // The card's tag carries the message for layoutOnClickListener, while the row's own tag
        // keeps the ViewHolder.
        viewHolder.layoutContent.setTag(item);
        viewHolder.tvNewsReason.setText(item.voiceUrl);
        viewHolder.tvNewsTitle.setText(item.title);
        viewHolder.tvNewsContent.setText(item.content);
        ImageLoaderUtils.displayImage(item.imgUrlS, viewHolder.ivNewsHeader, R.drawable.default_pic, true);
        return convertView;
    }

    /**
     * Shows the time only when the gap to the item just above reaches 5 minutes (MessageInfo.time
     * is in seconds). The first row compares against 0.
     */
    private void displayTime(TextView tvChatTalkTime, int position) {
        long lastTime = 0;
        final MessageInfo item = getItem(position);
        if (position != 0) {
            MessageInfo lastItem = getItem(position - 1);
            lastTime = lastItem.time;
        }
        // Hide the time label when the gap to the previous item is small
        if (item.time - lastTime < 300L) {
            tvChatTalkTime.setVisibility(View.GONE);
        } else {
            String timeStr = TimeUtils.formatSecToReadable(item.time);
            if (!TextUtils.isEmpty(timeStr)) {
                tvChatTalkTime.setVisibility(View.VISIBLE);
                tvChatTalkTime.setText(timeStr);
            } else {
                tvChatTalkTime.setVisibility(View.GONE);
            }
        }
    }


    static class ViewHolder {
        @Bind(R.id.tv_chat_talk_time)
        TextView tvChatTalkTime;
        @Bind(R.id.iv_news_header)
        ImageView ivNewsHeader;
        @Bind(R.id.tv_news_title)
        TextView tvNewsTitle;
        @Bind(R.id.tv_news_content)
        TextView tvNewsContent;
        @Bind(R.id.tv_news_reason)
        TextView tvNewsReason;
        @Bind(R.id.tv_news_more)
        TextView tvNewsMore;
        @Bind(R.id.layout_content)
        LinearLayout layoutContent;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Reads the MessageInfo that getView stored in the clicked card's tag, so the view passed in
     * must be a bound layoutContent.
     */
    private View.OnClickListener layoutOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MessageInfo messageInfo = (MessageInfo) v.getTag();
            context.startActivity(MeetingEssenceWebActivity.getIntent(context,
                    messageInfo.url, messageInfo.title));
        }
    };
}
