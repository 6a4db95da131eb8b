/*
 * Shows one-time guide overlays. Each public show method checks a boolean flag for its key, sets
 * it, and builds a full-screen translucent FrameLayout holding a guide image. It then shows that
 * layout in a full-screen dialog that a touch dismisses. The image is placed later, after the
 * target view's next global layout pass. At that point getLocation reads the target's screen
 * position, applies one of four anchor rules, and lets the caller's callback nudge the image by
 * fixed offsets. The chat guides form a chain: dismissing the voice guide leads to the float
 * guide, and the float guide to the more guide, each still gated by its own flag.
 */
package com.ralnetia.guiren.support;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.util.ChatBoxUtil;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class GuideUserHelper {

	/**
	 * Positioning waits for the target's next global layout, when its size and screen position are
	 * known. Types 0 and 1 put the image's top at the target's bottom edge, and types 2 and 3 put
	 * the image's bottom at the target's top edge. Types 0 and 2 align left edges, while types 1
	 * and 3 align right edges. Any other type leaves left and top at zero before the status-bar
	 * adjustment.
	 */
	public static void getLocation(final Activity activity,
			final View targetView, final View myView, final int type,
			final OnGetDimenListener cb) {// cb :需要设置的位置
		ViewTreeObserver vto = targetView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// The listener removes itself before reading positions, so placement runs once, on the
			// first layout pass after registration, and not on every later one.
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// 屏幕坐标系的坐标
				int[] location = new int[2];
				// 移除Listener
				ViewUtils.removeOnGlobalLayoutListener(
						targetView.getViewTreeObserver(), this);
				// 获取targetView在屏幕上的位置
				targetView.getLocationOnScreen(location);
				// The image's measured width and height are read in the switch below, so the image
				// is measured here first.
				ViewUtils.measure(myView);
				int left = 0, top = 0;
				switch (type) {
				// 左上
				case 0:
					left = location[0];
					top = location[1] + targetView.getHeight();
					break;
				// 右上
				case 1:
					// Right-aligned example: with the target at x=600 and 100 px wide, and an
					// image 300 px wide, left = 600 + 100 - 300 = 400, so both right edges sit at
					// 700.
					left = location[0] + targetView.getWidth()
							- myView.getMeasuredWidth();
					top = location[1] + targetView.getHeight();
					break;
				// 左下
				case 2:
					left = location[0];
					// Above the target: a 200 px tall image over a target at y=500 gives top=300.
					top = location[1] - myView.getMeasuredHeight();
					break;
				// 右下
				case 3:
					left = location[0] + targetView.getWidth()
							- myView.getMeasuredWidth();
					top = location[1] - myView.getMeasuredHeight();
					break;
				}
				// The screen y is reduced by the status-bar height from ChatBoxUtil before it is
				// used as a translation inside the dialog content.
				top -= ChatBoxUtil.getStatusBarHeight(activity);
				// This default placement is applied first; the callback then receives the same
				// left and top and may call setLayout again, which replaces it.
				setLayout(myView, left, top);
				if (cb != null) {
					cb.onGetDimen(myView, left, top);
				}
			}

		});
	}

	/**
	 * The view is placed by translation rather than layout params, so the FrameLayout still lays
	 * the image out at its origin and only the drawn position moves; a second call overwrites the
	 * first instead of adding to it.
	 */
	private static void setLayout(final View view, int left, int top) {
		view.setTranslationX(left);
		view.setTranslationY(top);
	}

	/************** 会议主页更多 ***************/
	public static void showGuideMainPageMore(final Activity activity,
			final View targetView) {
		// The flag is written before the dialog is shown, so the guide counts as seen even when
		// showGuideDialog skips showing for a finishing activity.
		if (!hasBeenShowed("guide_view_main_more")) {
			setHasShowed("guide_view_main_more");
			View view = buildGuideView(activity, targetView,
					R.drawable.guide_view_main_more, 1,
					new OnGetDimenListener() {
						@Override
						public void onGetDimen(View view, int left, int top) {
							// Moves the right-aligned image left by half the target width and
							// right by 5 dp, and up by 10 dp; left 400 with a 100 px target
							// becomes 350 plus 5 dp.
							setLayout(view, left - targetView.getWidth() / 2
									+ MyUtils.dip2px(activity, 5), top
									- MyUtils.dip2px(activity, 10));
						}
					});
			showGuideDialog(activity, view);
		}
	}

	/************** 参会列表更多 ***************/
	public static void showGuideMeetingListMore(final Activity activity,
			final View targetView) {
		if (!hasBeenShowed("guide_view_meeting_list")) {
			setHasShowed("guide_view_meeting_list");
			View view = buildGuideView(activity, targetView,
					R.drawable.guide_view_meeting_list_more, 1,
					new OnGetDimenListener() {
						@Override
						public void onGetDimen(View view, int left, int top) {
							// Uses the same horizontal shift as the main-page guide, but moves the
							// image 5 dp lower instead of 10 dp higher.
							setLayout(view, left - targetView.getWidth() / 2
									+ MyUtils.dip2px(activity, 5), top
									+ MyUtils.dip2px(activity, 5));
						}
					});
			showGuideDialog(activity, view);
		}
	}

	/************** 会议详情 ***************/
	public static void showGuideMeetingDetail(final Activity activity,
			final View targetView) {
		if (!hasBeenShowed("guide_view_meeting_detail")) {
			setHasShowed("guide_view_meeting_detail");
			View view = buildGuideView(activity, targetView,
					R.drawable.guide_view_meeting_detail, 1,
					new OnGetDimenListener() {
						@Override
						public void onGetDimen(View view, int left, int top) {
							// Uses a 15 dp horizontal correction and moves the image 8 dp down.
							setLayout(view, left - targetView.getWidth() / 2
									+ MyUtils.dip2px(activity, 15), top
									+ MyUtils.dip2px(activity, 8));
						}
					});
			showGuideDialog(activity, view);
		}
	}

	/************** 聊天 ***************/
	public static void showGuideChat(final Activity activity,
			final View viewVoice, final View viewMore, final View viewFloat,
			final int chatType) {
		// The voice guide starts the chat chain. Once its flag is set, the chain starts at the
		// float guide when a float view is given, otherwise at the more guide, and otherwise
		// nothing is shown.
		if (hasBeenShowed("guide_view_chat_voice")) {
			if (viewFloat != null) {
				showGuideChatFloat(activity, viewFloat, viewMore, chatType);
			} else if (viewMore != null) {
				showGuideChatMore(activity, viewMore);
			}
		} else {
			showGuideChatVoice(activity, viewVoice, viewMore, viewFloat,
					chatType);
		}
	}

	/******** 聊天-语音 *********/
	private static void showGuideChatVoice(final Activity activity,
			final View targetView, final View viewMore, final View viewFloat,
			final int chatType) {
		if (!hasBeenShowed("guide_view_chat_voice")) {
			setHasShowed("guide_view_chat_voice");
			View view = buildGuideView(activity, targetView,
					R.drawable.guide_view_chat_voice, 1,
					new OnGetDimenListener() {
						@Override
						public void onGetDimen(View view, int left, int top) {
							setLayout(view, left - targetView.getWidth() / 2
									+ MyUtils.dip2px(activity, 5), top
									- MyUtils.dip2px(activity, 10));
						}
					});
			final Dialog dialog = showGuideDialog(activity, view);

			// A view holds one touch listener, so this replaces the dismiss-only listener that
			// showGuideDialog set on the same view; the new one dismisses and then starts the next
			// chat guide.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dialog.dismiss();
					if (viewFloat != null) {
						showGuideChatFloat(activity, viewFloat, viewMore,
								chatType);
					} else if (viewMore != null) {
						showGuideChatMore(activity, viewMore);
					}
					return false;
				}
			});
		}
	}

	/******** 聊天-大浮阔 *********/
	private static void showGuideChatFloat(final Activity activity,
			final View targetView, final View viewMore, final int chatType) {
		// chatType 300 selects the meeting flag and drawable, and every other value uses the tribe
		// ones, so the two float guides are tracked separately.
		if (chatType == 300) {
			if (hasBeenShowed("guide_view_chat_float_meeting")) {
				// When this guide was already shown, the method returns here without reaching the
				// more guide.
				return;
			}
			setHasShowed("guide_view_chat_float_meeting");
		} else {
			if (hasBeenShowed("guide_view_chat_float_tribe")) {
				return;
			}
			setHasShowed("guide_view_chat_float_tribe");
		}
		View view = buildGuideView(activity, targetView, chatType == 300 ? R.drawable.guide_view_chat_float_meeting
				: R.drawable.guide_view_chat_float_tribe, 1,
				new OnGetDimenListener() {
					@Override
					public void onGetDimen(View view, int left, int top) {
						setLayout(view, left - targetView.getWidth() / 2
								+ MyUtils.dip2px(activity, 5), top
								+ MyUtils.dip2px(activity, 3));
					}
				});
		final Dialog dialog = showGuideDialog(activity, view);
		// Requests a new layout pass on the target so the global-layout listener registered in
		// getLocation is triggered.
		targetView.requestLayout();

		// Dismissing continues the chain to the more guide when a more view was given.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				if (viewMore != null) {
					showGuideChatMore(activity, viewMore);
				}
				return false;
			}
		});
	}

	/******** 聊天-更多 *********/
	private static void showGuideChatMore(final Activity activity,
			final View targetView) {
		if (!hasBeenShowed("guide_view_chat_more")) {
			setHasShowed("guide_view_chat_more");
			// Position 3 anchors the image above the target with right edges aligned; the callback
			// then shifts it left and 10 dp higher.
			View view = buildGuideView(activity, targetView,
					R.drawable.guide_view_chat_more, 3,
					new OnGetDimenListener() {
						@Override
						public void onGetDimen(View view, int left, int top) {
							setLayout(view, left - targetView.getWidth() / 2
									+ MyUtils.dip2px(activity, 5), top
									- MyUtils.dip2px(activity, 10));
						}
					});
			final Dialog dialog = showGuideDialog(activity, view);
			targetView.requestLayout();

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dialog.dismiss();
					return false;
				}
			});
		}
	}

	/************** 成员 ***************/
	public static void showGuideMember(final Activity activity,
			final View targetView) {
		if (!hasBeenShowed("guide_view_member")) {
			setHasShowed("guide_view_member");
			View view = buildGuideView(activity, targetView,
					R.drawable.guide_view_member, 1, new OnGetDimenListener() {
						@Override
						public void onGetDimen(View view, int left, int top) {
							// Both offsets use the target's height, not its width: a 40 px tall
							// target moves the image 20 px left and 20 px plus 14 dp up.
							setLayout(view, left - targetView.getHeight() / 2,
									top - targetView.getHeight() / 2
											- MyUtils.dip2px(activity, 14));
						}
					});
			showGuideDialog(activity, view);
			targetView.requestLayout();
		}
	}

	/********************* 围观 ***************************/
	public static void showGuideOnLooker(final Activity activity,
			final View targetView) {
		if (!hasBeenShowed("guide_view_onlooker")) {
			setHasShowed("guide_view_onlooker");
			View view = buildGuideView(activity, targetView,
					R.drawable.guide_view_onlooker, 1, new OnGetDimenListener() {
						@Override
						public void onGetDimen(View view, int left, int top) {
							// Follows the same rule as the member guide, with 13 dp in place of 14
							// dp.
							setLayout(view, left - targetView.getHeight() / 2,
									top - targetView.getHeight() / 2
											- MyUtils.dip2px(activity, 13));
						}
					});
			showGuideDialog(activity, view);
			targetView.requestLayout();
		}
	}

	// ********************************** 公共方法 ************************************
	public static View buildGuideView(Activity activity, View targetView,
			int resId, int position, OnGetDimenListener listener) {
		// The FrameLayout fills the dialog and tints everything behind the guide image; the image
		// sits at its top-left corner and is moved only by translation.
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setBackgroundColor(Color.parseColor("#68000000"));
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView imageView = new ImageView(activity);
		imageView.setImageResource(resId);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		frameLayout.addView(imageView);
		// Positioning is only registered here and happens later, so the returned view can be shown
		// before the image reaches its final place.
		getLocation(activity, targetView, imageView, position, listener);
		return frameLayout;
	}

	public static Dialog showGuideDialog(final Activity activity,
			final View targetView) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_middle);
		dialog.setContentView(targetView);
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Matching the window in both directions lets the translucent backdrop cover the whole
		// window.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		// Any touch on the content dismisses the dialog; the chat guides replace this listener
		// with one that also continues their chain.
		targetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return false;
			}
		});
		// Showing is skipped for a finishing activity, but the dialog is still returned so callers
		// can attach listeners and call dismiss.
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	public interface OnGetDimenListener {
		public void onGetDimen(View view, int left, int top);
	}

	/**
	 * Flags are kept in the store returned by DamiApp.getPou(); a key with no stored value reads
	 * as false, so that guide counts as not shown.
	 */
	public static boolean hasBeenShowed(String key) {
		return DamiApp.getPou().getBoolean(key, false);
	}

	public static void setHasShowed(String key) {
		DamiApp.getPou().setBoolean(key, true);
	}
}
