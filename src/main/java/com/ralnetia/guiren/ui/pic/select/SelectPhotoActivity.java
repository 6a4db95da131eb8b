/*
 * Lets the user pick up to a limit of photos, browsing them by folder, and returns the chosen list
 * and an original-quality flag to the caller. onCreate reads the extras, builds the title bar and
 * views, and then starts PhotoLoader with a DefaultHandler. The loader reports back through
 * handler messages: a start message shows the loading view, and a finish message hands over a
 * folder map that fills the folder list and the grid. The selectPhotos list is shared with the
 * grid adapter, the select callbacks and PreviewPhotoActivity. The complete button runs
 * PhotoCompressor, whose finish message returns the result and closes the screen.
 */
package com.ralnetia.guiren.ui.pic.select;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 选择图片
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These keys are used both for the extras this screen reads and for the result intent it
     * returns, so callers and the preview screen must use the same names.
     */
    public static final String KEY_NEED_ORIGIN = "needOrigin";
    public static final String KEY_PHOTO_LIMIT = "limit";
    public static final String KEY_SELECT_LIST = "selectList";
    public static final String KEY_IS_ORIGIN = "isOrigin";
    /**
     * Both preview launches, from a grid item and from the preview button, use this one request
     * code, so onActivityResult handles them alike.
     */
    public static final int REQUEST_PREVIEW = 2;

    /**
     * Message codes sent to DefaultHandler; each one maps to one UI step in handleMessage.
     */
    static final int HANDLER_START_LOADING_PHOTO = 1;
    static final int HANDLER_FINISH_LOADING_PHOTO = 2;
    static final int HANDLER_START_COMPRESS_PHOTO = 3;
    static final int HANDLER_FINISH_COMPRESS_PHOTO = 4;

    /**
     * Key of the combined folder in the loaded folder map; parseFolderData moves that entry to the
     * top of the folder list.
     */
    static final String ALL_PHOTO_PATH = "all_photo";

    @Bind(R.id.gv_pic) protected GridView gridView;
    @Bind(R.id.tv_select_path) TextView tvSelectPath;
    protected PathListAdapter listAdapter;
    protected PhotoGridAdapter gridAdapter;
    @Bind(R.id.lv_path) protected ListView listView;
    /**
     * The grid adapter is given this same list instance, so it must be changed in place, never
     * reassigned, for the grid to see the change; the initial capacity of 9 matches the default
     * limit.
     */
    protected List<PhotoElement> selectPhotos = new ArrayList<>(9);
    @Bind(R.id.tv_preview) TextView tvPreview;
    @Bind(R.id.layout_bottom_btns) protected FrameLayout layoutBottomBtns;
    @Bind(R.id.layout_path) FrameLayout layoutFolder;
    @Bind(R.id.tv_time) TextView tvTime;
    @Bind(R.id.view_bg) View viewFolderBg;
    private TextView tvComplete;

    protected int limit;
    protected boolean isOrigin;
    protected boolean needOrigin;
    private DefaultHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before setUpView, because the adapter takes selectPhotos and
        // updateCompleteText formats with limit.
        resolveIntent();
        // The title bar must exist before setUpView, because updateCompleteText writes to
        // tvComplete, which is created here.
        initTitleBar();
        setAbContentView(R.layout.activity_select_photo);
        ButterKnife.bind(this);
        setUpView();
        addLoadingView();
        // The handler is created before loading starts because the loader posts its messages to
        // it.
        handler = new DefaultHandler(this);
        startLoadingData();
    }

    protected void startLoadingData() {
        new PhotoLoader(handler).start();
    }

    private boolean resolveIntent() {
        Serializable list = getIntent().getSerializableExtra(KEY_SELECT_LIST);
        if (list != null) selectPhotos.addAll((List<PhotoElement>) list);
        limit = getIntent().getIntExtra(KEY_PHOTO_LIMIT, 9);
        isOrigin = getIntent().getBooleanExtra(KEY_IS_ORIGIN, false);
        needOrigin = getIntent().getBooleanExtra(KEY_NEED_ORIGIN, false);
        return true;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(R.string.photo);
        mTitleBar.setLogo(R.drawable.titlebar_back);
        tvComplete = (TextView) mTitleBar.addRightTextView(R.string.complete);
        tvComplete.setId(R.id.ab_complete);
        tvComplete.setOnClickListener(this);
    }

    /**
     * With no selection, the plain labels are shown and preview is disabled; with, for example, 3
     * selected and a limit of 9, preview shows the count 3 and complete shows "3/9".
     */
    private void updateCompleteText(int selectCount) {
        if (selectCount < 1) {
            tvComplete.setText(R.string.complete);
            tvPreview.setText(getString(R.string.preview));
            tvPreview.setEnabled(false);
        } else {
            tvPreview.setEnabled(true);
            tvPreview.setText(getString(R.string.preview_format, selectCount));
            tvComplete.setText(getString(R.string.complete_format, selectCount + "/" + limit));
        }
    }

    protected void setUpView() {
        listAdapter = new PathListAdapter(this);
        listView.setAdapter(listAdapter);

        gridAdapter = new PhotoGridAdapter(this, selectPhotos, selectPhotoCallback);
        gridView.setAdapter(gridAdapter);

        // Picking a folder stores its position first, because the grid click handler later uses
        // that position to find the current folder's bucketId.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listAdapter.setSelectPosition(position);
                toggleFolderView();
                changeFolder(listAdapter.getItem(position));
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid tap passes the current folder's bucketId and null for the photo list, the
                // tapped grid position, and false for the origin flag.
                FolderElement container = listAdapter.getItem(listAdapter.getSelectPosition());
                Intent intent = PreviewPhotoActivity.getIntent(mContext, container.bucketId, null,
                        selectPhotos, position, false, limit, needOrigin);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });

        updateCompleteText(selectPhotos.size());
    }


    /**
     * The grid scrolls back to the top so a new folder does not open partway down its list.
     */
    private void changeFolder(FolderElement container) {
        gridAdapter.setData(container.photoList);
        gridView.setSelection(0);
        tvSelectPath.setText(container.getFolderName(this));
    }

    /**
     * paths must be a List that is also Serializable, such as ArrayList, or the cast throws; null
     * is allowed and leaves the selection empty.
     */
    public static Intent getIntent(Context context, List<PhotoElement> paths, boolean isOrigin,
                                   boolean needOrigin, int limit) {
        Intent intent = new Intent(context, SelectPhotoActivity.class);
        intent.putExtra(KEY_SELECT_LIST, (Serializable) paths);
        intent.putExtra(KEY_IS_ORIGIN, isOrigin);
        intent.putExtra(KEY_PHOTO_LIMIT, limit);
        intent.putExtra(KEY_NEED_ORIGIN, needOrigin);
        return intent;
    }

    @Override
    @OnClick({R.id.tv_select_path, R.id.tv_preview}) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_complete:
                new PhotoCompressor(handler, selectPhotos, isOrigin).start();
                break;
            case R.id.tv_select_path:
                toggleFolderView();
                break;
            case R.id.tv_preview:
                // The preview button passes the selection as both the photo list and the selected
                // list, starting at index 0 with the current origin flag.
                Intent intent = PreviewPhotoActivity.getIntent(this, null, selectPhotos,
                        selectPhotos, 0, isOrigin, limit, needOrigin);
                startActivityForResult(intent, REQUEST_PREVIEW);
                break;
        }
    }

    private void finishCompress() {
        removeProgressDialog();
        finishActivity(true);
    }

    /**
     * The shown code calls this only from finishCompress, with true, so the result is RESULT_OK
     * carrying the selection and isOrigin.
     */
    private void finishActivity(boolean complete) {
        Intent data = new Intent();
        data.putExtra(KEY_SELECT_LIST, (Serializable) selectPhotos);
        data.putExtra(KEY_IS_ORIGIN, isOrigin);
        setResult(complete ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /**
     * A height of 0 means the list has not been laid out yet; making the panel INVISIBLE forces a
     * layout, and the one-shot listener slides the panel in once the height is known, then removes
     * itself.
     */
    private void toggleFolderView() {
        if (listView.getHeight() == 0) {
            layoutFolder.setVisibility(View.INVISIBLE);
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    animateFolderView(true);
                    listView.removeOnLayoutChangeListener(this);
                }
            });
        } else {
            animateFolderView(layoutFolder.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * When shown, the list starts shifted down by its own height and slides up over 250 ms while
     * the backdrop fades in. setListener(null) drops the listener left by an earlier hide, so it
     * cannot set the panel to GONE after it reopens. Hiding reverses this over 200 ms and sets the
     * panel to GONE at the end.
     */
    private void animateFolderView(boolean show) {
        if (show) {
            layoutFolder.setVisibility(View.VISIBLE);
            listView.setTranslationY(listView.getHeight());
            viewFolderBg.setAlpha(0);
            viewFolderBg.animate().alpha(0.7254902f).setDuration(250L).start();
            listView.animate().translationY(0).setDuration(250L).setListener(null).start();
        } else {
            viewFolderBg.animate().alpha(0).setDuration(200L).start();
            listView.animate().translationY(listView.getHeight()).setDuration(200L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            layoutFolder.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }

    /**
     * A null or empty folder map shows the empty view; otherwise the content is shown and the
     * folders are bound.
     */
    private void onFinishLoadingPhoto(Object obj) {
        HashMap<String, FolderElement> folders = null;
        boolean emptyHint = true;
        if (obj != null) {
            folders = (HashMap<String, FolderElement>) obj;
            emptyHint = folders.isEmpty();
        }
        if (emptyHint) {
            showEmptyView(R.string.no_photos);
        } else {
            showContent();
            bindView(parseFolderData(folders));
        }
    }

    private void bindView(List<FolderElement> folderContainers) {
        listAdapter.addAll(folderContainers);
        // The grid starts on the first folder, which parseFolderData makes the combined folder.
        gridAdapter.setData(folderContainers.get(0).photoList);
    }

    /**
     * The combined folder is put first and the rest follow in HashMap iteration order, which is
     * unspecified; if the map has no ALL_PHOTO_PATH entry, the first element is null.
     */
    private List<FolderElement> parseFolderData(HashMap<String, FolderElement> result) {
        List<FolderElement> ret = new ArrayList<>();
        Set<String> keys = result.keySet();
        Iterator<String> iterator = keys.iterator();
        ret.add(result.get(ALL_PHOTO_PATH));
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!ALL_PHOTO_PATH.equals(key)) ret.add(result.get(key));
        }
        return ret;
    }


    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On RESULT_OK from the preview, the preview's result data is passed straight to this screen's
     * caller and this screen closes; otherwise the preview's selection and origin flag are copied
     * back and the labels are refreshed.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                List<PhotoElement> paths = (List<PhotoElement>) data.getSerializableExtra
                        (KEY_SELECT_LIST);

                isOrigin = data.getBooleanExtra(KEY_IS_ORIGIN, false);
                // Clearing and refilling, rather than reassigning, keeps the list instance the
                // grid adapter holds.
                selectPhotos.clear();
                selectPhotos.addAll(paths);
                gridAdapter.notifyDataSetChanged();
                updateCompleteText(selectPhotos.size());
            }
        }
    }

    /**
     * onSelect refuses to add once the list size reaches limit; for example, with limit 9 and 9
     * selected it shows a toast and adds nothing. onUnSelect removes the first equal element.
     */
    private PhotoGridAdapter.IOnSelectPhoto selectPhotoCallback = new PhotoGridAdapter
            .IOnSelectPhoto() {
        @Override public void onSelect(PhotoElement path) {
            if (selectPhotos.size() >= limit) {
                showToast(getString(R.string.toast_chose_pic_max_num, limit));
            } else {
                selectPhotos.add(path);
                updateCompleteText(selectPhotos.size());
            }
        }

        @Override public void onUnSelect(PhotoElement path) {
            selectPhotos.remove(path);
            updateCompleteText(selectPhotos.size());
        }
    };

    /**
     * The weak reference keeps queued messages from holding a destroyed activity; messages are
     * dropped once it has been collected or is finishing.
     */
    static class DefaultHandler extends Handler {
        WeakReference<SelectPhotoActivity> weakActivity;

        DefaultHandler(SelectPhotoActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            SelectPhotoActivity activity = weakActivity.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case HANDLER_START_LOADING_PHOTO:
                        activity.showLoadingView();
                        break;
                    case HANDLER_FINISH_LOADING_PHOTO:
                        activity.onFinishLoadingPhoto(msg.obj);
                        break;
                    case HANDLER_START_COMPRESS_PHOTO:
                        activity.showProgressDialog(R.string.handle_now);
                        break;
                    case HANDLER_FINISH_COMPRESS_PHOTO:
                        activity.finishCompress();
                        break;
                }
            }
        }
    }
}
