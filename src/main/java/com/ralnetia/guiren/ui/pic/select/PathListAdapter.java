/*
 * Feeds the picker's folder list: each row shows a folder's name, cover thumbnail, photo count and
 * a mark on the selected row. Folders arrive through addAll, rows reuse a ButterKnife-bound
 * holder, and covers load through the shared LocalPicCacheHelper, whose callback puts the bitmap
 * on the request's target view.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.pic.LocalPicCacheHelper;
import com.ralnetia.guiren.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class PathListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<FolderElement> dataList = new ArrayList<FolderElement>();
    //记录下选中位置，作为控制显示或隐藏控件的依据
    private int selectPosition;

    /**
     * Applies a loaded bitmap to whichever ImageView the request carries, which is the one passed
     * to loadBitmap in getView.
     */
    private LocalPicCacheHelper.ILoadImageCallback callback2 = new LocalPicCacheHelper.ILoadImageCallback() {

        @Override
        public void onLoadImageCallBack(LocalPicCacheHelper.Request request) {
            request.target.setImageBitmap(request.bitmap);
        }
    };

    private int perWidth;

    public PathListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Thumbnail edge for a three-column layout: screen width less 8dp, split in three. If 8dp
        // is 24px on a 1080px screen, that gives 352px. The context must be an Activity or the
        // cast throws.
        perWidth = (MyUtils.getScreenWidth((Activity) context) - MyUtils.dip2px(context, 8f)) / 3;
    }

    public void addAll(List<FolderElement> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public FolderElement getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pic_path, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        FolderElement bean = dataList.get(position);
        holder.tvPath.setText(bean.getFolderName(context));

        LocalPicCacheHelper helper = LocalPicCacheHelper.getInstance();
        String headPath = bean.firstPicPath;
        helper.loadBitmap(holder.ivPhoto, headPath, R.drawable.default_pic, perWidth, perWidth, callback2);
        // selectPosition starts at 0, so the first row is marked until setSelectPosition is
        // called.
        if (position == selectPosition) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }
        // The count comes from the folder's photo list as filled by the loader.
        holder.tvPhotoNum.setText(context.getString(R.string.photo_num_format, bean.photoList.size()));
        return convertView;
    }


    /**
     * Redraws every row so only the new position shows the mark; an out-of-range value simply
     * marks no row.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    static class ViewHolder {
        @Bind(R.id.iv_photo)
        ImageView ivPhoto;
        @Bind(R.id.tv_path)
        TextView tvPath;
        @Bind(R.id.tv_photo_num)
        TextView tvPhotoNum;
        @Bind(R.id.iv_select)
        ImageView ivSelect;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
