/*
 * Drives a chat input bar built from views found under a given root: a text field with an emotion
 * button, a voice button, a text/voice switch, an add button, and a panel that hosts an emotion
 * picker or a page grid. Clicks reach onClick, go first to an optional external listener, and
 * otherwise toggle between the soft keyboard, the picker and the grid; showing the picker hides
 * the grid and vice versa. Setup has an order: defaultVoice or defaultEdit may run once, and one
 * of them must run before disableVoice or disableGrid, or IllegalStateException is thrown.
 */
package com.ralnetia.guiren.support.view.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.ChatBoxGridView;
import com.ralnetia.guiren.utils.KeyboardUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.view.emotion.EmotionPicker;

public class ChatBoxManager implements View.OnClickListener {
	/**
	 * Set by defaultVoice or defaultEdit; it blocks a second default call and permits the disable
	 * calls.
	 */
	private boolean mSetDefaultType = false;
	private OnChatBoxClickListener mClickListener;
	
	public View layoutPanelRoot;
	public CustomRootLayout layoutRoot;
	public Button btnSwitchVoiceText;
	public EditText etContent;
	public Button btnSendText;
	public EmotionPicker layoutEmotionPicker;
	public Button btnEmotion;
	public ChatBoxGridView layoutGrid;
	public Button btnSendVoice;
	public ImageView btnAdd;
	public PanelLayout layoutPanel;
	public Activity activity;

	public static final int MASK_ADD_GRID = 1;
	public static final int MASK_EMOTION = 1 << 1;
	public static final int MASK_SWITCH_VOICE_TEXT = 1 << 2;
	public static final int MASK_SEND_VOICE = 1 << 3;
	public static final int MASK_SEND_TEXT = 1 << 4;
	public static final int MASK_CONTENT_EDIT = 1 << 5;
	
	/**
	 * Starts as -1, so every bit is set and isShowingFlag is true for each mask until
	 * disableVoice, disableGrid or clearFlag removes it.
	 */
	private int FLAG = -1;

