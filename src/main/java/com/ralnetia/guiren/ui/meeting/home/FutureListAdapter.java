/*
 * Draws one meeting per row for the not-started tab and asks the server for that tab's pages.
 * getView builds a ViewHolder once per inflated row and keeps it in the row's tag. bindView then
 * fills the cover, title, lock icon, start time, place, the focusNum count and a coloured status
 * label from a Tribe. It relies on inflater and context, which BaseHomeAdapter sets in onAttach.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.app.Activity;
import android.content.Context;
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
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.TimeUtils;

public class FutureListAdapter extends BaseHomeAdapter{


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_meeting_home_simple , parent , false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The tag always holds a ViewHolder at this point, since a newly inflated row gets one
        // just above.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bindView(getItem(position) , context);
        return convertView;
    }

    @Override
    void requestData(int page, SimpleResponseListener listener) {
        // STATE_FUTURE comes second in HomeState, so this passes 1.
        DamiInfo.getMeetingHomeData(HomeState.STATE_FUTURE.ordinal(), page, listener);
    }

    static class ViewHolder{


        /** 头像 */
        @Bind(R.id.iv_header) ImageView ivHeader;
        /** 是否为锁定 */
        @Bind(R.id.iv_lock) ImageView ivLock;
        /** 标题 */
        @Bind(R.id.tv_title) TextView tvTitle;
        /** 时间 */
        @Bind(R.id.tv_time) TextView tvTime;
        /** 看过人数 */
        @Bind(R.id.tv_look_count) TextView tvLookCount;
        /** 位置 */
        @Bind(R.id.tv_location) TextView tvLocation;
        /** 会议状态 */
        @Bind(R.id.tv_meeting_state) TextView tvMeetingState;

        ViewHolder(View view){
            ButterKnife.bind(this, view);
            // Header container: 38% of the screen width, 16:9 aspect ratio
            ViewGroup.LayoutParams params = ((View) ivHeader.getParent()).getLayoutParams();
            params.width = (int) (MyUtils.getScreenWidth((Activity) view.getContext()) * 0.38F);
            params.height = (int) (params.width * 9 / 16.0F);
        }

        void bindView(Tribe bean , Context context){
            ImageLoaderUtils.displayImage(bean.logosmall, ivHeader, R.drawable.default_pic, true);
            tvTitle.setText(bean.name);
            ivLock.setVisibility(bean.isPrivacy() ? View.VISIBLE : View.GONE);
            tvTime.setText(TimeUtils.formatMeetingStartTime(bean.start));
            // An isonline value of 1 shows the online label; any other value shows city and
            // province.
            String location = bean.isonline == 1 ? context.getString(R.string.meeting_online) : bean.getCityProvince();
            tvLocation.setText(location);
            tvLookCount.setText(String.valueOf(bean.focusNum));
            int state;
            int color;
            // 0 maps to the not-started text and colour, and 1 to the started pair. Every other
            // value, such as 2 or -1, maps to the ended pair.
            switch (bean.status){
                case 0:
                    state = R.string.meeting_status_future;
                    color = R.color.meeting_future;
                    break;
                case 1:
                    state = R.string.meeting_status_begin;
                    color = R.color.meeting_begin;
                    break;
                default:
                    state = R.string.meeting_status_end;
                    color = R.color.meeting_end;
                    break;
            }
            tvMeetingState.setTextColor(context.getResources().getColor(color));
            tvMeetingState.setText(context.getString(state));
        }
    }
}
