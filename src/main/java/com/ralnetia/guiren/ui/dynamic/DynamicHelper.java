/*
 * Builds the row view of one feed item and carries out the item's actions against the server.
 * getView picks a view kind with getViewType, reuses the LocalBaseViewHolder kept as the row's tag
 * when its kind matches, and otherwise has createView inflate the base layout plus one content
 * layout. bindView then fills the header, the spreader's words, the content for that kind and,
 * when FLAG_SHOW_ACTION is set, the action bar. Each action calls DamiInfo; on a reply with state
 * code 0 it changes the bean in place, tells mCallback and calls sendUpdate, and any other state
 * goes to otherCondition. Comments depend on state set beforehand: setCommentHolder or
 * setCommentHolderForReply chooses the target, and isAnony is read at send time.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.DynamicBean.CommentBean;
import com.ralnetia.guiren.bean.DynamicBean.TypeHolder;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.DynamicNotifyListResult.JsonContent;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.CommentItemClickHelper;
import com.ralnetia.guiren.support.view.ChatBoxGridView;
import com.ralnetia.guiren.support.view.HeadView;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.ui.activity.ReportActivity;
import com.ralnetia.guiren.ui.activity.WebActivity;
import com.ralnetia.guiren.ui.chat.detail.ChatMsgDetailActivity;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds and binds the view of one dynamic (DyBaseLayout with a content view by kind) and does
 * its actions: comment or reply (optionally anonymous), agree, spread, delete, and the comment
 * menu. Results go to the DyCallback and, for other screens, out as broadcasts.
 */
public class DynamicHelper {

	/** a tap on the item's text opens its detail page */
	public static final int FLAG_CLICK_TO_DETAIL = 2;
	/** the item shows its own delete/agree/comment/spread bar */
	public static final int FLAG_SHOW_ACTION = 65536;

	/**
	 * Sent by deleteDynamic after the server confirms, with the deleted dynamic's id under the
	 * extra "id".
	 */
	public static final String ACTION_DELETE_DYNAMIC = "com.ralnetia.guiren.intent.action.DELETE_DYNAMIC";

	/** spread type of a dynamic spread again (jsoncontent.type 7) */
	public static final int SPREAD_TYPE_DYNAMIC = 7;

	/**
	 * These values are the adapter's item view types, so they must stay in 0 to VIEW_TYPE_COUNT -
	 * 1; adding a kind means raising the count.
	 */
	static final int VIEW_TYPE_DYNAMIC = 0;
	static final int VIEW_TYPE_MSG_TEXT = 1;
	static final int VIEW_TYPE_MSG_PIC = 2;
	static final int VIEW_TYPE_CARD = 3;
	static final int VIEW_TYPE_COUNT = 4;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The two flags are separate bits (2 and 65536), so they combine with | and disableFlag can
	 * clear either one alone.
	 */
	private int mFlags = FLAG_CLICK_TO_DETAIL | FLAG_SHOW_ACTION;
	/**
	 * Starts as the no-op soft callback and setCallback never stores null, so the calls on
	 * mCallback need no null checks.
	 */
	private DyCallback mCallback = new DyCallback.DySoftCallback();
	/**
	 * One switch shared by every comment this helper sends.
	 */
	private boolean isAnony = false;
	/**
	 * Filled lazily by getLogin and cleared by updateLogin.
	 */
	private User mLogin;

	// the target of the next comment: a dynamic, and the comment answered (null: none)
	private TypeHolder mCommentHolder;
	/**
	 * Used only when commentMessage is called with the same object as mCommentHolder.
	 */
	private CommentBean mReplyTo;

	/**
	 * The answer of commentDynamic (and of addProfileComment): the comment as stored.
	 */
	public static class CommentDynamicResult extends BaseNetBean {
		/**
		 * May be null; commentMessage still counts the comment but then adds nothing to the list.
		 */
		public CommentBean data;
	}

