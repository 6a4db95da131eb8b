/*
 * Wires the authentication fragment's views and click handlers onto its fields by resource id, on
 * top of the bindings its base class already makes. bind first lets the parent binder fill the
 * base fields. It then looks up each required view and casts it to the field's type. Clickable
 * views get a debouncing listener that forwards to the fragment's single onClick, which dispatches
 * on the view id. unbind undoes only the field assignments, again after the parent has done its
 * own.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.personal.auth.widget.UploadPicLayout;

public class AuthNormalFragment$$ViewBinder<T extends AuthNormalFragment> extends AuthBaseFragment$$ViewBinder<T> {

        @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first so the base-class fields are set before anything here can
        // touch them.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with the quoted description when the layout lacks the id, so a
        // renamed or removed view shows up at bind time rather than later as a null field.
        view = finder.findRequiredView(source, R.id.tv_auth_profile, "field 'tvAuthProfile'");
        target.tvAuthProfile = finder.castView(view, R.id.tv_auth_profile, "field 'tvAuthProfile'");
        view = finder.findRequiredView(source, R.id.btn_auth_profile, "field 'btnAuthProfile' and method 'onClick'");
        target.btnAuthProfile = finder.castView(view, R.id.btn_auth_profile, "field 'btnAuthProfile'");
        // Each clickable view gets its own listener, but every one forwards to the same onClick.
        // DebouncingOnClickListener suppresses rapid repeat taps, so one tap does not start two
        // activities.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_auth_work, "field 'tvAuthWork'");
        target.tvAuthWork = finder.castView(view, R.id.tv_auth_work, "field 'tvAuthWork'");
        view = finder.findRequiredView(source, R.id.btn_auth_work, "field 'btnAuthWork' and method 'onClick'");
        target.btnAuthWork = finder.castView(view, R.id.btn_auth_work, "field 'btnAuthWork'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_auth_edu, "field 'tvAuthEdu'");
        target.tvAuthEdu = finder.castView(view, R.id.tv_auth_edu, "field 'tvAuthEdu'");
        view = finder.findRequiredView(source, R.id.btn_auth_edu, "field 'btnAuthEdu' and method 'onClick'");
        target.btnAuthEdu = finder.castView(view, R.id.btn_auth_edu, "field 'btnAuthEdu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_pic, "field 'ivPic' and method 'onClick'");
        target.ivPic = finder.castView(view, R.id.iv_pic, "field 'ivPic'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.layout_upload_pic, "field 'layoutUploadPic'");
        target.layoutUploadPic = finder.castView(view, R.id.layout_upload_pic, "field 'layoutUploadPic'");
        view = finder.findRequiredView(source, R.id.tv_auth_info, "field 'tvAuthInfo'");
        target.tvAuthInfo = finder.castView(view, R.id.tv_auth_info, "field 'tvAuthInfo'");
        view = finder.findRequiredView(source, R.id.layout_auth_info, "field 'layoutAuthInfo'");
        target.layoutAuthInfo = finder.castView(view, R.id.layout_auth_info, "field 'layoutAuthInfo'");
        // The upload and delete icons are looked up only to attach listeners. They have no field,
        // so unbind below has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.iv_pic_upload, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_delete, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

        @Override
    public void unbind(T target) {
        super.unbind(target);

        // Only the fields are cleared here; the listeners set in bind are left on the views.
        target.tvAuthProfile = null;
        target.btnAuthProfile = null;
        target.tvAuthWork = null;
        target.btnAuthWork = null;
        target.tvAuthEdu = null;
        target.btnAuthEdu = null;
        target.ivPic = null;
        target.layoutUploadPic = null;
        target.tvAuthInfo = null;
        target.layoutAuthInfo = null;
    }
}
