/*
 * Offers a three-row choice among company, industry and all items, marks the chosen row with a
 * trailing icon and passes a type code to the callback. Rows and codes differ here. getPosByType
 * maps code 1 to row 0, code 2 to row 1 and anything else to row 2, and a click reports the
 * reverse mapping, so a reported code fed back into getPosByType lands on the same row.
 * selectedItemPos is shared by the click handler, which sets it, and the adapter, which reads it
 * when redrawing.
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

public class SelectorUserProvider extends AbstractSelectorProvider {
    private List<String> stateList;
    /**
     * setDefaultPos keeps this within 0..2; the constructor overwrites this initial 0.
     */
    private int selectedItemPos = 0;

    public SelectorUserProvider(LayoutInflater inflater, ViewGroup container,
                                  SelectorManager.IOnSelect callback, int defaultPos) {
        super(inflater, container, callback);
        setDefaultPos(defaultPos);
        stateList = new ArrayList<String>(3);
        stateList.add(context.getString(R.string.search_user_company));
        stateList.add(context.getString(R.string.search_user_industry));
        stateList.add(context.getString(R.string.search_user_all));
    }
    // type 1: company, type 2: industry, anything else: all
    public static int getPosByType(int type) {
        // Every branch overwrites this start value; e.g. type 0 gives row 2, not row 0.
        int defaultPos = 0;
        switch (type) {
            case 1:
                defaultPos = 0;
                break;
            case 2:
                defaultPos = 1;
                break;
            default:
                defaultPos = 2;
                break;
        }
        return defaultPos;
    }

    public void setDefaultPos(int defaultPos) {
        // Example: 4 becomes 2 and -1 becomes 0, keeping the mark on an existing row.
        if (defaultPos>2) {
            defaultPos=2;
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
                // Set before notifyDataSetChanged so that the redrawn rows compare against the new
                // position.
                selectedItemPos = position;
                adapter.notifyDataSetChanged();
                // Example: tapping row 2 (all) reports 0, and getPosByType(0) returns 2 again.
                if (position==0){
                    callback.onSelect(1);
                } else if (position==1) {
                    callback.onSelect(2);
                } else {
                    callback.onSelect(0);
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
            TextView textView = (TextView) super.getView(position, convertView, parent);
            // The icon is cleared on the other rows because a recycled row view may still show it.
            if (position == selectedItemPos) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_meeting_home_selector, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return textView;
        }

    }
}
