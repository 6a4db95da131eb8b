/*
 * Adds multi-selection to a sectioned contact list: toggle, select-all and clear calls keep a set
 * of chosen Item rows and refresh the list after each change. getView draws Item rows with a check
 * icon from that set, and other rows as plain section headers. getPhones turns the chosen rows
 * into one comma-separated string.
 */
package com.ralnetia.guiren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralnetia.guiren.R;

import java.util.HashSet;
import java.util.Set;

public class InviteContactAdapter extends CountryCodeAdapter implements SectionIndexer {

    /**
     * Membership follows Item's equals and hashCode.
     */
    private Set<Item> selectSet = new HashSet<Item>();

    /**
     * Tapping the same item twice adds it and then removes it again.
     */
    public void toggleItem(Item item) {
        if (selectSet.contains(item)) {
            selectSet.remove(item);
        } else {
            selectSet.add(item);
        }
        this.notifyDataSetChanged();
    }

    public void selectAll() {
        // Only Item rows are added, so section headers are never selected.
        for (Row row : rows) {
            if (row instanceof Item) {
                selectSet.add((Item) row);
            }
        }
        this.notifyDataSetChanged();
    }

    public void unSelectAll() {
        selectSet.clear();
        this.notifyDataSetChanged();
    }

    public String getPhones() {
        // Empty when nothing is selected.
        String ret = "";
        if (!selectSet.isEmpty()) {
            // The capacity is only a starting size; the builder grows if the entries are longer.
            StringBuilder builder = new StringBuilder(16 * selectSet.size() + 32);
            for (Item item : selectSet) {
                // A comma goes before every entry after the first, so there is none at the start
                // or end.
                if (builder.length() != 0) {
                    builder.append(",");
                }
                // Each entry is the code with its spaces removed, a comma, then the text; codes "1
                // 2" and "3 4" with texts "a" and "b" give "12,a,34,b". Entry order follows
                // HashSet iteration, not list order.
                builder.append(item.code.replaceAll(" +", ""))
                        .append(",")
                        .append(item.text);
            }
            ret = builder.toString();
        }
        return ret;
    }

    // Selection, 列表中的项目
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Type 0 is an Item row; any other type is a Section header, and each type reuses views of
        // its own layout.
        if (getItemViewType(position) == 0) {
            // Selection in list
            if (convertView == null) {
                // 创建新的视图
                LayoutInflater inflater = (LayoutInflater) parent
                        .getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                convertView = (LinearLayout) inflater.inflate(
                        R.layout.row_item_invite_contact, parent, false);
            }
            // 设置选择列表中的项目的信息
            Item item = (Item) getItem(position);

            TextView textName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            textName.setText(item.text);
            TextView textPhone = (TextView) convertView
                    .findViewById(R.id.tv_phone);
            textPhone.setText(item.code);


            ImageView ivLabel = (ImageView) convertView.findViewById(R.id.iv_label);

            // The icon is set on both branches because a reused view may still show another row's
            // state.
            if (selectSet.contains(item)) {
                ivLabel.setImageResource(R.drawable.icon_select_enable);
            } else {
                ivLabel.setImageResource(R.drawable.icon_select_normal);
            }

        } else {
            // Section 部分section

            if (convertView == null) {
                // 创建新视图
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_section, parent, false);
            }
            // 设置Section的信息
            Section section = (Section) getItem(position);
            // The whole section layout is used as the TextView, so its root view must be a
            // TextView.
            TextView textHeader = (TextView) convertView;
            textHeader.setText(section.text);
        }

        return convertView;

    }
}
