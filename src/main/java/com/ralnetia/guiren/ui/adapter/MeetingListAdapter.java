/*
 * Shows a list of Tribe meetings, one row each with logo, name, time range and attendee line. Rows
 * use a ViewHolder kept in the view's tag, so lookups and the touch listener run once per inflated
 * view. Each call to getView rebinds every field from the Tribe at that position. The static
 * format helpers build colored text from resource colors through the given context.
 */
package com.ralnetia.guiren.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.support.view.TribeImageView;
import com.ralnetia.guiren.utils.DateUtils;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingListAdapter extends BaseAdapter {

    /**
     * Public and read directly by getView and getItem; outside changes need notifyDataSetChanged
     * to show.
     */
    public List<Tribe> mData = new ArrayList<Tribe>();

    private final LayoutInflater mInflater;
    private Context mContext;

    public MeetingListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void addAll(List<Tribe> data) {
        // Logging reads data.size(), so a null list throws here.
        Logger.d(this, "size = " + data.size());
        mData.addAll(data);
        this.notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Empties the data without a refresh; the view updates only on a later notify.
     */
    public void clearNotNotify() {
        mData.clear();
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Tribe getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the row's place, not the Tribe.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means nothing can be reused; a reused view already holds its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_meeting_list, null);
            holder = ViewHolder.getInstance(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Tribe data = mData.get(position);
        ViewHolder.bindView(holder, data, mContext);

        return convertView;
    }

    public static final class ViewHolder {

        TextView mTitleTextView;
        TextView mTimeTextView;
        TextView mCountTextView;
        TribeImageView mMeetingIcon;


        /**
         * Finds the four views once per inflated row and attaches the shared touch listener to the
         * attendee text.
         */
        public static ViewHolder getInstance(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.mTitleTextView = (TextView) convertView.findViewById(R.id.tv_meeting_name);
            holder.mMeetingIcon = (TribeImageView) convertView.findViewById(R.id.iv_meeting_header);
            holder.mTimeTextView = (TextView) convertView.findViewById(R.id.tv_meeting_time);
            holder.mCountTextView = (TextView) convertView.findViewById(R.id.tv_meeting_user);
            holder.mCountTextView.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
            return holder;
        }

        public static void bindView(ViewHolder holder, Tribe data, Context mContext) {
            // The image is set on every bind, with default_pic as its placeholder resource.
            ImageLoaderUtils.displayImage(data.logolarge, holder.mMeetingIcon, R.drawable.default_pic);
            holder.mTitleTextView.setText(data.name);
            holder.mTimeTextView.setText(formatTimeStr(data, mContext));
            holder.mCountTextView.setText(formatUserNameStr(data,mContext));
            // The icon is marked private only when type is exactly 2; other types, including 0,
            // clear the mark.
            holder.mMeetingIcon.setPrivacy(data.type ==  2);
        }

        private static CharSequence formatUserNameStr(Tribe mTribeInfo, Context context) {
            // For count 12 this gives "等12人参会", colored secondary across its full length.
            String s = "等"+mTribeInfo.count+"人参会";
            SpannableString spString = new SpannableString(s);
            spString.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.text_secondary_light)), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The user span built from realname and uid is combined with the attendee-count text.
            return MyTextUtils.getSpannableString(MyTextUtils.addSingleUserSpan(mTribeInfo.realname,mTribeInfo.uid),spString);
        }

        private static SpannableString formatTimeStr(Tribe mTribeInfo, Context context) {
            String time1 = DateUtils.getFormatTimeFromSecondsForMeeting(mTribeInfo.start);
            String time2 = DateUtils.getFormatTimeFromSecondsForMeeting(mTribeInfo.end);

            // The separator " 至\n" is three characters: a space, the character 至 and a line break.
            String s = time1 + " 至\n" + time2;
            SpannableString spString = new SpannableString(s);
            // Example with an 11-character time1: indexes 0–11 are secondary color, 11–13 (" 至")
            // primary, and 13 to the end (the line break and time2) secondary again.
            spString.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.text_secondary_light)), 0, time1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spString.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.text_primary_light)), time1.length(), time1.length()+2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spString.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.text_secondary_light)), time1.length()+2, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            return spString;
        }

        @Override
        public int hashCode() {
            return mTitleTextView.hashCode() + mMeetingIcon.hashCode() + mTimeTextView.hashCode() + mCountTextView.hashCode();
        }
    }
}
