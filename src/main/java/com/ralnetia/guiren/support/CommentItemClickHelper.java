/*
 * Builds a popup of comment actions. The with methods chain to choose which of copy, delete and
 * report appear, and showDialog lists them in that fixed order. A tap is routed to onCopy,
 * onDelete or onReport, which are empty here, so a subclass can override them. The context must be
 * a BaseActivity, since showDialog casts it to one.
 */
package com.ralnetia.guiren.support;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentItemClickHelper {


    private boolean isShowDelete;
    private boolean isShowReport;
    private boolean isShowCopy;

    private Context mContext;

    /**
     * Returns a new helper on every call, not a shared one.
     */
    public static CommentItemClickHelper getInstance(Context context) {
        return new CommentItemClickHelper(context);
    }

    public CommentItemClickHelper(Context context) {
        this.mContext = context;

    }

    public CommentItemClickHelper withDelete() {
        this.isShowDelete = true;
        return this;
    }

    public CommentItemClickHelper withReport() {
        this.isShowReport = true;
        return this;
    }

    public CommentItemClickHelper withCopy() {
        this.isShowCopy = true;
        return this;
    }

    public void showDialog() {

        // Only enabled items are added, so the dialog index maps to this list, not to a fixed
        // slot; with only delete and report enabled, index 0 is delete.
        final List<String> arrayList = new ArrayList<String>(3);
        if(isShowCopy) {
            arrayList.add(getString(R.string.copy));
        }
        if(isShowDelete) {
            arrayList.add(getString(R.string.delete));
        }
        if(isShowReport) {
            arrayList.add(getString(R.string.report));
        }

        String[] arrays = arrayList.toArray(new String[0]);

        ((BaseActivity)mContext).showMutiDialog(null, arrays,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped label is matched against the string resources to pick the action.
                String item = arrayList.get(which);
                //copy
                if(TextUtils.equals(item, getString(R.string.copy))) {
                    onCopy();
                } else if(TextUtils.equals(item, getString(R.string.delete))) {
                    onDelete();
                } else if(TextUtils.equals(item, getString(R.string.report))) {
                    onReport();
                }
            }
        });

    }

    public void onCopy() {

    }

    public void onReport() {

    }

    public void onDelete() {

    }

    private String getString(int id) {
        return mContext.getString(id);
    }


}
