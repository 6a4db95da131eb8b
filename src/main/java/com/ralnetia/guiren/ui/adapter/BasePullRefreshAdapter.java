/*
 * Keeps an adapter's rows in one in-memory list, with calls that append, prepend, remove or clear
 * items and then refresh the bound list view; subclasses build each row's view.
 */
package com.ralnetia.guiren.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePullRefreshAdapter<T> extends BaseAdapter {
    /**
     * Backs getCount and getItem, so positions are indexes into this list; changing it directly
     * skips the refresh.
     */
    protected List<T> dataList = new ArrayList<T>();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Appends in the order given; passing null throws before anything is added.
     */
    public void addAll(List<? extends T> dataList) {
        this.dataList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    public void add(T data, boolean isFront) {
        if (isFront) {
            // Index 0 puts the new item above all existing rows.
            this.dataList.add(0, data);
        } else {
            this.dataList.add(data);
        }
        this.notifyDataSetChanged();
    }


    public void clear() {
        this.dataList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list without refreshing, leaving the view stale until a later notify.
     */
    public void clearNotNotify() {
        this.dataList.clear();
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    public void removeItem(T data) {
        // Refreshes only when something was removed, judged by the item's equals.
        if (dataList.remove(data)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

}
