/*
 * Offers a two-row choice between all and industry items, marks the chosen row with a trailing
 * icon and passes the choice to the callback. The constructor clamps the starting row and fills
 * the labels. bindView attaches an adapter and a click handler that share selectedItemPos, so a
 * click stores the row before the adapter redraws. getPosByType maps type 1 to row 1 and every
 * other code to row 0, matching the value a click reports.
 */
package com.ralnetia.guiren.ui.search;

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

import java.util.ArrayList;
import java.util.List;

public class SelectorTribeProvider extends AbstractSelectorProvider {
    private List<String> stateList;
    /**
     * Row drawn with the icon; setDefaultPos keeps it within 0..1.
     */
    private int selectedItemPos = 0;

    public SelectorTribeProvider(LayoutInflater inflater, ViewGroup container,
                                  SelectorManager.IOnSelect callback, int defaultPos) {
        super(inflater, container, callback);
        setDefaultPos(defaultPos);
        stateList = new ArrayList<String>(2);
        stateList.add(context.getString(R.string.search_tribe_all));
        stateList.add(context.getString(R.string.search_tribe_industry));
    }
    // type 1: industry, anything else: all
    public static int getPosByType(int type) {
        // Example: type 1 gives row 1; types 0, 2 or -5 give row 0.
        int defaultPos = 0;
        switch (type) {
            case 1:
                defaultPos = 1;
                break;
            default:
                break;
        }
        return defaultPos;
    }

    public void setDefaultPos(int defaultPos) {
        // Clamps into the two rows: 3 becomes 1 and -1 becomes 0.
        if (defaultPos>1) {
            defaultPos=1;
        }
        this.selectedItemPos = defaultPos<0?0:defaultPos;
    }

    @Override
    protected View newViewInstance() {
        ListView listView = getDefaultListView();
        listView.setId(R.id.meeting_home_selector_state);
        bindView(listView);
        return listView;
    }

    private void bindView(ListView listView) {
        final MyAdapter adapter = new MyAdapter(context, R.layout.item_meeting_home_selector, stateList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before notifyDataSetChanged so that the redraw puts the icon on the
                // clicked row.
                selectedItemPos = position;
                adapter.notifyDataSetChanged();
                // Row 0 reports 0, and any other row reports 1.
                if (position==0){
                    callback.onSelect(0);
                } else {
                    callback.onSelect(1);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean isSelectSelf(Object selectorData) {
        return true;
    }

    private class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast relies on the item layout's root being a TextView, as ArrayAdapter's
            // one-resource constructor expects.
            TextView textView = (TextView) super.getView(position, convertView, parent);
            // Each row either sets or clears the icon, since a recycled row view may keep it from
            // earlier use.
            if (position == selectedItemPos) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_meeting_home_selector, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return textView;
        }

    }
}