	/**
	 * @param root
	 *            ChatBox所在的Layout
	 * @param rootLayout
	 *            最上层最大的Layout
	 */
	public ChatBoxManager(View root, CustomRootLayout rootLayout, Activity ctx) {
		this.layoutRoot = rootLayout;
		this.activity = ctx;
		layoutPanelRoot = root;
		
		btnSwitchVoiceText = (Button) root
				.findViewById(R.id.chat_box_btn_switch_voice_text);
		btnSwitchVoiceText.setOnClickListener(this);
		
		etContent = (EditText) root
				.findViewById(R.id.chat_box_edit_keyword);
		btnSendText = (Button) root.findViewById(R.id.send_text_btn);
		btnSendText.setOnClickListener(this);
		MyTextUtils.SoftTextWatcher textWatcher = new MyTextUtils.SoftTextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int start,
					int before, int count) {
				// While the add-grid bit is set, the add and send buttons trade places: non-empty
				// text shows send, empty text shows add. Once disableGrid clears the bit the swap
				// stops and send stays visible.
				if (isShowingFlag(MASK_ADD_GRID)) {
					if (str.length() != 0) {
						// 显示发送按钮，影藏加号
						btnSendText.setVisibility(View.VISIBLE);
						btnAdd.setVisibility(View.INVISIBLE);
					} else {
						// 显示加号，影藏发送按钮
						btnSendText.setVisibility(View.INVISIBLE);
						btnAdd.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		etContent.addTextChangedListener(textWatcher);
		
		// 初始化表情选择器
		layoutEmotionPicker = (EmotionPicker) root
				.findViewById(R.id.emotion_picker);

		layoutEmotionPicker.setEditText(ctx, null, etContent);
		
		btnEmotion = (Button) root.findViewById(R.id.emotion_btn);
		btnEmotion.setOnClickListener(this);
		
		// 网格View
		layoutGrid = (ChatBoxGridView) root.findViewById(R.id.chat_grid_layout);
		
		// 定义发言按钮
		btnSendVoice = (Button) root.findViewById(R.id.chat_box_btn_voice);
		btnSendVoice.setText(ctx.getString(R.string.pressed_to_record));
		
		// 定义加号按钮
		btnAdd = (ImageView) root.findViewById(R.id.chat_box_btn_add);
		btnAdd.setOnClickListener(this);
		
		// 面板
		layoutPanel = (PanelLayout) root.findViewById(R.id.layout_panel);

		// When the keyboard appears, the picker and grid are hidden, but the panel's own
		// visibility is left as it was; dismissal only logs.
		addOnKeyboardStateChangeListener(new OnKeyboardStateChangeListener() {

			@Override
			public void onKeyboardShow() {
				Logger.d(this, "onKeyboardShow");
				hideEmotionPicker();
				hideGrid();
			}

			@Override
			public void onKeyboardDismiss() {
				Logger.d(this, "onKeyboardDismiss");
			}
		});
	}
	
	/**
	 * The voice button and switch are removed with GONE and their flag bits cleared.
	 */
	public ChatBoxManager disableVoice(){
		checkNotSetDefaultType();
		btnSendVoice.setVisibility(View.GONE);
		btnSwitchVoiceText.setVisibility(View.GONE);
		clearFlag(MASK_SEND_VOICE | MASK_SWITCH_VOICE_TEXT);
		return this;
	}
	
	public ChatBoxManager disableGrid(){
		checkNotSetDefaultType();
		btnAdd.setVisibility(View.GONE);
		layoutGrid.setVisibility(View.GONE);
		btnSendText.setVisibility(View.VISIBLE);
		clearFlag(MASK_ADD_GRID);
		return this;
	}
	
	/**
	 * Starts in voice mode: the text field and emotion button are gone, the panel with its picker
	 * and grid is hidden, and the switch gets the non-text image.
	 */
	public ChatBoxManager defaultVoice(){
		checkSetDefaultType();
		mSetDefaultType = true;
		etContent.setVisibility(View.GONE);
		btnEmotion.setVisibility(View.GONE);
		btnSendVoice.setVisibility(View.VISIBLE);
		hidePanel();
		btnSwitchVoiceText.setVisibility(View.VISIBLE);
		setSwitchBtnImage(false);
		return this;
	}
	
	public ChatBoxManager defaultEdit(){
		checkSetDefaultType();
		mSetDefaultType = true;
		etContent.setVisibility(View.VISIBLE);
		btnEmotion.setVisibility(View.VISIBLE);
		btnSendVoice.setVisibility(View.GONE);
		hidePanel();
		btnSwitchVoiceText.setVisibility(View.VISIBLE);
		setSwitchBtnImage(true);
		return this;
	}
	
	private void checkNotSetDefaultType(){
		if(!mSetDefaultType)
			throw new IllegalStateException("should set default type first.");
	}
	
	private void checkSetDefaultType(){
		if(mSetDefaultType)
			throw new IllegalStateException("default type has been set.");
	}
	
	public ChatBoxManager setOnClickListener(OnChatBoxClickListener listener){
		mClickListener = listener;
		return this;
	}

	public void showPanel() {
		if (layoutPanel.getVisibility() != View.VISIBLE) {
			layoutPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The picker and grid are hidden before the panel, so a later showPanel alone reveals an empty
	 * panel until showEmotionPicker or showGrid fills it.
	 */
	public void hidePanel() {
		hideGrid();
		hideEmotionPicker();
		if (layoutPanel.getVisibility() == View.VISIBLE) {
			layoutPanel.setVisibility(View.GONE);
		}
	}

	public void showEmotionPicker() {
		showPanel();
		hideGrid();
		// The visibility check stops repeated calls from re-running show. The emotion button's
		// background tracks whether the picker is open.
		if (layoutEmotionPicker.getVisibility() != View.VISIBLE) {
			layoutEmotionPicker.show(activity);
			btnEmotion.setBackgroundResource(R.drawable.chat_box_emotion_on);
		}
	}

	public void hideEmotionPicker() {
		if (layoutEmotionPicker.getVisibility() == View.VISIBLE) {
			layoutEmotionPicker.hide(activity);
			btnEmotion.setBackgroundResource(R.drawable.chat_box_emotion_normal);
		}
	}

	public void showGrid() {
		showPanel();
		hideEmotionPicker();
		if (layoutGrid.getVisibility() != View.VISIBLE) {
			layoutGrid.setVisibility(View.VISIBLE);
		}
	}

	public void hideGrid() {
		if (layoutGrid.getVisibility() == View.VISIBLE) {
			layoutGrid.setVisibility(View.GONE);
		}
	}

	public void hideRoot() {
		hidePanel();
		if (layoutPanelRoot.getVisibility() == View.VISIBLE) {
			layoutPanelRoot.setVisibility(View.GONE);
		}
	}

	public void hideAll() {
		hideRoot();
		hideKeyboard();
	}

	/**
	 * Unlike hideAll, each step runs only when needed: the root only if visible, the keyboard only
	 * if the panel reports it showing.
	 */
	public void hideAllIfVisible() {
		if (layoutPanelRoot.getVisibility() == View.VISIBLE) {
			hideRoot();
		}
		if (isKeyboardShowing()) {
			hideKeyboard();
		}
	}

	public void showRoot() {
		if (layoutPanelRoot.getVisibility() != View.VISIBLE) {
			layoutPanelRoot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Works as a toggle: an open picker gives way to the keyboard; otherwise the keyboard is
	 * hidden before the panel and picker are shown.
	 */
	public void clickEmotionBtn() {
		if (layoutEmotionPicker.getVisibility() == View.VISIBLE) {
			Logger.d(this, "clickEmotionBtn hide emotion");
			hideEmotionPicker();
			showKeyboard();
		} else {
			Logger.d(this, "clickEmotionBtn show emotion");
			hideKeyboard();
			showEmotionPicker();
			layoutPanel.hasNoWayToKeepViewVisibleWhenKeyboardBecomeWeired();
		}
	}

	/**
	 * The same toggle as the emotion button, applied to the grid.
	 */
	public void clickAddBtn() {
		if (layoutGrid.getVisibility() == View.VISIBLE) {
			hideGrid();
			showKeyboard();
		} else {
			hideKeyboard();
			showGrid();
		}
	}

	public void clickTextVoiceSwitchBtn() {
		// A visible voice button means voice mode is current, so the switch goes to text, and the
		// other way round.
		if (btnSendVoice.getVisibility() == View.VISIBLE) {
			switchMode(true);
		} else {
			switchMode(false);
		}
	}

	public void switchMode(boolean text) {
		switchMode(text,true);
	}
	
	public void switchMode(boolean text,boolean show_keyboard){
		if (text) {
			etContent.setVisibility(View.VISIBLE);
			btnEmotion.setVisibility(View.VISIBLE);
			btnSendVoice.setVisibility(View.GONE);
			// Focus moves to the text field before the keyboard is requested for etContent;
			// passing false switches mode without raising the keyboard.
			etContent.requestFocus();
			if(show_keyboard)
				showKeyboard();
		} else {
			etContent.setVisibility(View.GONE);
			btnEmotion.setVisibility(View.GONE);
			btnSendVoice.setVisibility(View.VISIBLE);
			// Leaving text mode also closes the panel, with its picker and grid, and the keyboard.
			hidePanel();
			hideKeyboard();
		}
		setSwitchBtnImage(text);
	}

	/**
	 * Text mode gets the voice drawable and voice mode the keyboard drawable.
	 */
	private void setSwitchBtnImage(boolean text){
		if (text) {
			btnSwitchVoiceText.setBackgroundResource(R.drawable.chat_box_voice);
		} else {
			btnSwitchVoiceText.setBackgroundResource(R.drawable.chat_box_keyboard);
		}
	}
	
	public void hideKeyboard() {
		KeyboardUtils.hideKeyboard(etContent);
	}

	public void showKeyboard() {
		KeyboardUtils.showKeyboard(etContent);
	}

	/**
	 * Keyboard state and the keyboard listeners below are all delegated to the panel layout.
	 */
	public boolean isKeyboardShowing() {
		return layoutPanel.isKeyboardShowing();
	}

	public void addOnKeyboardStateChangeListener(
			OnKeyboardStateChangeListener listener) {
		layoutPanel.addOnKeyboardStateChangeListener(listener);
	}
	
	public void removeOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener){
		layoutPanel.removeOnKeyboardStateChangeListener(listener);
	}
	
	/**
	 * isAnony picks black for both the top divider and the wrapper background; otherwise the
	 * divider uses a color resource and the wrapper white. A null passThroughView leaves only
	 * these two views changed.
	 */
	public void toggleBlackMagicStyle(boolean isAnony,View passThroughView) {
		int color = isAnony ? Color.BLACK : activity.getResources()
				.getColor(R.color.general_divider_in_white);
		View divider = layoutPanelRoot.findViewById(R.id.chat_box_divider_top);
		divider.setBackgroundColor(color);
		int bgColor = isAnony ? Color.BLACK : Color.WHITE;
		View wrap = layoutPanelRoot.findViewById(R.id.wrap_chatbox);
		wrap.setBackgroundColor(bgColor);
		
		if(passThroughView != null)
			ChatBoxGridView.toggleAnonyText(passThroughView, isAnony);
	}

	@Override
	public void onClick(View v) {
		// A listener returning true consumes the click; false or no listener falls through. The
		// send-text button has no case below, so its clicks only reach that listener.
		if(mClickListener != null)
			if(mClickListener.onClick(v))
				return;
		
		switch (v.getId()) {
		case R.id.emotion_btn:
			clickEmotionBtn();
			break;
		case R.id.chat_box_btn_add:
			clickAddBtn();
			break;
		case R.id.chat_box_btn_switch_voice_text:
			clickTextVoiceSwitchBtn();
			break;
		}
	}

	public void addGridPageView(View pageView) {
		layoutGrid.addPageView(pageView);
	}
	
	/**
	 * setFlag ORs bits in and clearFlag masks them out. isShowingFlag is true if any bit of the
	 * mask is set: with FLAG 0b100001, MASK_EMOTION | MASK_ADD_GRID (0b11) gives 1, so it returns
	 * true.
	 */
	public void setFlag(int flag){
		FLAG |= flag;
	}
	
	public void clearFlag(int flag){
		FLAG &= ~flag;
	}
	
	public boolean isShowingFlag(int flag){
		return (FLAG & flag) != 0;
	}
	
	public interface OnChatBoxClickListener{
		
		/**
		 * return true : consume this event,won't cause inner code execute
		 * return false : this event will be dispatched to default implement
		 */
		public boolean onClick(View v);
	}
}
