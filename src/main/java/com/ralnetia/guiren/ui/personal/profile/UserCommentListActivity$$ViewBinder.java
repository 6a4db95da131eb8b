/*
 * Finds the comment list screen's three views by id and assigns them to the activity's bound
 * fields, then sets those fields back to null on unbind. Each lookup goes through
 * findRequiredView, so a layout that lacks one of these ids fails while binding.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class UserCommentListActivity$$ViewBinder<T extends com.ralnetia.guiren.ui.personal.profile.UserCommentListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layout_chat_box, "field 'layoutChatbox'");
    target.layoutChatbox = finder.castView(view, R.id.layout_chat_box, "field 'layoutChatbox'");
    view = finder.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'");
    target.layoutRoot = finder.castView(view, R.id.layout_root, "field 'layoutRoot'");
  }

  /**
   * Once unbind runs, any use of these three fields gives null until bind is called again.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.layoutChatbox = null;
    target.layoutRoot = null;
  }
}
