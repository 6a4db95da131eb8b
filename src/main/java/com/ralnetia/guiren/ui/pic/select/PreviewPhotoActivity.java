/*
 * Shows a swipeable full-screen preview of photos where the user marks photos up to a limit,
 * chooses whether to send originals, and returns the selection to the caller. Photos either come
 * in the launching Intent or, when only a bucket id is given, are loaded by a background
 * PhotoLoader and handed to onFinishLoadingPhoto through DefaultHandler. PhotoPagerAdapter builds
 * pooled pages, and handlePage loads each from a local path, the image loader's disk cache, or a
 * download. selectList and isOrigin are the state edited by the switches and returned by
 * finishActivity, with RESULT_OK only after PhotoCompressor finishes.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.FileUtils;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Photos the user has marked; edited by toggleSelect, capped by limit, and counted in the
     * complete button text.
     */
    private List<PhotoElement> selectList = new ArrayList<PhotoElement>();
    /**
     * Photos shown by the pager, one page each; empty until filled from the Intent or from the
     * loaded folder.
     */
    private List<PhotoElement> dataList = new ArrayList<PhotoElement>();
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.tv_origin_photo)
    TextView tvOriginPhoto;
    @Bind(R.id.tv_select)
    TextView tvSelect;
    @Bind(R.id.layout_bottom_btns)
    FrameLayout layoutBottomBtns;
    @Bind(R.id.iv_select_switch)
    ImageView ivSelectSwitch;
    @Bind(R.id.layout_select_switch)
    LinearLayout layoutSelectSwitch;
    @Bind(R.id.iv_origin_switch)
    ImageView ivOriginSwitch;
    @Bind(R.id.layout_origin_switch)
    LinearLayout layoutOriginSwitch;
    private boolean isOrigin;               //是否发原图
    private int defaultPagePosition;  //当前页的下标
    private int limit; //选择图片的最大数量
    private String bucketId;
    private DefaultHandler handler;
    private boolean needOrigin;
    private PhotoPagerAdapter pagerAdapter;
    private TextView tvComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no photos and no bucket to load from there is nothing to show, so the activity
        // closes before any layout is set.
        if (!resolveIntent()) {
            finish();
            return;
        }
        // The handler is created before the views are bound; it posts to the main thread's queue,
        // so a loading result is handled only after onCreate returns and the views exist.
        loadData();

        initTitleBar(true);
        setAbContentView(R.layout.activity_preview_photo);
        ButterKnife.bind(this);
        setUpView();

        fakeImageView = new ImageView(this);
    }

    /**
     * Builds the launch Intent; both lists are cast to Serializable, so callers must pass list
     * types such as ArrayList that implement it or the cast throws.
     */
    public static Intent getIntent(Context context, String bucketId, List<PhotoElement> dataList,
                                   List<PhotoElement> selectList, int defaultPosi, boolean isOrigin, int limit, boolean needOrigin) {
        Intent intent = new Intent(context, PreviewPhotoActivity.class);
        intent.putExtra("dataList", (Serializable) dataList);
        intent.putExtra("selectList", (Serializable) selectList);
        intent.putExtra("position", defaultPosi);
        intent.putExtra("isOrigin", isOrigin);
        intent.putExtra("limit", limit);
        intent.putExtra("needOrigin", needOrigin);

        intent.putExtra("bucketId", bucketId);
        return intent;
    }

    /**
     * Copies the extras into fields and reports whether there are photos to show or a bucket id to
     * load them from; missing extras default to no origin, page 0, a limit of 9 and a hidden
     * origin switch.
     */
    private boolean resolveIntent() {
        bucketId = getIntent().getStringExtra("bucketId");
        List<PhotoElement> dataList = resolveList("dataList");
        if (null != dataList) {
            this.dataList.addAll(dataList);
        }

        List<PhotoElement> selectList = resolveList("selectList");
        if (null != selectList) {
            this.selectList.addAll(selectList);
        }

        isOrigin = getIntent().getBooleanExtra("isOrigin", false);
        defaultPagePosition = getIntent().getIntExtra("position", 0);
        limit = getIntent().getIntExtra("limit", 9);
        needOrigin = getIntent().getBooleanExtra("needOrigin", false);
        return this.dataList.size() > 0 || bucketId != null;
    }

    /**
     * Returns the extra cast unchecked to the caller's expected type, or null when the key is
     * absent; a wrong type only shows up where the result is used.
     */
    private <T> T resolveList(String key) {
        Serializable obj = getIntent().getSerializableExtra(key);
        return obj == null ? null : (T) obj;
    }

    private void loadData() {
        handler = new DefaultHandler(this);
        // The loader starts only when the Intent brought no photos; it gets the handler, whose
        // message 2 passes the folder map to onFinishLoadingPhoto.
        if (dataList.size() <= 0) {
            new PhotoLoader(handler).start();
        }
    }

    @Override
    protected void initTitleBar(boolean normalTitleBar) {
        super.initTitleBar(normalTitleBar);
        // Back from the title bar returns the current selection with a cancelled result.
        mTitleBar.setLogo(R.drawable.titlebar_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishActivity(false);
            }
        });
        tvComplete = (TextView) mTitleBar.addRightTextView(R.string.complete);
        // The id lets the shared onClick switch recognise the complete button, which is wired here
        // and not through @OnClick.
        tvComplete.setId(R.id.ab_complete);
        tvComplete.setOnClickListener(this);
    }

    private void setUpView() {
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Gives the pager the full screen height, so its size does not depend on the title bar and
        // bottom bar that onPhotoTap hides.
        viewPager.getLayoutParams().height = MyUtils.getScreenHeight(this);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        initViewState();

        // Without needOrigin the origin switch is removed from the layout, though isOrigin is
        // still returned to the caller.
        if (!needOrigin) {
            layoutOriginSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from setUpView and again after a folder loads; with no photos yet it does nothing and
     * the pager stays empty.
     */
    private void initViewState() {
        if (dataList.size() == 0) {
            return;
        }

        // Clamps the starting page to the last photo, e.g. position 12 with 5 photos opens index
        // 4.
        int pos = Math.min(defaultPagePosition, dataList.size() - 1);
        viewPager.setCurrentItem(pos, false);
        // Called directly because setCurrentItem raises no page-selected callback when the item is
        // already current, as with page 0, which would leave the title unset.
        onPageChanged(pos);
        setEnableOrigin(isOrigin);
        setIsSelect(isSelect(pos));

        updateSelectPhotoSize();
        updateCompleteText(selectList.size());
    }

    /**
     * With nothing selected the button shows the plain label; otherwise it shows a count over the
     * limit, e.g. 3 selected with limit 9 puts "3/9" into complete_format.
     */
    private void updateCompleteText(int numSelected) {
        if (numSelected < 1) {
            tvComplete.setText(R.string.complete);
        } else {
            tvComplete.setText(getString(R.string.complete_format, numSelected + "/" + limit));
        }
    }

    @OnClick({R.id.layout_origin_switch, R.id.layout_select_switch, R.id.layout_bottom_btns})
    public void onClick(View v) {
        // Clicks on the bottom bar also arrive here but match no case, so they do nothing.
        switch (v.getId()) {
            case R.id.ab_complete:
                // Compresses the selection on a worker given the handler; message 3 then shows a
                // progress dialog and message 4 finishes with RESULT_OK.
                new PhotoCompressor(handler, selectList, isOrigin).start();
                break;
            case R.id.layout_origin_switch:
                toggleOrigin();
                break;
            case R.id.layout_select_switch:
                toggleSelect();
                break;
        }
    }

    private void finishCompress() {
        removeProgressDialog();
        finishActivity(true);
    }

    /**
     * Every exit through here returns the current selectList and isOrigin, so the caller gets the
     * selection even when cancelling; only the result code differs.
     */
    private void finishActivity(boolean isComplete) {
        Intent intent = new Intent();
        intent.putExtra("selectList", (Serializable) selectList);
        intent.putExtra("isOrigin", isOrigin);
        setResult(isComplete ? RESULT_OK : RESULT_CANCELED, intent);
        finish();
    }

    private void toggleOrigin() {
        isOrigin = !isOrigin;
        setEnableOrigin(isOrigin);
        // Refreshes the size label, which changes only while isOrigin is true.
        updateSelectPhotoSize();
    }

    private void setEnableOrigin(boolean isOrigin) {
        if (isOrigin) {
            ivOriginSwitch.setImageResource(R.drawable.icon_select_pic_enable);
        } else {
            ivOriginSwitch.setImageResource(R.drawable.icon_select_pic_normal);
        }
    }

    private void toggleSelect() {
        if (dataList.size() == 0) {
            return;
        }
        int pos = viewPager.getCurrentItem();
        // A non-null result is treated as this photo's entry in selectList, and that entry, not
        // the dataList element, is what gets removed.
        PhotoElement element = dataList.get(pos).isContained(selectList);
        boolean isSelect = element != null;
        if (isSelect) {
            selectList.remove(element);
        } else {
            // The limit is checked only when adding: with limit 9 and 9 selected, a tenth photo
            // shows a toast and nothing changes, while removing is always allowed.
            if (selectList.size() >= limit) {
                showToast(getString(R.string.toast_chose_pic_max_num, limit));
                return;
            }
            selectList.add(dataList.get(pos));
        }
        setIsSelect(!isSelect);
        updateSelectPhotoSize();
        updateCompleteText(selectList.size());
    }

    private boolean isSelect(int position) {
        return dataList.get(position).isContainedBool(selectList);
    }

    /**
     * Sums the byte sizes of the selected photos into the origin label; a total of 0, as with an
     * empty selection, shows the plain label, and when isOrigin is false the label is left as last
     * set.
     */
    private void updateSelectPhotoSize() {
        if (isOrigin) {
            long size = 0;
            for (PhotoElement element : selectList) {
                size += element.getSize();
            }
            if (size == 0) {
                tvOriginPhoto.setText(R.string.origin_photo);
            } else {
                String sizeFormat = FileUtils.formatSize(size);
                tvOriginPhoto.setText(getString(R.string.origin_photo_format, sizeFormat));
            }
        }
    }

    private void onPageChanged(int position) {
        if (dataList.size() == 0) {
            return;
        }
        PhotoElement element = dataList.get(position).isContained(selectList);
        setIsSelect(element != null);
        // Shows a one-based counter, e.g. position 2 of 10 photos reads "3/10".
        mTitleBar.setTitleText(String.format("%d/%d", position + 1, dataList.size()));
    }

    private void setIsSelect(boolean isSelect) {
        if (isSelect) {
            ivSelectSwitch.setImageResource(R.drawable.icon_select_pic_enable);
        } else {
            ivSelectSwitch.setImageResource(R.drawable.icon_select_pic_normal);
        }
    }

    /**
     * Holds the activity through a weak reference so messages posted by the workers given this
     * handler do not keep a closed activity alive, and drops messages once the activity is gone or
     * finishing.
     */
    static class DefaultHandler extends Handler {

        WeakReference<PreviewPhotoActivity> weakActivity;

        DefaultHandler(PreviewPhotoActivity activity) {
            this.weakActivity = new WeakReference<PreviewPhotoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PreviewPhotoActivity activity = weakActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 2: // photo loading finished
                    activity.onFinishLoadingPhoto(msg.obj);
                    break;
                case 3: // compression started
                    activity.showProgressDialog(R.string.handle_now);
                    break;
                case 4: // compression finished
                    activity.finishCompress();
                    break;
            }
        }
    }

    /**
     * Holds one page's views and switches among three states: waiting (spinner and image visible),
     * loaded (image only) and error (error view only).
     */
    static class ViewHolder {
        @Bind(R.id.image)
        SubsamplingScaleImageView imageView;
        @Bind(R.id.error)
        View tvError;
        @Bind(R.id.wait)
        View wait;
        public Bitmap bitmap;
        /**
         * Off-screen ImageView created on first use and kept per page; the image loader downloads
         * into it, and cancelling its task stops the previous photo's download when the page is
         * reused.
         */
        ImageView fakeView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public ImageView getFakeView(Context c) {
            if (fakeView == null) {
                fakeView = new ImageView(c);
            }
            return fakeView;
        }

        public void error() {
            tvError.setVisibility(View.VISIBLE);
            wait.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }

        public void loadSuccess() {
            wait.setVisibility(View.INVISIBLE);
            tvError.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }

        public void startLoad() {
            wait.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves one page per dataList entry; removed pages go into recycledViews and are reused, so a
     * page view keeps its holder and listeners across photos.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private List<View> recycledViews = new ArrayList<View>();

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = getItemView(container);
            container.addView(contentView, 0);
            ViewHolder viewHolder = (ViewHolder) contentView.getTag();
            handlePage(position, viewHolder);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only ViewGroup objects are removed and pooled; the image view releases its image
            // before the page waits for reuse.
            if (object instanceof ViewGroup) {
                View contentView = (View) object;
                container.removeView(contentView);
                recycledViews.add((View) object);
                ViewHolder viewHolder = (ViewHolder) contentView.getTag();
                viewHolder.imageView.recycle();
            }
        }

        private View getItemView(ViewGroup container) {
            View contentView = null;
            if (recycledViews.size() > 0) {
                // Takes the most recently pooled view from the end of the list.
                contentView = recycledViews.remove(recycledViews.size() - 1);
            }
            // Listeners are attached only at inflation; they capture this view's own holder, so
            // they stay correct when the view later shows another photo.
            if (contentView == null) {
                contentView = mInflater.inflate(R.layout.item_photoview, container,
                        false);
                final ViewHolder viewHolder = new ViewHolder(contentView);
                contentView.setTag(viewHolder);

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoTap();
                    }
                });

                viewHolder.imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                    @Override
                    public void onReady() {

                    }

                    @Override
                    public void onImageLoaded() {
                        viewHolder.loadSuccess();
                    }

                    @Override
                    public void onPreviewLoadError(Exception e) {
                        viewHolder.error();
                    }

                    @Override
                    public void onImageLoadError(Exception e) {
                        viewHolder.error();
                    }

                    @Override
                    public void onTileLoadError(Exception e) {
                        viewHolder.error();
                    }
                });
            }
            return contentView;
        }
    }

    private boolean isFullScreen = false;

    /**
     * Toggles full-screen viewing over 250 ms. Hiding fades the bottom bar and slides the title
     * bar up by its height, then enters full screen when the slide ends. Showing leaves full
     * screen at the start, then slides and fades back.
     */
    private void onPhotoTap() {
        int duration = 250;
        if (!isFullScreen) {
            layoutBottomBtns.animate().alpha(0).setDuration(duration);
            // setListener replaces any listener left on this animator by the previous tap, so only
            // this branch's full-screen call runs.
            mTitleBar.animate().translationY(-mTitleBar.getHeight())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            MyUtils.setFullScreen(getWindow(), true);
                        }
                    })
                    .setDuration(duration);
        } else {
            layoutBottomBtns.animate().alpha(1).setDuration(duration);
            mTitleBar.animate().translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            MyUtils.setFullScreen(getWindow(), false);
                        }
                    })
                    .setDuration(duration);
        }
        // The flag flips at once, not when the animation ends, so a quick second tap reverses the
        // animation midway.
        isFullScreen = !isFullScreen;
    }

    @Override
    public void onBackPressed() {
        finishActivity(false);
    }

    /**
     * Picks the source for one page: a local photo loads straight from originPath; a remote one
     * loads from the image loader's disk cache when present, otherwise it is downloaded into the
     * holder's off-screen view first and then read from the cache file.
     */
    private void handlePage(final int position, final ViewHolder viewHolder) {
        final PhotoElement element = dataList.get(position);
        final String url = element.configurePath();
        // Cancels any download still running for the photo this reused page showed before.
        ImageLoaderUtils.imageLoader.cancelDisplayTask(viewHolder.getFakeView(mContext));
        if (!element.isUrl()) {
            viewHolder.startLoad();
            viewHolder.imageView.setImage(ImageSource.uri(element.originPath));
        } else {
            File file = ImageLoaderUtils.imageLoader.getDiskCache().get(url);
            if (file != null && file.exists()) {
                viewHolder.startLoad();
                viewHolder.imageView.setImage(ImageSource.uri(file.getAbsolutePath()));
            } else {
                ImageLoaderUtils.displayImage(url, viewHolder.getFakeView(mContext), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        viewHolder.tvError.setVisibility(View.INVISIBLE);
                        viewHolder.wait.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        viewHolder.wait.setVisibility(View.INVISIBLE);
                        viewHolder.tvError.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        viewHolder.wait.setVisibility(View.INVISIBLE);
                        // The decoded bitmap is dropped from the off-screen view; the page shows
                        // the cached file through the subsampling view instead.
                        viewHolder.getFakeView(mContext).setImageDrawable(null);
                        File file = ImageLoaderUtils.imageLoader.getDiskCache().get(url);
                        // If no cached file exists after loading, the spinner is already hidden
                        // and the page stays without an image.
                        if (file != null && file.exists()) {
                            viewHolder.startLoad();
                            viewHolder.imageView.setImage(ImageSource.uri(file.getAbsolutePath()));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        viewHolder.wait.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    private ImageView fakeImageView;

    /**
     * Takes the loader's map from bucket id to folder. A null or empty map, or one without this
     * bucket, closes the screen with the default cancelled result and no data. Otherwise the
     * folder's photos fill dataList, and the pager and controls are refreshed.
     */
    @SuppressWarnings("unchecked")
    private void onFinishLoadingPhoto(Object obj) {
        HashMap<String, FolderElement> dataMap = null;
        boolean isEmpty = true;
        if (obj != null) {
            dataMap = (HashMap<String, FolderElement>) obj;
            isEmpty = dataMap.isEmpty();
        }
        if (isEmpty || !dataMap.containsKey(bucketId)) {
            finish();
        } else {
            FolderElement folderElement = dataMap.get(bucketId);
            dataList.addAll(folderElement.photoList);
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            initViewState();
        }
    }
}
