/*
 * Fills the picker's photo grid: each cell shows a square-cropped thumbnail and a check button,
 * tinted and checked when its path is in the selected list. That list belongs to the caller and is
 * only read here. Tapping a check button asks the IOnSelectPhoto callback to add or remove the
 * photo, then redraws so the marks follow the caller's updated list. Cell size is fixed at
 * inflation from the screen width and picRatio.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.pic.LocalPicCacheHelper;
import com.ralnetia.guiren.utils.MyUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<PhotoElement> dataList;
    private float picRatio = 1.0f;

    private int perWidth;
    private int perHeight;
    /**
     * This is the same list the caller updates in onSelect and onUnSelect; without those updates
     * the marks would not change.
     */
    private List<PhotoElement> selectPhotos;

    private LocalPicCacheHelper.ILoadImageCallback callback2 = new LocalPicCacheHelper.ILoadImageCallback() {

        @Override
        public void onLoadImageCallBack(LocalPicCacheHelper.Request request) {
            request.target.setImageBitmap(request.bitmap);
        }
    };

    private View.OnClickListener checkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The holder is tagged on the button and its element is reset in getView, so a
            // recycled cell acts on the photo it currently shows.
            ViewHolder holder = (ViewHolder) view.getTag();
            PhotoElement element = holder.element;
            if (onSelectCallback != null) {
                PhotoElement temp = element.isContained(selectPhotos);
                // Passes the selected list's own instance, which may be a different object from
                // the grid's element with the same path.
                if (temp != null)
                    onSelectCallback.onUnSelect(temp);
                else
                    onSelectCallback.onSelect(element);
                notifyDataSetChanged();
            }
        }
    };

    private IOnSelectPhoto onSelectCallback;

    public PhotoGridAdapter(final Context context, List<PhotoElement> selectPhotos, IOnSelectPhoto callback) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        perWidth = (MyUtils.getScreenWidth((Activity) context) - MyUtils.dip2px(context, 8f)) / 3;
        // Cell height is width times picRatio; with the default 1.0 the cells are square.
        perHeight = (int) (picRatio * perWidth);
        onSelectCallback = callback;
        this.selectPhotos = selectPhotos;
    }

    /**
     * Only cells inflated after this call get the new height, because layout params are set just
     * once per inflated view.
     */
    public void setPicRatio(float picRatio) {
        this.picRatio = picRatio;
        perHeight = (int) (perWidth * picRatio);
    }

    /**
     * Keeps the given list itself, so the caller's later edits show on the next redraw.
     */
    public void setData(List<PhotoElement> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    public List<PhotoElement> getData() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; use getData to reach the photos.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pic_select, parent, false);
            // Inflating with the parent but without attaching gives the view layout params, which
            // are sized here once.
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.width = perWidth;
            lp.height = perHeight;
            holder = new ViewHolder(convertView);
            holder.btnChecked.setOnClickListener(checkOnClickListener);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        PhotoElement element = dataList.get(position);
        String originPath = dataList.get(position).originPath;
        holder.setElement(element);
        // The bitmap is cropped to a perWidth square even when picRatio makes the cell taller or
        // shorter.
        Picasso.with(context).load(element.configurePath()).resize(perWidth, perWidth).centerCrop().placeholder(R.drawable.default_pic).into(holder.ivContent);
        // The match is by originPath, so a photo stays marked after setData supplies new objects
        // for the same files.
        if (element.isContainedBool(selectPhotos)) {
            holder.btnChecked.setImageResource(R.drawable.icon_select_pic_enable);
            holder.ivContent.setColorFilter(Color.parseColor("#88000000"));
        } else {
            holder.btnChecked.setImageResource(R.drawable.icon_select_pic_normal);
            holder.ivContent.clearColorFilter();
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView ivContent;
        ImageView btnChecked;
        PhotoElement element;

        void setElement(PhotoElement element) {
            this.element = element;
        }

        ViewHolder(View convertView) {
            ivContent = (ImageView) convertView.findViewById(R.id.iv_photo);
            btnChecked = (ImageView) convertView.findViewById(R.id.iv_select);
            ivContent.setTag(this);
            btnChecked.setTag(this);
        }
    }

    interface IOnSelectPhoto {
        void onSelect(PhotoElement element);

        void onUnSelect(PhotoElement element);
    }
}
