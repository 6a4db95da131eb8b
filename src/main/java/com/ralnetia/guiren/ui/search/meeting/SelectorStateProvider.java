/*
 * Builds a list-based selector offering four meeting-state filters: all, ongoing, not started and
 * ended. A tap stores the row index, repaints the list so the adapter marks only that row, and
 * hands the matching MeetingState to the callback given to the constructor, with null standing for
 * the all-states row. The stored index is the state that both the click listener and the adapter's
 * getView read.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.support.selector.SelectorManager;
import com.ralnetia.guiren.ui.meeting.MeetingState;

import java.util.ArrayList;
import java.util.List;

// 状态选择器
public class SelectorStateProvider extends AbstractSelectorProvider<Selector> {

    /**
     * Index of the highlighted row; starting at 0 means the all-states row is marked before any
     * tap.
     */
    private int selectedItemPos = 0;
    private List<String> stateList = new ArrayList<>(4);

    public SelectorStateProvider(LayoutInflater inflater, ViewGroup parent, SelectorManager.IOnSelect callback) {
        super(inflater, parent, callback);
        // The order of these adds fixes each row's position, and getMeetingStateByPos maps
        // positions by index, so reordering these lines needs the switch changed to match.
        stateList.add(context.getString(R.string.meeting_all_state));
        stateList.add(context.getString(R.string.meeting_ongoing));
        stateList.add(context.getString(R.string.meeting_not_start));
        stateList.add(context.getString(R.string.meeting_end));
    }

    @Override
    protected View newViewInstance() {
        ListView view = getDefaultListView();
        view.setId(R.id.meeting_home_selector_state);
        bindView(view);
        return view;
    }

    private void bindView(ListView listView) {

        final MyAdapter adapter = new MyAdapter(context, R.layout.item_meeting_home_selector, stateList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before notifyDataSetChanged so that getView moves the marker
                // to the new row when it repaints.
                selectedItemPos = position;
                adapter.notifyDataSetChanged();
                callback.onSelect(getMeetingStateByPos(selectedItemPos));
            }
        });
        listView.setAdapter(adapter);

    }

    private MeetingState getMeetingStateByPos(int pos) {
        MeetingState state;
        // Example: tapping the third row gives position 2 and yields StateNotBegin, while position
        // 0 yields null rather than a state.
        switch (pos) {
            case 0:
                state = null;
                break;
            case 1:
                state = MeetingState.StateOngoing;
                break;
            case 2:
                state = MeetingState.StateNotBegin;
                break;
            case 3:
                state = MeetingState.StateEnd;
                break;
            default:
                // The constructor adds exactly four rows, so positions above 3 should not arrive
                // here.
                throw new AssertionError("Unhandled item position, which is " + pos);
        }

        return state;
    }


    @Override
    protected boolean isSelectSelf(Selector selector) {
        return selector == Selector.State;
    }

    private class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast assumes the item layout's root is a TextView, because ArrayAdapter returns
            // that root as the row view; the selection styling and the right-hand marker icon are
            // both applied to this same view.
            TextView textView = (TextView) super.getView(position, convertView, parent);
            boolean isSelect = position == selectedItemPos;
            onTextSelect(textView, isSelect);
            if (isSelect) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_meeting_home_selector, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return textView;
        }
    }
}
