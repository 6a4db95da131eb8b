/*
 * Connects the upload instruction screen's demo image and text to the activity's fields, and its
 * gallery, camera and cancel buttons to its onClick, which switches on the view id. Unlike the
 * fragment's binder, there is no parent binder to call first.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.personal.auth.widget.AuthUploadDetailPic;

public class AuthUploadDetailActivity$$ViewBinder<T extends AuthUploadDetailActivity> implements ButterKnife.ViewBinder<T> {

        @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // A missing id fails here with the quoted description instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.iv_pic_demo, "field 'ivPicDemo'");
        target.ivPicDemo = finder.castView(view, R.id.iv_pic_demo, "field 'ivPicDemo'");
        view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'");
        target.tvInfo = finder.castView(view, R.id.tv_info, "field 'tvInfo'");
        // The three buttons get listeners only and no field, so unbind clears just the two view
        // fields.
        view = finder.findRequiredView(source, R.id.btn_gallery, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_camera, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

        @Override
    public void unbind(T target) {

        target.ivPicDemo = null;
        target.tvInfo = null;
    }
}
