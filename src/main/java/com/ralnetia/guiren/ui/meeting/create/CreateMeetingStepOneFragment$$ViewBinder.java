/*
 * Binds the step-one meeting form's views from a layout source into the fragment's fields and
 * routes their clicks to its onClick method. bind must run before any bound field is read. Each
 * lookup uses findRequiredView, which fails with the given description if the id is absent from
 * the layout. unbind only nulls the fields again; the click listeners stay attached to the views.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.CoverImageView;
import com.ralnetia.guiren.view.FlowLayout;

/**
 * The type parameter lets the binder fill any subclass of the fragment, since it only touches
 * fields and onClick inherited from CreateMeetingStepOneFragment.
 */
public class CreateMeetingStepOneFragment$$ViewBinder<T extends CreateMeetingStepOneFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each view is cast or given a listener before the
        // next lookup replaces it.
        View view;
        // The quoted text names the member being bound and appears only in the error raised when
        // the view is not found.
        view = finder.findRequiredView(source, R.id.iv_meeting_header, "field 'ivHeader'");
        target.ivHeader = finder.castView(view, R.id.iv_meeting_header, "field 'ivHeader'");
        view = finder.findRequiredView(source, R.id.et_meeting_name, "field 'etMeetingName'");
        target.etMeetingName = finder.castView(view, R.id.et_meeting_name, "field 'etMeetingName'");
        view = finder.findRequiredView(source, R.id.tv_meeting_industry, "field 'tvIndustry'");
        target.tvIndustry = finder.castView(view, R.id.tv_meeting_industry, "field 'tvIndustry'");
        // A description naming both a field and a method means this view is stored in a field and
        // also gets a click listener.
        view = finder.findRequiredView(source, R.id.tv_meeting_time_start, "field 'tvStartTime' and method 'onClick'");
        target.tvStartTime = finder.castView(view, R.id.tv_meeting_time_start, "field 'tvStartTime'");
        // DebouncingOnClickListener passes clicks on through doClick and drops rapid repeat taps,
        // so a double tap does not open a dialog or picker twice.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.tv_meeting_time_end, "field 'tvEndTime' and method 'onClick'");
        target.tvEndTime = finder.castView(view, R.id.tv_meeting_time_end, "field 'tvEndTime'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        // The tag container is bound without a listener; tags are added to it by the fragment's
        // TagWindowManager.
        view = finder.findRequiredView(source, R.id.layout_tags, "field 'layoutTags'");
        target.layoutTags = finder.castView(view, R.id.layout_tags, "field 'layoutTags'");
        view = finder.findRequiredView(source, R.id.btn_add_tag, "field 'btnAddTag' and method 'onClick'");
        target.btnAddTag = finder.castView(view, R.id.btn_add_tag, "field 'btnAddTag'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.tv_meeting_online_type, "field 'tvMeetingOnlineType'");
        target.tvMeetingOnlineType = finder.castView(view, R.id.tv_meeting_online_type, "field 'tvMeetingOnlineType'");
        // The whole online-type row is the click target, while tvMeetingOnlineType only shows the
        // chosen label.
        view = finder.findRequiredView(source, R.id.layout_meeting_online_type, "field 'layoutMeetingType' and method 'onClick'");
        target.layoutMeetingType = finder.castView(view, R.id.layout_meeting_online_type, "field 'layoutMeetingType'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.tv_meeting_city, "field 'tvMeetingCity'");
        target.tvMeetingCity = finder.castView(view, R.id.tv_meeting_city, "field 'tvMeetingCity'");
        // As with the online-type row, the city row takes the click and tvMeetingCity shows the
        // result.
        view = finder.findRequiredView(source, R.id.layout_meeting_city, "field 'layoutMeetingCity' and method 'onClick'");
        target.layoutMeetingCity = finder.castView(view, R.id.layout_meeting_city, "field 'layoutMeetingCity'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.layout_meeting_address, "field 'layoutMeetingAddress'");
        target.layoutMeetingAddress = finder.castView(view, R.id.layout_meeting_address, "field 'layoutMeetingAddress'");
        view = finder.findRequiredView(source, R.id.et_meeting_address, "field 'etMeetingAddress'");
        target.etMeetingAddress = finder.castView(view, R.id.et_meeting_address, "field 'etMeetingAddress'");
        view = finder.findRequiredView(source, R.id.tv_privacy_setting, "field 'tvPrivacySetting'");
        target.tvPrivacySetting = finder.castView(view, R.id.tv_privacy_setting, "field 'tvPrivacySetting'");
        view = finder.findRequiredView(source, R.id.tv_allow_charge, "field 'tvAllowCharge'");
        target.tvAllowCharge = finder.castView(view, R.id.tv_allow_charge, "field 'tvAllowCharge'");
        view = finder.findRequiredView(source, R.id.et_money, "field 'etAmount'");
        target.etAmount = finder.castView(view, R.id.et_money, "field 'etAmount'");
        view = finder.findRequiredView(source, R.id.et_people_num, "field 'etPeopleNum'");
        target.etPeopleNum = finder.castView(view, R.id.et_people_num, "field 'etPeopleNum'");
        view = finder.findRequiredView(source, R.id.layout_charge, "field 'layoutCharge'");
        target.layoutCharge = finder.castView(view, R.id.layout_charge, "field 'layoutCharge'");
        view = finder.findRequiredView(source, R.id.tv_meeting_organizer, "field 'tvOrganizer'");
        target.tvOrganizer = finder.castView(view, R.id.tv_meeting_organizer, "field 'tvOrganizer'");
        // This row opens the charge dialog; the fragment disables it in edit mode, which stops the
        // listener from firing.
        view = finder.findRequiredView(source, R.id.layout_allow_charge, "field 'layoutAllowCharge' and method 'onClick'");
        target.layoutAllowCharge = finder.castView(view, R.id.layout_allow_charge, "field 'layoutAllowCharge'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        // The views from here on only receive clicks and have no field, so there is nothing to
        // assign and nothing for unbind to clear.
        view = finder.findRequiredView(source, R.id.layout_meeting_header, "method 'onClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.layout_meeting_industry, "method 'onClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        // The address picker button has no field; its result arrives later through the fragment's
        // onActivityResult.
        view = finder.findRequiredView(source, R.id.btn_chose_address, "method 'onClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.layout_privacy_setting, "method 'onClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.layout_meeting_organizer, "method 'onClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
    }

    /**
     * Clears every field assigned in bind so the fragment holds no views after its layout is gone;
     * reading a field after this call gives null.
     */
    @Override
    public void unbind(T target) {
        target.ivHeader = null;
        target.etMeetingName = null;
        target.tvIndustry = null;
        target.tvStartTime = null;
        target.tvEndTime = null;
        target.layoutTags = null;
        target.btnAddTag = null;
        target.tvMeetingOnlineType = null;
        target.layoutMeetingType = null;
        target.tvMeetingCity = null;
        target.layoutMeetingCity = null;
        target.layoutMeetingAddress = null;
        target.etMeetingAddress = null;
        target.tvPrivacySetting = null;
        target.tvAllowCharge = null;
        target.etAmount = null;
        target.etPeopleNum = null;
        target.layoutCharge = null;
        target.tvOrganizer = null;
        target.layoutAllowCharge = null;
    }
}
