/*
 * Supplies rows for the recommended meeting list. Data is requested page by page from
 * DamiInfo.getMeetingHomeData, and each Tribe item is drawn by a ViewHolder. getView inflates a
 * row only when no recycled one is given, keeps its ViewHolder in the row's tag, and rebinds that
 * holder for every position. bindView sets the image, title, lock icon, start time, location,
 * follower count, organizer and a coloured status label.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.TimeUtils;
import com.squareup.picasso.Picasso;

public class RecListAdapter extends BaseHomeAdapter {
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so positions are not told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder as a tag, so inflating and binding happen
        // once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_meeting_home_rec, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.bindView(getItem(position),context);
        return convertView;
    }

    @Override
    void requestData(int page, SimpleResponseListener listener) {
        // The requested page and listener are passed straight on with a fixed first argument of 0.
        DamiInfo.getMeetingHomeData(0, page, listener);
    }


    static class ViewHolder {
        @Bind(R.id.iv_header)
        ImageView ivHeader;
        @Bind(R.id.iv_lock)
        ImageView ivLock;
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_time)
        TextView tvTime;
        @Bind(R.id.tv_look_count)
        TextView tvLookCount;
        @Bind(R.id.tv_location)
        TextView tvLocation;
        @Bind(R.id.iv_creator_header)
        ImageView ivCreatorHeader;
        @Bind(R.id.tv_organizer)
        TextView tvOrganizer;
        @Bind(R.id.tv_meeting_state)
        TextView tvMeetingState;

        /**
         * The fields must be bound before setShadow runs, or the shadow calls would hit null
         * views.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            setShadow(tvTitle);
            setShadow(tvTime);
            setShadow(tvLookCount);
            setShadow(tvLocation);
            setShadow(tvOrganizer);
        }


        public void setShadow(TextView textView) {
            // Black shadow with a radius of 4 px, offset 2 px right and 2 px down.
            textView.setShadowLayer(4, 2, 2, Color.BLACK);
        }

        void bindView(Tribe bean, Context context) {
            ImageLoaderUtils.displayImage(bean.logolarge, ivHeader, R.drawable.default_pic, true);
            tvTitle.setText(bean.name);
            // The lock icon shows only for private meetings and is removed from layout otherwise.
            ivLock.setVisibility(bean.isPrivacy() ? View.VISIBLE : View.GONE);
            tvTime.setText(TimeUtils.formatMeetingStartTime(bean.start));
            String location;
            // An isonline value of 1 shows the online label; any other value shows the city and
            // province.
            if (bean.isonline == 1) {
                location = context.getString(R.string.meeting_online);
            } else {
                location = bean.getCityProvince();
            }
            tvLocation.setText(location);
            tvLookCount.setText(String.valueOf(bean.focusNum));


            String creatorHeader = bean.getOrganizerHeader();
            // A pending Picasso load is cancelled first so that, on a recycled row, an earlier
            // item's image cannot arrive later and replace the default picture.
            if (TextUtils.isEmpty(creatorHeader)) {
                Picasso.with(context).cancelRequest(ivCreatorHeader);
                ivCreatorHeader.setImageResource(R.drawable.default_pic);
            } else {
                Picasso.with(context).load(creatorHeader).fit().centerCrop().placeholder(R.drawable.default_pic).into(ivCreatorHeader);
            }

            tvOrganizer.setText(bean.getOrganizer());
            int stateColorId;
            int stateStrId;
            // Status 0 is future and 1 has begun; 2 and any other value, for example 5, fall
            // through to the ended text and colour.
            switch (bean.status) {
                case 0:
                    stateStrId = R.string.meeting_status_future;
                    stateColorId = R.color.meeting_future;
                    break;
                case 1:
                    stateStrId = R.string.meeting_status_begin;
                    stateColorId = R.color.meeting_begin;
                    break;
                case 2:
                default:
                    stateStrId = R.string.meeting_status_end;
                    stateColorId = R.color.meeting_end;
                    break;
            }
            tvMeetingState.setBackgroundColor(context.getResources().getColor(stateColorId));
            tvMeetingState.setText(context.getString(stateStrId));
        }
    }

}
