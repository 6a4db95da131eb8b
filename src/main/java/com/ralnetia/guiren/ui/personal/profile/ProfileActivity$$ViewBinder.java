/*
 * Connects ProfileActivity's layout to its fields and to its click handler. bind looks up each
 * view by resource id in the supplied source and casts it to the field's type. It stores the view
 * on the target and, for clickable views, installs a debouncing listener that forwards to
 * target.onClick. unbind later sets the same fields back to null. bind must run after the layout
 * is in source, because every lookup here is required, and the fields must be at least
 * package-visible because they are assigned directly.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

/**
 * The type parameter is bounded by ProfileActivity, so the same binder also serves a subclass of
 * it.
 */
public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; after each assignment it matters only for the listener
    // that is set right after it.
    View view;
    // findRequiredView fails with a message built from this description if the id is absent, so a
    // layout that lacks any of these views stops binding here and never leaves a null field.
    view = finder.findRequiredView(source, R.id.iv_header, "field 'ivHeader' and method 'onClick'");
    // castView converts the found View to the field's declared type, here HeadImageView; if the
    // view in the layout has a different type, binding fails with the description in the message.
    target.ivHeader = finder.castView(view, R.id.iv_header, "field 'ivHeader'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, which keeps a
    // quick double tap from firing the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in bind forwards the clicked view to the same onClick, which tells the
        // views apart by getId.
        target.onClick(p0);
      }
    });
    // The follower, fan, dynamic, meeting and tribe counters take the same path; onClick opens a
    // list for the viewed uid according to which id was tapped.
    view = finder.findRequiredView(source, R.id.btn_follower, "field 'btnFollower' and method 'onClick'");
    target.btnFollower = finder.castView(view, R.id.btn_follower, "field 'btnFollower'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_fan, "field 'btnFan' and method 'onClick'");
    target.btnFan = finder.castView(view, R.id.btn_fan, "field 'btnFan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_dynamic, "field 'btnDynamic' and method 'onClick'");
    target.btnDynamic = finder.castView(view, R.id.btn_dynamic, "field 'btnDynamic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_meeting, "field 'btnMeeting' and method 'onClick'");
    target.btnMeeting = finder.castView(view, R.id.btn_meeting, "field 'btnMeeting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tribe, "field 'btnTribe' and method 'onClick'");
    target.btnTribe = finder.castView(view, R.id.btn_tribe, "field 'btnTribe'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The relationship line is clickable as well. ProfileActivity hides it on the own profile, but
    // the lookup still requires it to be in the layout.
    view = finder.findRequiredView(source, R.id.tv_relationship, "field 'tvRelationShip' and method 'onClick'");
    target.tvRelationShip = finder.castView(view, R.id.tv_relationship, "field 'tvRelationShip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Banners, containers and button rows get only a field and no listener, because
    // ProfileActivity shows, hides or fills them.
    view = finder.findRequiredView(source, R.id.banner_tag, "field 'bannerTag'");
    target.bannerTag = finder.castView(view, R.id.banner_tag, "field 'bannerTag'");
    // This container is cast to FlowLayout, the type that ProfileActivity passes to its tag
    // manager when it draws tags.
    view = finder.findRequiredView(source, R.id.layout_tags, "field 'layoutTagContainer'");
    target.layoutTagContainer = finder.castView(view, R.id.layout_tags, "field 'layoutTagContainer'");
    view = finder.findRequiredView(source, R.id.btn_more_tags, "field 'btnMoreTags' and method 'onClick'");
    target.btnMoreTags = finder.castView(view, R.id.btn_more_tags, "field 'btnMoreTags'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_tag, "field 'btnAddTag' and method 'onClick'");
    target.btnAddTag = finder.castView(view, R.id.btn_add_tag, "field 'btnAddTag'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each section's button row is bound as a field of its own, so ProfileActivity can hide the
    // whole row with one call.
    view = finder.findRequiredView(source, R.id.layout_tag_btns, "field 'layoutTagBtns'");
    target.layoutTagBtns = finder.castView(view, R.id.layout_tag_btns, "field 'layoutTagBtns'");
    view = finder.findRequiredView(source, R.id.banner_comment, "field 'bannerComment'");
    target.bannerComment = finder.castView(view, R.id.banner_comment, "field 'bannerComment'");
    view = finder.findRequiredView(source, R.id.layout_comment_container, "field 'layoutCommentContainer'");
    target.layoutCommentContainer = finder.castView(view, R.id.layout_comment_container, "field 'layoutCommentContainer'");
    view = finder.findRequiredView(source, R.id.btn_more_comment, "field 'btnMoreComment' and method 'onClick'");
    target.btnMoreComment = finder.castView(view, R.id.btn_more_comment, "field 'btnMoreComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_comment, "field 'btnAddComment' and method 'onClick'");
    target.btnAddComment = finder.castView(view, R.id.btn_add_comment, "field 'btnAddComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_comment_btns, "field 'layoutCommentBtns'");
    target.layoutCommentBtns = finder.castView(view, R.id.layout_comment_btns, "field 'layoutCommentBtns'");
    view = finder.findRequiredView(source, R.id.banner_work_history, "field 'bannerWorkHistory'");
    target.bannerWorkHistory = finder.castView(view, R.id.banner_work_history, "field 'bannerWorkHistory'");
    view = finder.findRequiredView(source, R.id.layout_work_history_container, "field 'layoutWorkHistoryContainer'");
    target.layoutWorkHistoryContainer = finder.castView(view, R.id.layout_work_history_container, "field 'layoutWorkHistoryContainer'");
    view = finder.findRequiredView(source, R.id.btn_more_work_history, "field 'btnMoreWorkHistory' and method 'onClick'");
    target.btnMoreWorkHistory = finder.castView(view, R.id.btn_more_work_history, "field 'btnMoreWorkHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.banner_edu_history, "field 'bannerEduHistory'");
    target.bannerEduHistory = finder.castView(view, R.id.banner_edu_history, "field 'bannerEduHistory'");
    view = finder.findRequiredView(source, R.id.layout_edu_history_container, "field 'layoutEduHistoryContainer'");
    target.layoutEduHistoryContainer = finder.castView(view, R.id.layout_edu_history_container, "field 'layoutEduHistoryContainer'");
    view = finder.findRequiredView(source, R.id.btn_more_edu_history, "field 'btnMoreEduHistory' and method 'onClick'");
    target.btnMoreEduHistory = finder.castView(view, R.id.btn_more_edu_history, "field 'btnMoreEduHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'onClick'");
    target.btnFollow = finder.castView(view, R.id.btn_follow, "field 'btnFollow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_bottom_btns, "field 'layoutBottomBtns'");
    target.layoutBottomBtns = finder.castView(view, R.id.layout_bottom_btns, "field 'layoutBottomBtns'");
    // The name, info, industry, phone and city texts are bound without listeners; their tap
    // behaviour comes from spans that ProfileActivity sets on their text.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_user_info, "field 'tvUserInfo'");
    target.tvUserInfo = finder.castView(view, R.id.tv_user_info, "field 'tvUserInfo'");
    view = finder.findRequiredView(source, R.id.tv_industry, "field 'tvIndustry'");
    target.tvIndustry = finder.castView(view, R.id.tv_industry, "field 'tvIndustry'");
    view = finder.findRequiredView(source, R.id.tv_phone_num, "field 'tvPhoneNum'");
    target.tvPhoneNum = finder.castView(view, R.id.tv_phone_num, "field 'tvPhoneNum'");
    view = finder.findRequiredView(source, R.id.tv_work_city, "field 'tvWorkCity'");
    target.tvWorkCity = finder.castView(view, R.id.tv_work_city, "field 'tvWorkCity'");
    view = finder.findRequiredView(source, R.id.tv_home_city, "field 'tvHomeCity'");
    target.tvHomeCity = finder.castView(view, R.id.tv_home_city, "field 'tvHomeCity'");
    view = finder.findRequiredView(source, R.id.btn_add_work_history, "field 'btnAddWorkHistory' and method 'onClick'");
    target.btnAddWorkHistory = finder.castView(view, R.id.btn_add_work_history, "field 'btnAddWorkHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_work_history_btns, "field 'layoutWorkHistoryBtns'");
    target.layoutWorkHistoryBtns = finder.castView(view, R.id.layout_work_history_btns, "field 'layoutWorkHistoryBtns'");
    view = finder.findRequiredView(source, R.id.btn_add_edu_history, "field 'btnAddEduHistory' and method 'onClick'");
    target.btnAddEduHistory = finder.castView(view, R.id.btn_add_edu_history, "field 'btnAddEduHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_edu_history_btns, "field 'layoutEduHistoryBtns'");
    target.layoutEduHistoryBtns = finder.castView(view, R.id.layout_edu_history_btns, "field 'layoutEduHistoryBtns'");
    // btn_send_msg gets a listener but no field, so unbind has nothing to clear for it; its clicks
    // still reach onClick.
    view = finder.findRequiredView(source, R.id.btn_send_msg, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * unbind nulls the 35 fields that bind assigned, so the activity stops referencing its views;
   * the listeners set in bind remain on the views.
   */
  @Override
  public void unbind(T target) {
    target.ivHeader = null;
    target.btnFollower = null;
    target.btnFan = null;
    target.btnDynamic = null;
    target.btnMeeting = null;
    target.btnTribe = null;
    target.tvRelationShip = null;
    target.bannerTag = null;
    target.layoutTagContainer = null;
    target.btnMoreTags = null;
    target.btnAddTag = null;
    target.layoutTagBtns = null;
    target.bannerComment = null;
    target.layoutCommentContainer = null;
    target.btnMoreComment = null;
    target.btnAddComment = null;
    target.layoutCommentBtns = null;
    target.bannerWorkHistory = null;
    target.layoutWorkHistoryContainer = null;
    target.btnMoreWorkHistory = null;
    target.bannerEduHistory = null;
    target.layoutEduHistoryContainer = null;
    target.btnMoreEduHistory = null;
    target.btnFollow = null;
    target.layoutBottomBtns = null;
    target.tvName = null;
    target.tvUserInfo = null;
    target.tvIndustry = null;
    target.tvPhoneNum = null;
    target.tvWorkCity = null;
    target.tvHomeCity = null;
    target.btnAddWorkHistory = null;
    target.layoutWorkHistoryBtns = null;
    target.btnAddEduHistory = null;
    target.layoutEduHistoryBtns = null;
  }
}
