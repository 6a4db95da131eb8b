/*
 * Lists a target user's tags in a pull-to-refresh list, with a like count and a heart icon per
 * tag. doOnCreate reads the target user from the "user" extra and the logged-in user, then wires
 * the row listeners: a tap opens ZanTagUserListActivity for that tag, and a long press offers
 * deletion only when the viewer is the target. The title bar button opens an input dialog whose
 * text is sent as a new tag. Each server reply counts as success only when state is non-null with
 * code 0, and only then is the adapter changed; any other reply goes to otherCondition.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.TagBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.TagListResult;
import com.ralnetia.guiren.bean.net.TagResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.BasePullToRefreshListActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.utils.Logger;

import java.util.List;

public class TagListActivity extends
        BasePullToRefreshListActivity<TagListActivity.MyAdapter, TagBean> {

    /**
     * User whose tags are listed; mUser is the logged-in user and is compared with it to decide
     * permissions.
     */
    private User tUser;
    private User mUser;
    /**
     * Created the first time the add dialog is needed and reused after that.
     */
    ShareContentToDynamic addTagDialog;

    @Override
    protected void doOnCreate() {
        // Both users are read before super.doOnCreate so they are already set if the base setup
        // calls requestNet, which uses tUser.uid.
        tUser = (User) getIntent().getSerializableExtra("user");
        mUser = DamiCommon.getLoginResult(mContext);
        super.doOnCreate();
        mListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped tag is passed to the next screen so it can list that tag's
                        // users.
                        TagBean bean = mAdapter.getItem(position);
                        startActivity(ZanTagUserListActivity.getIntent(
                                mContext, bean));
                    }
                });
        // 是自己进入才可以长按删除
        if (isSelf()) {
            mListView.getRefreshableView().setOnItemLongClickListener(
                    new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, int position, long id) {
                            showDeleteDialog(mAdapter.getItem(position));
                            // Returning true consumes the long press, so the ordinary item click
                            // is not also delivered.
                            return true;
                        }
                    });
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(R.string.tag);
        mTitleBar.setLogo(R.drawable.titlebar_back);
        // The button is shown to every viewer; the follow check runs only after text has been
        // entered.
        mTitleBar.addRightButtonView(R.drawable.titlebar_more)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAddTagDialog();
                    }
                });
    }

    private boolean isSelf() {
        // equals is called on mUser, so a login result must be present.
        return mUser.equals(tUser);
    }

    // 能否添加标签
    private boolean canAddTag() {
        // Adding is allowed when tUser.isfollow equals 3 or when the viewer is the target user.
        return tUser.isfollow == 3 || isSelf();
    }

    public static Intent getIntent(Context context, User user) {
        Intent intent = new Intent(context, TagListActivity.class);
        intent.putExtra("user", user);
        return intent;
    }

    @Override
    protected List<TagBean> getDataList(BaseNetBean data) {
        return ((TagListResult) data).data;
    }

    @Override
    protected void requestNet(int page, SimpleResponseListener listener) {
        // The page is taken from listPageManager, not from the page argument.
        DamiInfo.getUserTagList(tUser.uid, listPageManager.getPage(), listener);
    }

    @Override
    protected MyAdapter getAdapter() {
        return new MyAdapter();
    }

    private void showAddTagDialog() {
        if (addTagDialog == null) {
            addTagDialog = new ShareContentToDynamic((Activity) mContext);
        }
        // Title, hint, button text and callback are set on every show, on a reused instance as
        // well.
        addTagDialog.setTitle(R.string.add_tags);
        addTagDialog.setEditHint(R.string.input_tag);
        addTagDialog.setConfirmBtnText(R.string.ok);
        addTagDialog.setCallback(new ShareContentToDynamic.Callback() {
            @Override
            public void spread(String text, boolean isAnony) {
            }

            @Override
            public void spread(String text) {
                // The window closes before the permission check, so rejected text is dropped and
                // only a toast is shown.
                addTagDialog.hideWindow();
                if (!canAddTag()) {// 关注关系不对
                    showToast(R.string.add_tag_if_follow_each_other);
                    return;
                }
                addRemoteTags(text);
            }
        });
        addTagDialog.showWindow();
    }

    private void addRemoteTags(String tags) {
        Logger.d(this, tags);
        DamiInfo.addUserTag(tUser.uid, tags, new SimpleResponseListener(
                mContext, R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                TagResult data = (TagResult) o;
                if (data.state != null && data.state.code == 0) {
                    // The tag returned by the server is added to the adapter directly, with no
                    // reload of the list.
                    mAdapter.add(data.data, true);
                    showToast(R.string.add_tags_success);
                    // Asks ProfileActivity to refresh this uid so it can reflect the new tag.
                    ProfileActivity.sendRefresh(mContext, tUser.uid);
                } else {
                    otherCondition(data.state, TagListActivity.this);
                }
            }
        });
    }

    private void showDeleteDialog(final TagBean tagBean) {
        // The menu has a single entry, so which is not examined: any choice deletes.
        showMutiDialog(null, new String[]{getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DamiInfo.delUserTag(tagBean.id,
                                new SimpleResponseListener(mContext,
                                        R.string.request_internet_now) {
                                    @Override
                                    public void onSuccess(Object o) {
                                        BaseNetBean data = (BaseNetBean) o;
                                        if (data.state != null
                                                && data.state.code == 0) {
                                            showToast(R.string.delete_success);
                                            ProfileActivity.sendRefresh(
                                                    mContext, tUser.uid);
                                            // The row is removed only after the server confirms,
                                            // so a failed delete leaves it in the list.
                                            mAdapter.removeItem(tagBean);
                                        } else {
                                            otherCondition(data.state,
                                                    TagListActivity.this);
                                        }
                                    }
                                });
                    }
                });
    }

    public class MyAdapter extends BasePullRefreshAdapter<TagBean> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its holder attached only when no view is recycled;
            // recycled rows keep their holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_tag_list, parent,
                        false);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            TagBean bean = getItem(position);
            vh.tvTag.setText(bean.tag);
            vh.tvZanNum.setText(String.valueOf(bean.num));
            // Only isAgree == 1 shows the filled heart; any other value shows the normal icon.
            if (bean.isAgree == 1) {
                vh.ivZan.setImageResource(R.drawable.icon_hear_on);
            } else {
                vh.ivZan.setImageResource(R.drawable.icon_hear_normal);
            }
            // One shared listener serves all rows; the bean is stored on the icon again at each
            // bind, so a recycled row points at its current tag.
            vh.ivZan.setOnClickListener(zanClickListener);
            vh.ivZan.setTag(bean);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

    }

    /**
     * 点赞
     */
    private View.OnClickListener zanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the bean that getView stored on the heart icon.
            final TagBean tagBean = (TagBean) v.getTag();
            DamiInfo.zanCancelUserTag(tagBean.id,
                    new SimpleResponseListener(mContext) {
                        @Override
                        public void onSuccess(Object o) {
                            BaseNetBean data = (BaseNetBean) o;
                            if (data.state != null && data.state.code == 0) {
                                // Toggles locally once the server accepts: isAgree 0 with num 5
                                // becomes 1 and 6, and unliking 1 with 6 returns to 0 and 5. This
                                // relies on isAgree being 0 or 1.
                                tagBean.isAgree = 1 - tagBean.isAgree;
                                tagBean.num = tagBean.isAgree == 1 ? tagBean.num + 1
                                        : tagBean.num - 1;
                                // Redraws the rows so the new icon and count appear.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                otherCondition(data.state, TagListActivity.this);
                            }
                        }
                    });
        }
    };

    static class ViewHolder {
        @Bind(R.id.tv_tag)
        TextView tvTag;
        @Bind(R.id.iv_zan)
        ImageView ivZan;
        @Bind(R.id.tv_zan_num)
        TextView tvZanNum;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
