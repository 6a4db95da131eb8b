/*
 * Fills the four view fields of a ticket row holder from the row view and clears them again. bind
 * looks up each id with findRequiredView, which throws when the view is absent, then casts it to
 * the field's type; unbind nulls the same four fields.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnetia.guiren.R;

public class TicketListFragment$ViewHolder$$ViewBinder<T extends TicketListFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_ticket_num, "field 'tvTicketNum'");
    target.tvTicketNum = finder.castView(view, R.id.tv_ticket_num, "field 'tvTicketNum'");
    view = finder.findRequiredView(source, R.id.tv_ticket_state, "field 'tvTicketState'");
    target.tvTicketState = finder.castView(view, R.id.tv_ticket_state, "field 'tvTicketState'");
    view = finder.findRequiredView(source, R.id.layout_ticket_block, "field 'layoutTicketBlock'");
    target.layoutTicketBlock = finder.castView(view, R.id.layout_ticket_block, "field 'layoutTicketBlock'");
  }

  /**
   * Sets every bound field back to null, so the holder stops referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvTicketNum = null;
    target.tvTicketState = null;
    target.layoutTicketBlock = null;
  }
}
