/*
 * Copies each view of a chat essence row into the matching ChatEssenceAdapter.ViewHolder field,
 * and clears those fields again. The holder's constructor calls ButterKnife.bind with the row,
 * which reaches bind here with the row as source. unbind is the reverse step and drops the
 * references.
 */
package com.ralnetia.guiren.ui.meeting.essence;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class ChatEssenceAdapter$ViewHolder$$ViewBinder<T extends ChatEssenceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds a view by id and casts it to the field's type. If a required id is
   * missing from the inflated layout, binding stops with an error that quotes the field name given
   * as the last argument.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_chat_talk_time, "field 'tvChatTalkTime'");
    target.tvChatTalkTime = finder.castView(view, R.id.tv_chat_talk_time, "field 'tvChatTalkTime'");
    view = finder.findRequiredView(source, R.id.iv_news_header, "field 'ivNewsHeader'");
    target.ivNewsHeader = finder.castView(view, R.id.iv_news_header, "field 'ivNewsHeader'");
    view = finder.findRequiredView(source, R.id.tv_news_title, "field 'tvNewsTitle'");
    target.tvNewsTitle = finder.castView(view, R.id.tv_news_title, "field 'tvNewsTitle'");
    view = finder.findRequiredView(source, R.id.tv_news_content, "field 'tvNewsContent'");
    target.tvNewsContent = finder.castView(view, R.id.tv_news_content, "field 'tvNewsContent'");
    view = finder.findRequiredView(source, R.id.tv_news_reason, "field 'tvNewsReason'");
    target.tvNewsReason = finder.castView(view, R.id.tv_news_reason, "field 'tvNewsReason'");
    view = finder.findRequiredView(source, R.id.tv_news_more, "field 'tvNewsMore'");
    target.tvNewsMore = finder.castView(view, R.id.tv_news_more, "field 'tvNewsMore'");
    view = finder.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
    target.layoutContent = finder.castView(view, R.id.layout_content, "field 'layoutContent'");
  }

  /**
   * Sets every field bound above back to null, so the holder keeps no views.
   */
  @Override public void unbind(T target) {
    target.tvChatTalkTime = null;
    target.ivNewsHeader = null;
    target.tvNewsTitle = null;
    target.tvNewsContent = null;
    target.tvNewsReason = null;
    target.tvNewsMore = null;
    target.layoutContent = null;
  }
}
