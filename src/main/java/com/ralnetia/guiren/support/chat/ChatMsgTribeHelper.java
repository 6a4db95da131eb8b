/*
 * Runs the actions a user can take on a single message in a group or meeting chat: favorite and
 * unfavorite, agree and withdraw agreement, report, retweet, spread, and switching between real
 * and anonymous identity. Each network action passes a SimpleResponseListener subclass to a
 * DamiInfo call. When the response has state code 0, the listener changes the MessageInfo in
 * place, writes the new value to the local MessageTable where needed, and notifies the Callback.
 * Any other state goes to otherCondition. The long-click dialog builds a list of labels from the
 * message's state and routes the chosen label back into these same methods. The anonymous flag is
 * stored per tribe id in the "sp_anony" preferences, so mTribe must be set before any method that
 * reads it without a null check.
 */
package com.ralnetia.guiren.support.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.NickName;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.ZanBean;
import com.ralnetia.guiren.bean.net.FavoriteResult;
import com.ralnetia.guiren.bean.net.NickNameResult;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.MessageTable;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.activity.AddReasonActivity;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.dynamic.SpreadDynamicActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.ui.share.ShareManager;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.PreferenceOperateUtils;
import com.ralnetia.guiren.utils.SPConst;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgTribeHelper {
    /**
     * Compared against mChatType: report uses it to pick the report endpoint, and isAnony uses it
     * to apply the meeting-role rule.
     */
    public static final int CHAT_TYPE_TRIBE = 200;
    public static final int CHAT_TYPE_MEETING = 300;

    /**
     * Cast from the Context passed to either constructor, so a context that is not a BaseActivity
     * throws ClassCastException there. The cast is needed because showToast, isModeInCall and
     * finish are BaseActivity methods.
     */
    private BaseActivity mContext;
    private Tribe mTribe;
    private int mChatType;
    /**
     * Holds one boolean per tribe under a key from SPConst.getSingleSpId. A missing key reads as
     * false, which means "not anonymous".
     */
    private PreferenceOperateUtils spoAnony;
    /**
     * Only stored here and read back through isOnLooker(); none of the action methods shown check
     * it.
     */
    private boolean isOnLooker = false;
    private OnChangeAnonyProfileListener onChangeAnonyStateListener;
    private ShareManager shareManager;
    private Callback callback;
    /**
     * Created lazily by spreadTextVoicePicMsgToDynamic and reused afterwards; that method replaces
     * its callback on every call.
     */
    ShareContentToDynamic shareToDynamicDialog;

    /**
     * 群消息支持的部分回调
     */
    public interface Callback {
        /**
         * 完成收藏操作
         * @param messageInfo
         */
        void favoriteMessage(MessageInfo messageInfo);

        /**
         * 完成取消收藏操作
         * @param messageInfo
         */
        void unFavoriteMessage(MessageInfo messageInfo);

        /**
         * 完成赞同操作
         * @param messageInfo
         */
        void zanMessage(MessageInfo messageInfo, ZanBean zanBean);

        /**
         * 完成取消赞同操作
         * @param messageInfo
         */
        void unZanMessage(MessageInfo messageInfo);

        /**
         * 切换收听方式
         */
        void changeVoicePlayMode();

        /**
         * 评论完成回调
         * @param messageInfo
         */
        void commentMessage(MessageInfo messageInfo);

        /**
         * 删除群消息
         * @param messageInfo
         */
        void removeMessage(MessageInfo messageInfo);
    }

    /**
     * Adapter whose four state-changing callbacks all funnel into onActionSuccess. The voice-mode,
     * comment and remove callbacks do nothing, so a subclass must override them to react to those
     * actions.
     */
    public static class SoftCallback implements Callback {
        public void onActionSuccess(MessageInfo messageInfo) {
        };

        @Override
        public void favoriteMessage(MessageInfo messageInfo) {
            onActionSuccess(messageInfo);
        }

        @Override
        public void unFavoriteMessage(MessageInfo messageInfo) {
            onActionSuccess(messageInfo);
        }

        @Override
        public void zanMessage(MessageInfo messageInfo, ZanBean zanBean) {
            onActionSuccess(messageInfo);
        }

        @Override
        public void unZanMessage(MessageInfo messageInfo) {
            onActionSuccess(messageInfo);
        }

        @Override
        public void changeVoicePlayMode() {

        }

        @Override
        public void commentMessage(MessageInfo messageInfo) {

        }

        @Override
        public void removeMessage(MessageInfo messageInfo) {

        }
    }

    /**
     * The context must be the hosting BaseActivity. The tribe supplies the id and the anonymity
     * and role fields that later calls read.
     */
    public ChatMsgTribeHelper(Context context, Callback callback, Tribe tribe, int chatType, boolean isOnLooker) {
        this.mContext = (BaseActivity) context;
        this.mTribe = tribe;
        this.mChatType = chatType;
        this.callback = callback;
        spoAnony = new PreferenceOperateUtils(mContext, "sp_anony");
        this.isOnLooker = isOnLooker;
    }

    /**
     * This constructor leaves mTribe null. favoriteMessage, report and
     * zanMessage return early until setTribe is called. isAnony, canToggleAnonyState,
     * showItemLongClickDialog and ignoreCurrentMsg read mTribe without a check, so they need it
     * set.
     */
    public ChatMsgTribeHelper(Context context, Callback callback, int chatType, boolean isOnLooker) {
        this.mContext = (BaseActivity) context;
        this.mChatType = chatType;
        this.callback = callback;
        spoAnony = new PreferenceOperateUtils(mContext, "sp_anony");
        this.isOnLooker = isOnLooker;
    }

    public void setTribe(Tribe tribe) {
        this.mTribe = tribe;
    }

    public int getChatType() {
        return mChatType;
    }

    /**
     * Blocks overlapping agree requests. The zanMessage listener sets it in onReqStart and clears
     * it in onFinish, so a tap made while a request is in flight returns early.
     */
    private boolean isRequestNet = false;

    /**
     * 修改群消息的收藏次数
     * @param messageInfo
     */
    public void updateFavoriteCountToDb(MessageInfo messageInfo){
        // MessageTable.updateFavoriteCount reads the counts from messageInfo, so callers change
        // the object in memory first and then call this.
        SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
        MessageTable messageTable = new MessageTable(db);
        messageTable.updateFavoriteCount(messageInfo);
    }

    public void toggleFavorite(MessageInfo messageInfo) {
        // A value of 0 means not favorited; any other value takes the unfavorite path.
        if (messageInfo.isfavorite == 0) {
            favoriteMessage(messageInfo);
        } else {
            unFavoriteMessage(messageInfo);
        }
    }

    /**
     * 收藏消息
     *
     * @param messageInfo
     */
    public void favoriteMessage(final MessageInfo messageInfo) {
        // mTribe is not sent in the request, but a null mTribe still returns early with no request
        // made.
        if (mTribe == null || messageInfo == null) {
            return;
        }

        SimpleResponseListener listener = new SimpleResponseListener(mContext) {
            @Override
            public void onSuccess(Object response) {
                FavoriteResult fr = (FavoriteResult) response;
                if (fr.state != null && fr.state.code == 0) {
                    Toast.makeText(mContext, R.string.favorite_success, Toast.LENGTH_SHORT).show();
                    // The pre-increment changes the field before the clamp. For example, 4 becomes
                    // 5, and a stored -1 becomes 0.
                    messageInfo.totalfavorite = Math.max(0, ++messageInfo.totalfavorite);
                    messageInfo.isfavorite = 1;
                    if(fr.data != null){
                        try{
                            // The server returns favoriteid as text. If it does not parse, the
                            // exception is swallowed and the old favoriteid stays; when that value
                            // is 0, a later unFavoriteMessage returns without a request.
                            messageInfo.favoriteid = Integer.valueOf(fr.data.favoriteid);
                        }catch(Exception e){
                        }
                    }
                    updateFavoriteCountToDb(messageInfo);
                    // This runs only after the database write, so the callback sees counts that
                    // are already saved.
                    callback.favoriteMessage(messageInfo);
                } else {
                    otherCondition(fr.state, mContext);
                }
            }
        };
        DamiInfo.favoriteWithId(1, messageInfo.id, listener);
    }

    /**
     * 取消收藏的消息
     *
     * @param messageInfo
     */
    public void unFavoriteMessage(final MessageInfo messageInfo) {
        // Unfavoriting is addressed by favoriteid, not by message id. With favoriteid 0 there is
        // nothing to send, so the method returns.
        if (mTribe == null || messageInfo == null || messageInfo.favoriteid == 0) {
            return;
        }

        SimpleResponseListener listener = new SimpleResponseListener(mContext) {
            @Override
            public void onSuccess(Object response) {
                BaseNetBean br = (BaseNetBean) response;
                if (br.state != null && br.state.code == 0) {
                    Toast.makeText(mContext, R.string.cancel_favorite_success, Toast.LENGTH_SHORT).show();
                    Logger.d(this, "favoritecount=" + messageInfo.totalfavorite);
                    // Example: 5 becomes 4, and 0 would become -1 but is clamped back to 0.
                    messageInfo.totalfavorite = Math.max(0, --messageInfo.totalfavorite);
                    messageInfo.isfavorite = 0;
                    // Clearing favoriteid means a repeated unfavorite returns early until
                    // favoriteMessage stores a new id.
                    messageInfo.favoriteid = 0;

                    updateFavoriteCountToDb(messageInfo);
                    callback.unFavoriteMessage(messageInfo);
                } else {
                    otherCondition(br.state, mContext);
                }
            }
        };
        DamiInfo.unFavorite(String.valueOf(messageInfo.favoriteid), listener);
    }

    /**
     * 举报
     *
     * @param messageInfo
     * @param reason
     */
    public void report(final MessageInfo messageInfo, String reason) {
        if (mTribe == null || messageInfo == null) {
            return;
        }

        SimpleResponseListener listener = new SimpleResponseListener(mContext) {

            @Override
            public void onSuccess(Object response) {
                BaseNetBean br = (BaseNetBean) response;
                if (br.state != null && br.state.code == 0) {
                    Toast.makeText(mContext, R.string.report_success, Toast.LENGTH_SHORT).show();
                } else  {
                    otherCondition(br.state, mContext);
                }
            }
        };

        // The endpoint depends on the chat type. For any type other than the two constants, no
        // request is sent and no toast appears.
        if(mChatType == CHAT_TYPE_TRIBE) {
            DamiInfo.reportMessage(mTribe.id, messageInfo.id, reason, listener);
        }else if(mChatType == CHAT_TYPE_MEETING) {
            DamiInfo.reportMeetingMessage(mTribe.id, messageInfo.id, reason, listener);
        }
    }

    /**
     * 赞同群消息
     *
     * @param messageInfo
     * @param isAnony
     */
    public void zanMessage(final MessageInfo messageInfo, final int isAnony) {
        if (mTribe == null || messageInfo == null) {
            return;
        }

        // Drops the call while an earlier agree request is still between onReqStart and onFinish.
        if (isRequestNet) {
            return;
        }

        SimpleResponseListener listener = new SimpleResponseListener(mContext) {

            @Override
            public void onReqStart() {
                isRequestNet = true;
                super.onReqStart();
            }

            @Override
            public void onSuccess(Object response) {
                ZanResultBean zr = (ZanResultBean) response;
                if (zr.state != null && zr.state.code == 0) {
                    // One endpoint toggles agreement, and the outcome is read from the server
                    // message text. If the code is 0 but the text matches neither branch, isAgree
                    // is left unchanged, yet updateIsZanToDb still writes it.
                    if (zr.state.msg.equals("赞成功")) {
                        Toast.makeText(mContext, "赞同成功", Toast.LENGTH_SHORT).show();
                        messageInfo.isAgree = 1;
                        ZanBean zb = zr.data;
                        // When the response has no data, a ZanBean is built from the logged-in
                        // user. In both cases isanonymity and uid are then overwritten with local
                        // values before the callback.
                        if (zb == null) {
                            zb = buildZanBean();
                        }
                        zb.isanonymity = isAnony;
                        zb.uid = DamiCommon.getUid(mContext);
                        callback.zanMessage(messageInfo, zb);
                    } else if (zr.state.msg.equals("取消赞成功")) {
                        Toast.makeText(mContext, "您已取消赞同", Toast.LENGTH_SHORT).show();
                        messageInfo.isAgree = 0;
                        callback.unZanMessage(messageInfo);
                    }
                    updateIsZanToDb(messageInfo);
                } else {
                    otherCondition(zr.state, mContext);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isRequestNet = false;
            }
        };
        // isAnony is sent as 1 or 0; parseItemLongClickAction works it out from isAnony() at click
        // time.
        DamiInfo.agreeMessage(mTribe.id, messageInfo.id, isAnony, listener);
    }

    /**
     * 修改赞同状态
     * @param messageInfo
     */
    public void updateIsZanToDb(MessageInfo messageInfo){
        // Only messageInfo.isAgree comes from the message here; the two -1 arguments are passed to
        // MessageTable unchanged.
        MessageTable table = new MessageTable(DBHelper.getDatabase(mContext));
        table.updateAgreeCommentCount(messageInfo.id, -1, -1, messageInfo.isAgree);
    }

    /**
     * Returns null when DamiCommon has no logged-in user; otherwise it fills displayname from
     * realname, plus the uid.
     */
    private ZanBean buildZanBean() {
        User login = DamiCommon.getLoginResult(mContext);
        if (login == null) {
            return null;
        }

        ZanBean zb = new ZanBean();
        zb.displayname = login.realname;
        zb.uid = DamiCommon.getUid(mContext);

        return zb;
    }

    /**
     * 群消息转发
     *
     * @param msgInfo
     */
    public void goToRetrweet(MessageInfo msgInfo) {
        // Delegates to the static form so code without a helper instance can open the same share
        // screen.
        goToSpreadContent(mContext, msgInfo);
    }

    /**
     * Opens ShareActivity with "type" 7 and the message as the "message" extra.
     * goToSpreadContentDetail below differs only in sending 6; ShareActivity interprets both
     * values.
     */
    public static void goToSpreadContent(Context mContext, MessageInfo msgInfo) {
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("type", 7);
        intent.putExtra("message", msgInfo);
        mContext.startActivity(intent);
    }

    public static void goToSpreadContentDetail(Context mContext, MessageInfo msgInfo) {
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("type", 6);
        intent.putExtra("message", msgInfo);
        mContext.startActivity(intent);
    }

    /**
     * 沟通某人
     *
     * @param messageInfo
     */
    public void communicatePeople(MessageInfo messageInfo) {
        // AddReasonActivity gets the message under "messageinfo" and an "apply_type" of 10.
        Intent intent = new Intent(mContext, AddReasonActivity.class);
        intent.putExtra("messageinfo", messageInfo);

        intent.putExtra("apply_type", 10);

        mContext.startActivity(intent);
    }

    public void showReportDialog(final MessageInfo msgInfo) {
        // The text of the tapped entry itself is sent as the report reason, so the reasons depend
        // on the current locale's string array.
        final String[] levelArray = mContext.getResources().getStringArray(R.array.report_message_cause);

        final Dialog dialog = new AlertDialog.Builder(mContext).setItems(levelArray,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(msgInfo, levelArray[which]);
                    }
                }).setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        dialog.show();
    }

    /**
     * 主动转发
     *
     * @param messageInfo
     */
    public void spreadToDy(MessageInfo messageInfo) {
        // Types 1 to 3 go through the in-app text dialog. Types 4 to 7 open SpreadDynamicActivity
        // with card data rebuilt from the message's fields. Any other type does nothing.
        switch (messageInfo.fileType) {
        // 文字、图片、语音
        case 1:
        case 2:
        case 3:
            spreadTextVoicePicMsgToDynamic(messageInfo);
            break;
        // 名片
        case 4:
            mContext.startActivity(SpreadDynamicActivity.getUserIntent(mContext,getUser(messageInfo)));
            break;
        // 群名片
        case 5:
            mContext.startActivity(SpreadDynamicActivity.getTribeIntent(mContext,getTribe(messageInfo)));
            break;
        // 会议名片
        case 6:
        	mContext.startActivity(SpreadDynamicActivity.getMeetingIntent(mContext,getTribe(messageInfo)));
        	break;
        // 链接
        case 7:
            mContext.startActivity(SpreadDynamicActivity.getWebIntent(mContext,
                    messageInfo.imgUrlS, messageInfo.title, messageInfo.content,
                    messageInfo.url));
            break;
        default:
            break;
        }
    }

    /**
     * Card messages store the entity id in url, the name in title, the small image in imgUrlS and
     * the description in content. This copies those fields back into a Tribe.
     */
    public static Tribe getTribe(MessageInfo messageInfo) {
        Tribe tribe = new Tribe();
        tribe.name = messageInfo.title;
        tribe.id = messageInfo.url;
        tribe.logosmall = messageInfo.imgUrlS;
        tribe.content = messageInfo.content;
        return tribe;
    }

    /**
     * Same field mapping for a person card: title is the name, url the uid, and content the
     * company.
     */
    public static User getUser(MessageInfo messageInfo) {
        User user = new User();
        user.realname = messageInfo.title;
        user.headsmall = messageInfo.imgUrlS;
        user.company = messageInfo.content;
        user.uid = messageInfo.url;
        return user;
    }

    /**
     * 转发语音、文字、图片
     *
     * @param messageInfo
     */
    private void spreadTextVoicePicMsgToDynamic(final MessageInfo messageInfo) {
        // Built only once, with the switch turned off. The callback is then set on every call so
        // it captures the message currently being spread.
        if (shareToDynamicDialog == null) {
            shareToDynamicDialog = new ShareContentToDynamic(mContext);
            shareToDynamicDialog.setEnableShowSwitch(false);
        }
        shareToDynamicDialog.setCallback(new ShareContentToDynamic.Callback() {

            // The overload with an anonymity flag is left empty here.
            @Override
            public void spread(String content, boolean isAnony) {
            }

            @Override
            public void spread(String content) {
                // Sends the message id and the user's text, then hides the window right away
                // without waiting for the response.
                DamiInfo.spreadDynamic(2, 0, messageInfo.id, "", "", "", "", content,
                        new SimpleResponseListener(mContext,R.string.request_internet_now) {
                            @Override
                            public void onSuccess(Object response) {
                                BaseNetBean br = (BaseNetBean) response;
                                if (br.state != null && br.state.code == 0) {
                                    showToast(R.string.spread_success);
                                } else {
                                    otherCondition(br.state, mContext);
                                }
                            }
                        });
                shareToDynamicDialog.hideWindow();
            }
        });
        shareToDynamicDialog.showWindow();
    }

    private String getString(int sid) {
        return mContext.getString(sid);
    }

    /**
     * 获取当前匿名状态，该方法的调用前提需要在{@link #setTribe(Tribe)} 设置群数据后调用
     * @return
     */
    public boolean isAnony() {
        // Equivalent to isAnony(true): the tribe rules first, then the stored per-tribe
        // preference.
        return isAnony(true);
    }

    /**
     * 获取当前匿名状态，该方法的调用前提需要在{@link #setTribe(Tribe)} 设置群数据后调用
     * @param isCheckPreference 是否检查偏好设置
     * @return
     */
    public boolean isAnony(boolean isCheckPreference) {
        // 群不允许匿名，或会议中自己是群主或管理员时，不使用匿名
        if (mTribe.allowanonymous == 0 || (mChatType == CHAT_TYPE_MEETING && mTribe.role > 0)) {
            return false;
        }

        // With isCheckPreference false the result is false on both paths. The preference only
        // counts when it is true and the tribe rules allow anonymity.
        return isCheckPreference ? isAnonyPref() : false;
    }

    /**
     * 获取当前的匿名偏好设置
     * @return
     */
    public boolean isAnonyPref() {
        // The key is built from the current tribe's id, so each tribe or meeting keeps its own
        // flag, with false as the default.
        return spoAnony.getBoolean(SPConst.getSingleSpId(mContext, mTribe.id), false);
    }

    /**
     * Returns true once a change has started, even though turning anonymity on completes later in
     * a network callback.
     */
    public boolean canToggleAnonyState(View view) {
        if (mTribe.allowanonymous == 0) {
            mContext.showToast(R.string.can_not_change_anony_mode_for_tribe);
            return false;
        }

        changeAnonyState(view);
        return true;
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old one, and null turns
     * notifications off.
     */
    public void setOnChangeAnonyProfileListener(OnChangeAnonyProfileListener listener) {
        onChangeAnonyStateListener = listener;
    }

    public interface OnChangeAnonyProfileListener {
        /**
         * 改变匿名信息回调，当返回NickName不为null时，说明是匿名业务
         *
         * @param nickName 匿名资料
         * @param view
         */
        void onChangeAnonyProfile(View view, NickName nickName);
    }

    /**
     * 改变名字状态
     */
    private void changeAnonyState(View view) {
        // 当前为匿名状态
        if (isAnony()) {
            spoAnony.setBoolean(SPConst.getSingleSpId(mContext, mTribe.id), false);
            if (onChangeAnonyStateListener != null) {
                onChangeAnonyStateListener.onChangeAnonyProfile(view, null);
            }
        } else {
            changeFakeProfile(view);
        }
    }

    public void changeFakeProfile(final View view) {
        // The preference becomes true only when data comes back. The listener is called whenever
        // the code is 0, so it can receive a null NickName.
        DamiInfo.getFakeProfile(mChatType, mTribe.id, null,
                new SimpleResponseListener(mContext, R.string.get_anony_name_now) {
                    @Override
                    public void onSuccess(Object response) {
                        NickNameResult nr = (NickNameResult) response;
                        if (nr.state != null && nr.state.code == 0) {

                            if (nr.data != null) {
                                spoAnony.setBoolean(SPConst.getSingleSpId(mContext, mTribe.id), true);
                            }

                            if (onChangeAnonyStateListener != null) {
                                onChangeAnonyStateListener.onChangeAnonyProfile(view, nr.data);
                            }
                        } else {
                            otherCondition(nr.state, mContext);
                        }
                    }
                });
    }

    /**
     * Shows a dialog that cannot be cancelled or dismissed from outside; its OK button finishes
     * the host activity.
     */
    private void destoryDialog(String msg) {
        AlertDialog builder = new AlertDialog.Builder(mContext).create();
        builder.setTitle(msg);
        builder.setButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mContext.finish();
            }
        });
        builder.setCancelable(false);// 不能取消
        builder.setCanceledOnTouchOutside(false);// 设置点击dialog外围不消失
        builder.show();
    }

    /**
     * Only changes the stored flag; no action method shown checks it.
     */
    public void setIsOnLooker(boolean isOnLooker) {
        this.isOnLooker = isOnLooker;
    }

    public boolean isOnLooker() {
        return isOnLooker;
    }

    /**
     * Uses the real name and small head image, or the fake name and fake head, depending on
     * isAnony(). It needs mTribe set and a non-null mLogin.
     */
    public void setUserNameAndHeader(MessageInfo msg, User mLogin) {
        if (!isAnony()) {
            msg.displayname = User.getUserName(mLogin);
            msg.headImgUrl = mLogin.headsmall;
        } else {
            msg.displayname = mLogin.fakename;
            msg.headImgUrl = mLogin.fakehead;
        }
    }

    /**
     * Builds the menu from the message's state. The favorite label comes first, the agree label is
     * inserted at index 1, and a voice message gets a play-mode label at index 0. Example: a voice
     * message that is neither favorited nor agreed gives [mode, favorite, zan]. The user's own
     * messages get no report or communication entry. Tribe type 1 adds retweet (not for voice) and
     * spread.
     */
    public void showItemLongClickDialog(final MessageInfo messageInfo) {
        final List<String> strList = new ArrayList<String>();
        // 不管是不是自己的消息，收藏、赞同一律可用
        if (messageInfo.isfavorite == 1) {
            strList.add(getString(R.string.cancel_favorite));
        } else {
            strList.add(getString(R.string.favorite));
        }

        if (messageInfo.isAgree == 1) {
            strList.add(1, getString(R.string.cancel_zan));
        } else {
            strList.add(1, getString(R.string.zan));
        }
        if (messageInfo.fileType == 3) {
            // 若是语音消息则检测当前播放状态
            if (mContext.isModeInCall()) {
                strList.add(0, getString(R.string.mode_in_speaker));
            } else {
                strList.add(0, getString(R.string.mode_in_call));
            }
        }

        // messageInfo.from must be non-null because equals is called on it.
        if (!messageInfo.from.equals(DamiCommon.getUid(mContext))) {
            // 自己没有权利进行匿名沟通
            if (messageInfo.isanonymity == 1) {
                strList.add(getString(R.string.communication));
            }
            strList.add(getString(R.string.report));
        }

        if (mTribe.type == 1 && messageInfo.fileType != 3) {
            strList.add(getString(R.string.retweet));
        }

        if (mTribe.type == 1) {
            strList.add(getString(R.string.spread));
        }

        final Dialog dialog = new AlertDialog.Builder(mContext).setItems(strList.toArray(new String[] {}),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dispatch goes by label text, not by position, so the menu order can
                        // differ between messages without changing which action runs.
                        parseItemLongClickAction(strList.get(which), messageInfo);
                    }
                }).setNegativeButton(getString(R.string.cancel), new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void parseItemLongClickAction(String result, final MessageInfo msgInfo) {
        // Each choice is matched by comparing it with string resources. Both play-mode labels lead
        // to the same callback, and the host decides which mode to switch to.
        if (result.equals(getString(R.string.comment))) {
        } else if (result.equals(getString(R.string.mode_in_speaker))) {
            callback.changeVoicePlayMode();
        } else if (result.equals(getString(R.string.mode_in_call))) {
            callback.changeVoicePlayMode();
        } else if (result.equals(getString(R.string.zan)) || result.equals(getString(R.string.cancel_zan))) {
            // Anonymity is read when the item is tapped, so a change made after the dialog opened
            // still applies.
            zanMessage(msgInfo, isAnony() ? 1 : 0);
        } else if (result.equals(getString(R.string.spread))) {
            spread(msgInfo);
        } else if (result.equals(getString(R.string.report))) {
            showReportDialog(msgInfo);
        } else if (result.equals(getString(R.string.favorite))) {
            favoriteMessage(msgInfo);
        } else if (result.equals(getString(R.string.cancel_favorite))) {
            unFavoriteMessage(msgInfo);
        } else if (result.equals(getString(R.string.delete))) {
            callback.removeMessage(msgInfo);
        } else if (result.equals(getString(R.string.communication))) {
            communicatePeople(msgInfo);
        } else if (result.equals(getString(R.string.retweet))) {
            goToRetrweet(msgInfo);
        }

    }

    private void spread(final MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }

        // The share link uses the message id for both query parameters.
        final String strUrl = "http://app.example/index.php/" + String.format("api?m=Forward&a=messagedetail&messageid=%s&id=%s&type=400", messageInfo.id,
                messageInfo.id);
        if (shareManager == null) {
            shareManager = new ShareManager(mContext);
        }

        // 只有语音和文字消息带内容
        String content = null;
        // Only text (1) and voice (3) messages carry content text; every other type, or a null
        // content, shares an empty string.
        if (3 == messageInfo.fileType || 1 == messageInfo.fileType) {
            content = messageInfo.content;
        }
        content = content == null ? "" : content;

        UMImage localImage = null;
        // The image depends on type: voice uses a bundled icon, a picture uses its small image
        // URL, and every other type uses a fixed logo URL.
        if (3 == messageInfo.fileType) {
            localImage = new UMImage(mContext, R.drawable.icon_spread_voice);
        } else if (2 == messageInfo.fileType) {
            localImage = new UMImage(mContext, messageInfo.imgUrlS);
        } else {
            localImage = new UMImage(mContext, "http://app.example/Public/img/app-logo.png");
        }
        shareManager.setShareContent(localImage, getString(R.string.spread_message_title), content, strUrl);
        shareManager.showShareWindow(mContext);
        // These callbacks fire when the user picks a target in the share window, so they run after
        // this method has returned.
        shareManager.setDyCallback(new ShareManager.CallDyback() {
            @Override
            public void spreadDy() {
                spreadToDy(messageInfo);
            }

            @Override
            public void spreadChat() {
                // Voice messages cannot be retweeted into a chat; the user gets a toast instead.
                if (3 == messageInfo.fileType) {
                    MyUtils.showToast(R.string.can_not_spread_voice_to_chat);
                } else {
                    goToRetrweet(messageInfo);
                }

            }

            @Override
            public void favorite() {
                favoriteMessage(messageInfo);
            }

            @Override
            public void setSinaContent() {
                // The text is the title, then the detail string, then the link, passed together
                // with the same link.
                shareManager.shareWebLink("", "http://app.example/Public/img/app-logo.png",
                        getString(R.string.spread_message_title) + getString(R.string.share_sina_detail) + strUrl,
                        strUrl);
            }

        });
    }

    public boolean ignoreCurrentMsg(MessageInfo msg) {
        // Returns true for null messages, the user's own messages, messages addressed to a
        // different tribe id, and messages whose parentid is not "0". parentid must be non-null
        // and mTribe must be set.
        if (msg == null || TextUtils.equals(msg.from, DamiCommon.getUid(mContext))
                || !TextUtils.equals(msg.to, mTribe.id) || !msg.parentid.equals("0")) {
            return true;
        }

        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here so the share window can finish. Nothing
        // is forwarded until spread has created the manager.
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The response type that zanMessage casts to; data can be null, which zanMessage handles with
     * buildZanBean.
     */
    public static class ZanResultBean extends BaseNetBean {
        public ZanBean data;
    }
}
