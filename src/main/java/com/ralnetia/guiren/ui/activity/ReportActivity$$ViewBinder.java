/*
 * Wires ReportActivity's views once its layout exists: it stores the other-reason EditText in the
 * activity's etReason field and gives seven report-reason views and the title bar's ab_complete
 * view each a click listener that forwards to the activity's onClick. Every lookup is required, so
 * a layout missing any of these ids makes binding fail rather than leave a null field. unbind only
 * undoes the field assignment.
 */
package com.ralnetia.guiren.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnetia.guiren.R;

public class ReportActivity$$ViewBinder<T extends ReportActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is what Butter Knife puts in its error if the id is missing;
        // castView then checks that the view really is an EditText.
        view = finder.findRequiredView(source, R.id.et_other_reason, "field 'etReason'");
        target.etReason = (EditText) finder.castView(view, R.id.et_other_reason, "field 'etReason'");
        view = finder.findRequiredView(source, R.id.tv_rp_abuse, "method 'onClick'");
        // DebouncingOnClickListener drops a repeat click that arrives before the pending one is
        // handled, so a quick double tap toggles a reason only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_rp_ad, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_rp_politics, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_rp_personal_abuse, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_rp_yellow, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_rp_rubbish, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_rp_fake, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ab_complete is added to the title bar in initTitleBar, so this lookup only succeeds
        // because bind runs afterwards; the listener set here replaces the one set there.
        view = finder.findRequiredView(source, R.id.ab_complete, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Listeners stay attached to the views; only the field reference is cleared.
     */
    @Override public void unbind(T target) {
        target.etReason = null;
    }
}
