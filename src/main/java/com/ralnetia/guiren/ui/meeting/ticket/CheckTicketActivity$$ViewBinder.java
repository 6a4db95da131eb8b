/*
 * Connects CheckTicketActivity's ticket-number input and its three action texts to the inflated
 * layout, and clears them on unbind. Each action view is both stored in its field and given a
 * debouncing click listener that calls the same target.onClick, which tells the three apart by
 * view id.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

public class CheckTicketActivity$$ViewBinder<T extends CheckTicketActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_ticket_num, "field 'etTicketNum'");
        target.etTicketNum = finder.castView(view, R.id.et_ticket_num, "field 'etTicketNum'");
        // One lookup serves both the field and the click handler, so the view is fetched once and
        // the description names both uses.
        view = finder.findRequiredView(source, R.id.tv_check_ticket, "field 'tvCheckTicket' and method 'onClick'");
        target.tvCheckTicket = finder.castView(view, R.id.tv_check_ticket, "field 'tvCheckTicket'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_scan_check, "field 'tvScanCheck' and method 'onClick'");
        target.tvScanCheck = finder.castView(view, R.id.tv_scan_check, "field 'tvScanCheck'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_checked_users, "field 'tvCheckedUsers' and method 'onClick'");
        target.tvCheckedUsers = finder.castView(view, R.id.tv_checked_users, "field 'tvCheckedUsers'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override 
    public void unbind(T target) {
        // Only the fields are cleared here; the click listeners set in bind stay on the views.
        target.etTicketNum = null;
        target.tvCheckTicket = null;
        target.tvScanCheck = null;
        target.tvCheckedUsers = null;
    }
}
