/*
 * Declares the events that dynamic item views report to their host: successful zan, cancelled zan,
 * comment, spread and deletes, plus comment button taps, comment binding, view refresh requests,
 * and voice start and stop. Most events carry the item's TypeHolder; the voice events carry
 * nothing. DySoftCallback gives each method an empty body, so a host can subclass it and override
 * only the events it needs.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.view.View;

import com.ralnetia.guiren.bean.DynamicBean;

public interface DyCallback {
    void onZanSuccess(DynamicBean.TypeHolder typeHolder, DynamicBean.ZanBean zanBean);
    void onCancelZanSuccess(DynamicBean.TypeHolder typeHolder, DynamicBean.ZanBean zanBean);
    void onCommentSuccess(DynamicBean.TypeHolder holder, DynamicBean.CommentBean commentBean);
    void onCommentButtonClick(DynamicBean.TypeHolder typeBean, String type, boolean showReply, View alignView);
    /**
     * Hands the host the view holder as well as the item.
     */
    void onBindComment(DynamicBean.TypeHolder holder, DynamicHelper.LocalBaseViewHolder viewHolder);
    void onDeleteCommentSuccess(DynamicBean.TypeHolder holder, DynamicBean.CommentBean commentBean);
    void onSpreadSuccess(DynamicBean.TypeHolder typeHolder, DynamicBean.SpreadBean spreadBean);
    void notifyUpdateView(DynamicBean.TypeHolder holder);
    void onDeleteItemSuccess(DynamicBean.TypeHolder typeHolder);
    void onVoiceStart();
    void onVoiceStop();
    /**
     * Every override below does nothing, so any event a subclass does not override is dropped
     * without effect.
     */
    public static class DySoftCallback implements DyCallback{

        @Override
        public void onZanSuccess(DynamicBean.TypeHolder typeHolder, DynamicBean.ZanBean zanBean) {

        }

        @Override
        public void onCancelZanSuccess(DynamicBean.TypeHolder typeHolder, DynamicBean.ZanBean zanBean) {

        }

        @Override
        public void onCommentSuccess(DynamicBean.TypeHolder item, DynamicBean.CommentBean commentBean) {

        }

        @Override
        public void onBindComment(DynamicBean.TypeHolder holder, DynamicHelper.LocalBaseViewHolder viewHolder) {

        }

        @Override
        public void onCommentButtonClick(DynamicBean.TypeHolder typeBean, String type, boolean showReply, View alignView) {

        }

        @Override
        public void onSpreadSuccess(DynamicBean.TypeHolder typeHolder, DynamicBean.SpreadBean spreadBean) {

        }

        @Override
        public void notifyUpdateView(DynamicBean.TypeHolder holder) {

        }

        @Override
        public void onDeleteItemSuccess(DynamicBean.TypeHolder typeHolder) {

        }

        @Override
        public void onVoiceStart() {

        }

        @Override
        public void onVoiceStop() {

        }

        @Override
        public void onDeleteCommentSuccess(DynamicBean.TypeHolder holder, DynamicBean.CommentBean commentBean) {

        }
    }
}