	/**
	 * The views of one item; kept as the tag of its root.
	 */
	public static class LocalBaseViewHolder {
		/**
		 * The kind these views were built for; getView compares it with the bean's kind before
		 * reusing them.
		 */
		public int viewType;
		/**
		 * Returned as the row view and carries this holder as its tag.
		 */
		public DyBaseLayout layoutBase;
		public HeadView headView;
		public DyTopView topView;
		public TextView tvSpreadWord;
		public DyActionView actionView;
		// VIEW_TYPE_DYNAMIC
		public DyDynamicLayout layoutDynamic;
		public TextView tvSpreadUserName;
		public TextView tvSpreadUserInfo;
		/**
		 * Set for both VIEW_TYPE_DYNAMIC and VIEW_TYPE_MSG_TEXT; fields of the other kinds stay
		 * null in a holder.
		 */
		public AbstractWrappedTextView tvContent;
		// VIEW_TYPE_MSG_*
		public TextView tvMsgInfo;
		public ImageView ivPicture;
		// VIEW_TYPE_CARD
		public View layoutCard;
		public ImageView ivCardHeader;
		public TextView tvCardTitle;
		public TextView tvCardContent;
		public TextView tvCardLabel;
	}

	public DynamicHelper(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public DynamicHelper disableFlag(int flag) {
		// Clears only the given bits. For example, disableFlag(FLAG_SHOW_ACTION) leaves 2, so text
		// taps still open details but the action bar is hidden. Returns this so calls can be
		// chained.
		mFlags &= ~flag;
		return this;
	}

	private boolean hasFlag(int flag) {
		// True when any bit of flag is set.
		return (mFlags & flag) != 0;
	}

	public void setCallback(DyCallback callback) {
		// A null callback falls back to the no-op one.
		mCallback = callback == null ? new DyCallback.DySoftCallback() : callback;
	}

	/**
	 * The signed-in user, read once; updateLogin reads it again.
	 */
	public User getLogin() {
		// When no login result is found, mLogin stays null and the next call reads again.
		if (mLogin == null) {
			mLogin = DamiCommon.getLoginResult(mContext);
		}
		return mLogin;
	}

	public void updateLogin() {
		mLogin = null;
	}

	public boolean isSelf(TypeHolder bean) {
		User login = getLogin();
		// An empty login uid never matches, so an item whose uid is also empty does not count as
		// the user's own.
		return login != null && bean != null && !TextUtils.isEmpty(login.uid) && login.uid.equals(bean.uid);
	}

	/** whether comments are sent anonymously */
	public boolean isAnony() {
		return isAnony;
	}

	/**
	 * Flips the anonymous mode of the comments; the caller restyles the chat box and v.
	 */
	public void toggleAnony(View v) {
		isAnony = !isAnony;
	}

	/**
	 * The uid a name span links to: none for someone anonymous.
	 */
	public String getSpanNameUid(int reisanonymous, String toid) {
		// Only the value 1 hides the link; any other value returns toid as given.
		return reisanonymous == 1 ? null : toid;
	}

	/**
	 * The chat box's grid page with the anonymous switch; its clicks go to listener.
	 */
	public static View setUpChatBoxGrid(ChatBoxManager chatBoxManager, View.OnClickListener listener,
			Context context, boolean isAnony) {
		List<View> items = new ArrayList<View>();
		// Built with the "off" icon; toggleAnonyText below sets the shown state from isAnony once
		// the page is added.
		View anonymousView = ChatBoxGridView.buildGridItemView(context, context.getString(R.string.chat_anony_name),
				R.drawable.chat_grid_anonymous_off, R.id.chat_box_grid_anony);
		anonymousView.setOnClickListener(listener);
		items.add(anonymousView);
		chatBoxManager.addGridPageView(ChatBoxGridView.buildPageView(context, items));
		ChatBoxGridView.toggleAnonyText(anonymousView, isAnony);
		// Returned so the caller can restyle the switch when it toggles; the
		// R.id.chat_box_grid_anony id lets the listener tell this click apart.
		return anonymousView;
	}

	/* ---------------- comments ---------------- */

	/** The next comment goes to this dynamic itself. */
	public void setCommentHolder(TypeHolder bean) {
		mCommentHolder = bean;
		// Clearing the reply keeps an earlier reply target from being used again.
		mReplyTo = null;
	}

	/** The next comment on bean answers comment. */
	public void setCommentHolderForReply(TypeHolder bean, CommentBean comment) {
		mCommentHolder = bean;
		mReplyTo = comment;
	}

	/**
	 * Sends the trimmed text as a comment on bean (an answer when setCommentHolderForReply chose
	 * one of its comments); empty text is refused.
	 */
	public void commentMessage(String content, final TypeHolder bean) {
		// A null bean sends nothing and shows no toast.
		if (bean == null) {
			return;
		}
		// Null counts as empty, and trimming means whitespace alone is refused; for example "  "
		// becomes "" and shows the toast.
		content = content == null ? "" : content.trim();
		if (content.length() == 0) {
			showToast(R.string.input_can_not_be_empty);
			return;
		}
		// Identity test: if a reply was chosen on dynamic A and the text is sent on dynamic B, B
		// gets a plain comment with no reply target.
		CommentBean reply = bean == mCommentHolder ? mReplyTo : null;
		// Without a reply target the request carries toid "0", no toname and reisanonymous 0.
		String toid = reply == null ? "0" : reply.uid;
		String toname = reply == null ? null : reply.uname;
		int reisanonymous = reply == null ? 0 : reply.isanonymous;
		DamiInfo.commentDynamic(bean.id, content, isAnony ? 1 : 0, toid, toname, reisanonymous,
				new SimpleResponseListener(mContext, R.string.request_internet_now) {
					@Override
					public void onSuccess(Object o) {
						CommentDynamicResult result = (CommentDynamicResult) o;
						// A missing state is treated as failure and passed to otherCondition along
						// with nonzero codes.
						if (result.state != null && result.state.code == 0) {
							showToast(R.string.comment_success);
							// the next comment goes to the dynamic again
							setCommentHolder(bean);
							// The count rises even when the reply holds no comment data.
							bean.totalcomment++;
							if (result.data != null) {
								if (bean.commentlist == null) {
									bean.commentlist = new ArrayList<CommentBean>();
								}
								// Index 0 puts the new comment first in the list.
								bean.commentlist.add(0, result.data);
							}
							// The callback runs first so this screen refreshes, then the broadcast
							// updates the other lists.
							mCallback.onCommentSuccess(bean, result.data);
							sendUpdate(bean);
						} else {
							otherCondition(result.state, mContext);
						}
					}
				});
	}

	/**
	 * Copy for any comment; delete for one's own comments and any comment on one's own dynamic;
	 * report for others' comments.
	 */
	public void showCommentLongClickDialog(final CommentBean comment, final TypeHolder bean) {
		if (comment == null) {
			return;
		}
		User login = getLogin();
		// When nobody is signed in, no comment counts as the user's own.
		boolean isMine = login != null && TextUtils.equals(login.uid, comment.uid);
		CommentItemClickHelper helper = new CommentItemClickHelper(mContext) {
			@Override
			public void onCopy() {
				// A comment without content copies an empty string.
				MyTextUtils.copyText(mContext, comment.content == null ? "" : comment.content.content);
				showToast(R.string.copy_successfull);
			}

			@Override
			public void onDelete() {
				deleteComment(comment, bean);
			}

			@Override
			public void onReport() {
				mContext.startActivity(ReportActivity.getIntent(mContext, comment.id,
						ReportActivity.TYPE_REPORT_DYNAMIC_COMMENT));
			}
		};
		// Copy is always offered. An own comment on someone else's dynamic gets copy and delete;
		// another user's comment on one's own dynamic gets copy, delete and report; another user's
		// comment elsewhere gets copy and report.
		helper.withCopy();
		if (isMine || isSelf(bean)) {
			helper.withDelete();
		}
		if (!isMine) {
			helper.withReport();
		}
		helper.showDialog();
	}

	private void deleteComment(final CommentBean comment, final TypeHolder bean) {
		DamiInfo.delDynamicComment(comment.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean result = (BaseNetBean) o;
				if (result.state != null && result.state.code == 0) {
					showToast(R.string.delete_success);
					if (bean != null) {
						// The guard keeps the count from going below zero if it is already 0.
						if (bean.totalcomment > 0) {
							bean.totalcomment--;
						}
						if (bean.commentlist != null) {
							// Removes every entry with the comment's id, not only the first.
							removeComment(bean.commentlist, comment.id);
						}
						sendUpdate(bean);
					}
					// Runs even when bean is null, so the callback must accept a null holder.
					mCallback.onDeleteCommentSuccess(bean, comment);
				} else {
					otherCondition(result.state, mContext);
				}
			}
		});
	}

	private static void removeComment(List<CommentBean> list, String id) {
		// Removing through the iterator avoids the ConcurrentModificationException that
		// list.remove would raise during iteration.
		for (Iterator<CommentBean> it = list.iterator(); it.hasNext();) {
			if (TextUtils.equals(it.next().id, id)) {
				it.remove();
			}
		}
	}

	/* ---------------- agree, spread, delete ---------------- */

	/**
	 * Agrees with bean, or takes the agree back when the user already agreed.
	 */
	public void zanMessage(final TypeHolder bean) {
		if (bean == null) {
			return;
		}
		// Chosen when tapped: the reply applies the opposite of the state seen then, even if the
		// bean changed while the request was running.
		final boolean cancel = bean.iszan == 1;
		SimpleResponseListener listener = new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object o) {
				BaseNetBean result = (BaseNetBean) o;
				if (result.state != null && result.state.code == 0) {
					// The user who agreed, stamped now, is handed to the callback for both agree
					// and take-back.
					DynamicBean.ZanBean zan = buildZanBean(new DynamicBean.ZanBean());
					if (cancel) {
						bean.iszan = 0;
						// Keeps the count at zero or above when the server and local counts
						// differ.
						if (bean.totalzan > 0) {
							bean.totalzan--;
						}
						mCallback.onCancelZanSuccess(bean, zan);
					} else {
						bean.iszan = 1;
						bean.totalzan++;
						mCallback.onZanSuccess(bean, zan);
					}
					sendUpdate(bean);
				} else {
					otherCondition(result.state, mContext);
				}
			}
		};
		if (cancel) {
			DamiInfo.cancelZanDynamic(bean.id, listener);
		} else {
			DamiInfo.zanDynamic(bean.id, 0, listener);
		}
	}

	/**
	 * Asks for a short text (real-name or anonymous) and spreads bean to the feed with it.
	 */
	public void spread(final TypeHolder bean) {
		// The share dialog needs an Activity, so any other context does nothing.
		if (bean == null || !(mContext instanceof Activity)) {
			return;
		}
		final ShareContentToDynamic dialog = new ShareContentToDynamic((Activity) mContext);
		dialog.setEnableShowSwitch(true);
		dialog.setCallback(new ShareContentToDynamic.Callback() {
			@Override
			public void spread(String text) {
				// The one-argument form always spreads under the real name.
				spread(text, false);
			}

			@Override
			public void spread(String text, final boolean anony) {
				DamiInfo.spreadDynamic(SPREAD_TYPE_DYNAMIC, anony ? 1 : 0, bean.id, "", "", "", "", text,
						new SimpleResponseListener(mContext, R.string.request_internet_now) {
							@Override
							public void onSuccess(Object o) {
								BaseNetBean result = (BaseNetBean) o;
								if (result.state != null && result.state.code == 0) {
									// The dialog closes only on success, so after a failure the
									// text stays there for another try.
									dialog.hideWindow();
									showToast(R.string.spread_success);
									bean.totalkuosan++;
									// buildZanBean accepts a SpreadBean because the type parameter
									// is bounded by ZanBean; the anonymous mark is set afterwards.
									DynamicBean.SpreadBean spreadBean = buildZanBean(new DynamicBean.SpreadBean());
									spreadBean.isanonymous = anony ? 1 : 0;
									mCallback.onSpreadSuccess(bean, spreadBean);
									sendUpdate(bean);
									// A second broadcast, on top of sendUpdate's, for receivers of
									// this refresh action.
									mContext.sendBroadcast(new Intent("com.ralnetia.guiren.intent.action.REFRESH_DYNAMIC"));
								} else {
									otherCondition(result.state, mContext);
								}
							}
						});
			}
		});
		dialog.showWindow();
	}

	/**
	 * After a confirmation deletes the user's own dynamic.
	 */
	public void deleteDynamic(final TypeHolder bean) {
		// The null listener on cancel just dismisses; nothing is sent until confirm is pressed.
		new AlertDialog.Builder(mContext).setMessage(R.string.confirm_delete)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DamiInfo.deleteDynamic(bean.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
							@Override
							public void onSuccess(Object o) {
								BaseNetBean result = (BaseNetBean) o;
								if (result.state != null && result.state.code == 0) {
									showToast(R.string.delete_success);
									// The callback runs first so the list this helper serves drops
									// the row, then the broadcast passes the id to other screens.
									mCallback.onDeleteItemSuccess(bean);
									Intent intent = new Intent(ACTION_DELETE_DYNAMIC);
									intent.putExtra("id", bean.id);
									mContext.sendBroadcast(intent);
								} else {
									otherCondition(result.state, mContext);
								}
							}
						});
					}
				}).show();
	}

	/**
	 * The helper starts no screen for a result; the detail page passes its results here too.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** the signed-in user as the one who agreed or spread, now */
	private <T extends DynamicBean.ZanBean> T buildZanBean(T zan) {
		// When nobody is signed in, the user fields stay unset but the time is still stamped.
		User login = getLogin();
		if (login != null) {
			zan.uid = login.uid;
			zan.realname = login.realname;
			zan.headsmall = login.headsmall;
			zan.company = login.company;
			zan.post = login.post;
			zan.bigv = login.bigv;
		}
		// Seconds, the same unit as bean.createtime, which bindView formats with
		// formatSecToReadable.
		zan.createtime = System.currentTimeMillis() / 1000;
		return zan;
	}

	/** Lists showing bean take its new counts. */
	private void sendUpdate(TypeHolder bean) {
		Intent intent = new Intent(DyDetailActivity.ACTION_UPDATE_DYNAMIC_LIST);
		// The whole bean travels as the extra, with the counts and comment list already changed.
		intent.putExtra(DyDetailActivity.KEY_TYPEHOLDER, bean);
		mContext.sendBroadcast(intent);
	}

	/* ---------------- the item view ---------------- */

	/**
	 * The kind of view bean needs: text and pictures (also a spread dynamic), a chat message as
	 * text or voice, a chat picture, or a card (meeting, tribe, user, link).
	 */
	public static int getViewType(TypeHolder bean) {
		JsonContent json = bean.jsoncontent;
		// Without jsoncontent the item is a plain dynamic.
		if (json == null) {
			return VIEW_TYPE_DYNAMIC;
		}
		switch (json.type) {
		case 2:
			// Only fileType 2 gets the picture view; any other fileType, including voice (3), gets
			// the text view, where bindMessage shows the voice mark.
			return json.fileType == 2 ? VIEW_TYPE_MSG_PIC : VIEW_TYPE_MSG_TEXT;
		case 3:
		case 4:
		case 5:
		case 6:
			// Types 3 to 6 are cards; 7 (a spread dynamic) and all other values fall to the
			// default.
			return VIEW_TYPE_CARD;
		default:
			return VIEW_TYPE_DYNAMIC;
		}
	}

	/**
	 * The view of bean: convertView again when it is of the same kind, else a new one.
	 */
	public View getView(View convertView, TypeHolder bean) {
		int viewType = getViewType(bean);
		LocalBaseViewHolder holder = null;
		// The instanceof check means a convertView without this holder as its tag is never reused.
		if (convertView != null && convertView.getTag() instanceof LocalBaseViewHolder) {
			holder = (LocalBaseViewHolder) convertView.getTag();
			// A recycled view of another kind is discarded and a new one is built, since its
			// content layout cannot be rebound.
			if (holder.viewType != viewType) {
				holder = null;
			}
		}
		if (holder == null) {
			holder = createView(viewType);
		}
		bindView(holder, bean);
		// When reused, this is convertView itself.
		return holder.layoutBase;
	}

	private LocalBaseViewHolder createView(int viewType) {
		LocalBaseViewHolder holder = new LocalBaseViewHolder();
		holder.viewType = viewType;
		holder.layoutBase = (DyBaseLayout) mInflater.inflate(R.layout.dy_item_base_custom, null);
		holder.headView = (HeadView) holder.layoutBase.findViewById(R.id.layout_header_mvp);
		holder.topView = (DyTopView) holder.layoutBase.findViewById(R.id.tv_user_name);
		holder.tvSpreadWord = (TextView) holder.layoutBase.findViewById(R.id.tv_spread_word);
		holder.actionView = (DyActionView) holder.layoutBase.findViewById(R.id.layout_dy_action);
		View content;
		switch (viewType) {
		case VIEW_TYPE_MSG_TEXT:
			// Inflated with layoutBase as the parent but not attached, so the content gets layout
			// params from that parent; setContentView attaches it later.
			content = mInflater.inflate(R.layout.dy_item_msg_textvoice, holder.layoutBase, false);
			holder.tvContent = (AbstractWrappedTextView) content.findViewById(R.id.tv_content);
			holder.tvMsgInfo = (TextView) content.findViewById(R.id.tv_spread_msg_info);
			break;
		case VIEW_TYPE_MSG_PIC:
			content = mInflater.inflate(R.layout.dy_item_msg_pic, holder.layoutBase, false);
			holder.ivPicture = (ImageView) content.findViewById(R.id.iv_picture);
			holder.tvMsgInfo = (TextView) content.findViewById(R.id.tv_spread_msg_info);
			break;
		case VIEW_TYPE_CARD:
			content = mInflater.inflate(R.layout.dy_item_card, holder.layoutBase, false);
			holder.layoutCard = content.findViewById(R.id.layout_card);
			holder.ivCardHeader = (ImageView) content.findViewById(R.id.iv_card_header);
			holder.tvCardTitle = (TextView) content.findViewById(R.id.tv_card_title);
			holder.tvCardContent = (TextView) content.findViewById(R.id.tv_card_content);
			holder.tvCardLabel = (TextView) content.findViewById(R.id.tv_card_label);
			break;
		default:
			content = mInflater.inflate(R.layout.dy_item_dy_spread_custom, holder.layoutBase, false);
			// Here the content root is itself the DyDynamicLayout.
			holder.layoutDynamic = (DyDynamicLayout) content;
			holder.tvSpreadUserName = (TextView) content.findViewById(R.id.tv_user_name_spread);
			holder.tvSpreadUserInfo = (TextView) content.findViewById(R.id.tv_user_info_spread);
			holder.tvContent = (AbstractWrappedTextView) content.findViewById(R.id.tv_content);
			break;
		}
		holder.layoutBase.setContentView(content);
		// The tag is what getView reads back when the row is recycled.
		holder.layoutBase.setTag(holder);
		return holder;
	}

	private void bindView(final LocalBaseViewHolder holder, final TypeHolder bean) {
		// Read once and reused by the head, the name info and the profile click.
		final boolean anony = bean.isAnony();
		// header: head, name, "company post", time, hot mark
		if (anony) {
			holder.headView.setImage(R.drawable.default_anony_header);
		} else {
			holder.headView.setImage(bean.headsmall);
		}
		// An anonymous item never shows the bigv mark.
		holder.headView.setMVP(anony ? 0 : bean.bigv);
		View.OnClickListener profileListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same listener serves the head and the name; it does nothing for anonymous
				// items or an empty uid.
				if (!anony && !TextUtils.isEmpty(bean.uid)) {
					mContext.startActivity(ProfileActivity.getIntent(mContext, bean.uid));
				}
			}
		};
		holder.headView.setOnClickListener(profileListener);
		holder.topView.setOnNameClickListener(profileListener);
		// An anonymous item shows no company or post.
		holder.topView.setText(bean.realname, anony ? "" : User.getUserInfo(bean.company, bean.post),
				TimeUtils.formatSecToReadable(bean.createtime), bean.isDynamicHot());

		// the spreader's own words over what he spread
		JsonContent json = bean.jsoncontent;
		// Visibility is set on both branches so a recycled row does not keep the previous item's
		// words. Items of type 1 never show them.
		if (bean.type != 1 && json != null && !TextUtils.isEmpty(json.recontent)) {
			holder.tvSpreadWord.setVisibility(View.VISIBLE);
			holder.tvSpreadWord.setText(MyTextUtils.addHttpLinks(json.recontent));
		} else {
			holder.tvSpreadWord.setVisibility(View.GONE);
		}

		// The switch uses the holder's kind, which getView made equal to the bean's kind.
		switch (holder.viewType) {
		case VIEW_TYPE_MSG_TEXT:
		case VIEW_TYPE_MSG_PIC:
			bindMessage(holder, bean);
			break;
		case VIEW_TYPE_CARD:
			bindCard(holder, bean);
			break;
		default:
			bindDynamic(holder, bean);
			break;
		}

		// Both branches set the bar's visibility, so a recycled row follows the current flags.
		if (hasFlag(FLAG_SHOW_ACTION)) {
			holder.layoutBase.showAction();
			bindAction(holder, bean);
		} else {
			holder.layoutBase.hideAction();
		}
		// Runs after all binding so the callback sees the filled holder.
		mCallback.onBindComment(bean, holder);
		// The content and bar may have changed size, so the row is laid out again.
		holder.layoutBase.requestLayout();
	}

	private void bindDynamic(LocalBaseViewHolder holder, TypeHolder bean) {
		JsonContent json = bean.jsoncontent;
		// Only type 7 shows the original author's name and info; the lines are hidden for every
		// other type.
		boolean isSpread = bean.type == SPREAD_TYPE_DYNAMIC;
		holder.tvSpreadUserName.setVisibility(isSpread ? View.VISIBLE : View.GONE);
		holder.tvSpreadUserInfo.setVisibility(isSpread ? View.VISIBLE : View.GONE);
		if (isSpread && json != null) {
			// the author of the dynamic spread and his "company post"
			holder.tvSpreadUserName.setText(json.name);
			holder.tvSpreadUserInfo.setText(json.title);
		}
		String content = json == null ? null : json.content;
		// Empty or missing content hides the text view but still sets its text.
		holder.tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		holder.tvContent.setText(MyTextUtils.parseRichText(content, 5));
		holder.tvContent.setOnTouchCallback(mTextTouchCallback, holder.layoutBase);
		holder.layoutDynamic.bindView(bean);
	}

	private void bindMessage(LocalBaseViewHolder holder, final TypeHolder bean) {
		final JsonContent json = bean.jsoncontent;
		// jsoncontent is never null here, because getViewType returns the message kinds only when
		// it exists.
		holder.tvMsgInfo.setText(json.name);
		holder.tvMsgInfo.setVisibility(TextUtils.isEmpty(json.name) ? View.GONE : View.VISIBLE);
		View.OnClickListener msgListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the chat message by json.sid.
				mContext.startActivity(ChatMsgDetailActivity.getIntent(mContext, json.sid));
			}
		};
		if (holder.viewType == VIEW_TYPE_MSG_PIC) {
			ImageLoaderUtils.displayImage(json.imgUrlS, holder.ivPicture, R.drawable.default_pic);
			holder.ivPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full-size picture falls back to the small URL when no large image is
					// given.
					mContext.startActivity(ShowImagesActivity.getIntent(mContext, json.imgUrlS,
							TextUtils.isEmpty(json.image) ? json.imgUrlS : json.image));
				}
			});
			holder.tvMsgInfo.setOnClickListener(msgListener);
		} else {
			holder.tvContent.setBean(bean);
			// a voice message spread: the feed has no voice, only its mark
			if (json.fileType == 3) {
				holder.tvContent.setText(R.string.voice_scheme);
			} else {
				holder.tvContent.setText(MyTextUtils.parseRichText(json.content, 5));
			}
			holder.tvContent.setOnTouchCallback(mTextTouchCallback, holder.layoutBase);
			holder.tvMsgInfo.setOnClickListener(msgListener);
		}
	}

	private void bindCard(LocalBaseViewHolder holder, TypeHolder bean) {
		final JsonContent json = bean.jsoncontent;
		int defaultPic;
		int label;
		String title;
		String image;
		// Only types 3 to 6 reach here, so the default covers type 6, a link card.
		switch (json.type) {
		case 3:
			defaultPic = R.drawable.default_pic;
			label = R.string.meeting;
			title = json.name;
			image = json.logo;
			break;
		case 4:
			defaultPic = R.drawable.default_tribe;
			label = R.string.tribe;
			title = json.name;
			image = json.logo;
			break;
		case 5:
			defaultPic = R.drawable.default_header;
			label = R.string.business_card;
			title = json.name;
			image = json.head;
			break;
		default:
			defaultPic = R.drawable.default_pic;
			label = R.string.send_smart_link;
			title = json.title;
			image = json.image;
			break;
		}
		// The kind's default picture stands in while loading or when image is empty.
		ImageLoaderUtils.displayImage(image, holder.ivCardHeader, defaultPic);
		holder.tvCardTitle.setText(title);
		holder.tvCardContent.setText(json.content);
		holder.tvCardLabel.setText(label);
		holder.layoutCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCard(json);
			}
		});
	}

	/** A card opens what it shows: the meeting, the tribe, the user or the link. */
	private void openCard(JsonContent json) {
		switch (json.type) {
		case 3:
			mContext.startActivity(MeetingDetailActivity.getIntent(mContext, json.sid));
			break;
		case 4:
			mContext.startActivity(TribeDetailActivity.getIntent(mContext, json.sid));
			break;
		case 5:
			mContext.startActivity(ProfileActivity.getIntent(mContext, json.sid));
			break;
		default:
			// A link card without a URL does nothing when tapped.
			if (!TextUtils.isEmpty(json.url)) {
				mContext.startActivity(WebActivity.getIntent(mContext, json.url, json.title));
			}
			break;
		}
	}

	private void bindAction(LocalBaseViewHolder holder, final TypeHolder bean) {
		DyActionView action = holder.actionView;
		action.setCount(bean.totalzan, bean.totalkuosan, bean.totalcomment);
		action.setIsZan(bean.iszan == 1);
		// Only the user's own items show the delete button.
		action.setIsDelete(isSelf(bean));
		action.setOnDeleteClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDynamic(bean);
			}
		});
		action.setOnZanClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zanMessage(bean);
			}
		});
		action.setOnSpreadClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spread(bean);
			}
		});
		action.setOnCommentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the target to the dynamic itself before the chat box opens, dropping any
				// earlier reply choice.
				setCommentHolder(bean);
				// No name and no reply mark, since this is a comment on the dynamic, not an
				// answer.
				mCallback.onCommentButtonClick(bean, null, false, v);
			}
		});
		// Redraws the bar with its new counts and states.
		action.invalidate();
	}

	/**
	 * Touches on an item's text press and click the item; a long press offers to copy the text.
	 */
	private AbstractWrappedTextView.OnTouchCallback mTextTouchCallback = new AbstractWrappedTextView.OnTouchCallback() {
		@Override
		public void onTextLongClick(final TypeHolder bean) {
			// Items with no jsoncontent have nothing to copy, so no menu opens.
			if (bean == null || bean.jsoncontent == null) {
				return;
			}
			new CommentItemClickHelper(mContext) {
				@Override
				public void onCopy() {
					MyTextUtils.copyText(mContext, bean.jsoncontent.content);
					showToast(R.string.copy_successfull);
				}
			}.withCopy().showDialog();
		}

		@Override
		public void onParentActionDown(View parent) {
			// The press shows on the whole row while the finger is on the text.
			parent.setPressed(true);
		}

		@Override
		public void onParentActionUp(View parent) {
			parent.setPressed(false);
		}

		@Override
		public void onParentClick(View parent, TypeHolder bean) {
			// Clearing FLAG_CLICK_TO_DETAIL turns text taps off, for example on a screen that is
			// already the detail page.
			if (hasFlag(FLAG_CLICK_TO_DETAIL) && bean != null) {
				mContext.startActivity(DyDetailActivity.getIntent(mContext, bean));
			}
		}
	};

	private void showToast(int resId) {
		MyUtils.showToast(resId);
	}
}
