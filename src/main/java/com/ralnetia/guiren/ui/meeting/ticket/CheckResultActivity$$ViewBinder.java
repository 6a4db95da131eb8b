/*
 * Connects CheckResultActivity's five display views and its confirm button to the inflated layout,
 * and clears them again on unbind. bind looks each view up by id, casts it into the matching
 * target field, and routes confirm-button taps to target.onClick; unbind nulls the same fields so
 * the activity stops holding them.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

public class CheckResultActivity$$ViewBinder<T extends CheckResultActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description is what ButterKnife reports if the id is missing from the layout,
        // so every view looked up here must exist or bind fails.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_ticket_num, "field 'tvTicketNum'");
        target.tvTicketNum = finder.castView(view, R.id.tv_ticket_num, "field 'tvTicketNum'");
        view = finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader'");
        target.ivHeader = finder.castView(view, R.id.iv_header, "field 'ivHeader'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvUserName'");
        target.tvUserName = finder.castView(view, R.id.tv_name, "field 'tvUserName'");
        view = finder.findRequiredView(source, R.id.tv_user_info, "field 'tvUserInfo'");
        target.tvUserInfo = finder.castView(view, R.id.tv_user_info, "field 'tvUserInfo'");
        view = finder.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        // The debouncing listener ignores a second tap in quick succession, so a rapid double tap
        // does not call onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override 
    public void unbind(T target) {
        target.tvTitle = null;
        target.tvTicketNum = null;
        target.ivHeader = null;
        target.tvUserName = null;
        target.tvUserInfo = null;
    }
}
