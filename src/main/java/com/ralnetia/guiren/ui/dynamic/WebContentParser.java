/*
 * Fetches a web page, pulls out its title, first absolute image and meta description with Jsoup,
 * and shows them as a preview card while the user types a link. The static getWebContent does the
 * fetch and parse, fills defaults for a missing image or description, and reports through
 * OnGetDataListener. An instance wraps a caller's TextWatcher so each text change calls
 * tryGetSmartTip, which waits one second on a Handler before running a RequestRunnable. A newer
 * change or a touch outside the card cancels the pending runnable and hides the card.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.SendDySmartTipLayout;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.HttpUtils;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.util.regex.Pattern;

public class WebContentParser {
	
	public interface OnGetDataListener{
		public void getWebContent(String url,String image,String title,String content);
		public void onError();
	}
	
	/**
	 * The tag is passed both to cancelAll and to getMethod, grouping every fetch this class
	 * starts.
	 */
	private static final String REQUEST_TAG = "parser";
	
	public static void getWebContent(final String url,final OnGetDataListener listener){
		HttpUtils.cancelAll(REQUEST_TAG);
		HttpUtils.getMethod(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				String image = null, title = null, content = null,rurl = url;
				
				Document document = Jsoup.parse(result);
				
				Elements elements = document.getElementsByTag("title");
				if(elements.size() > 0){
					// html() gives the inner markup of the first title tag, not its plain text.
					title = elements.get(0).html();
				}
				
				// Only images inside body whose src or data-src begins with http are matched, and
				// the first match is used.
				elements = document.getElementsByTag("body").select("img[src^=http],img[data-src^=http]");
				if(elements.size() > 0){
					image = elements.get(0).attr("src").toString();
					// a lazily loaded picture has its address in data-src
					if(!image.startsWith("http")){
						image = elements.get(0).attr("data-src");
					}
				}
				
				elements = document.select("meta[name=description]");
				if(elements.size() > 0){
					content = elements.get(0).attr("content").toString();
				}
				
				// A fixed logo stands in when no image matched.
				if(TextUtils.isEmpty(image)){
					image = "http://portal.example/Public/img/site-logo.png";
				}
				
				if(TextUtils.isEmpty(content)){
					// Without a description, whatever MyUtils.getHostName returns for the URL is
					// shown instead. The title gets no fallback and may stay null.
					content = MyUtils.getHostName(rurl);
				}
				
				Logger.d(this,"title = " + title + "  image= " + image + " content = " + content);
				
				listener.getWebContent(rurl,image, title, content);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError();
			}
			
		}, REQUEST_TAG);
	}
	
	private SendDySmartTipLayout layoutSmartTip;
	private BaseActivity activity;
	private Rect smartTipRect;
	
	public WebContentParser(Activity activity,View layoutSmartTip) {
		super();
		// The activity must be a BaseActivity and the view a SendDySmartTipLayout, or these casts
		// throw ClassCastException.
		this.activity = (BaseActivity) activity;
		this.layoutSmartTip = (SendDySmartTipLayout) layoutSmartTip;
		this.layoutSmartTip.setVisibility(View.INVISIBLE);
		// A no-argument Handler binds to the constructing thread's looper, so the delayed fetches
		// run on that thread.
		handler = new Handler();
	}

	/**
	 * The returned watcher always runs the URL check first, then forwards each callback to the
	 * given watcher when it is not null.
	 */
	public TextWatcher getTextWatcher(final TextWatcher watcher){
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tryGetSmartTip(s.toString());
				if(watcher != null){
					watcher.onTextChanged(s, start, before, count);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(watcher != null){
					watcher.beforeTextChanged(s, start, count, after);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(watcher != null){
					watcher.afterTextChanged(s);
				}
			}
		};
	}

	private RequestRunnable requestRunnable;
	private Handler handler;

	public void tryGetSmartTip(String text){
		Pattern pattern = MyTextUtils.URL_PATTERN;
		// matches() needs the whole text to be a URL, so any extra words around a link hide the
		// card.
		boolean isUrl = pattern.matcher(text).matches();
		
		if(!isUrl){
			layoutSmartTip.setVisibility(View.INVISIBLE);
			cancelCurrentRequest();
		}else{
			String s = text;
			if(!s.toLowerCase().startsWith("http")){
				s = "http://" + s;
			}
			// Only one runnable may be pending at a time.
			cancelCurrentRequest();
			layoutSmartTip.showProgress();
			requestRunnable = new RequestRunnable(s);
			// delay the fetch so that it only runs once typing pauses
			handler.postDelayed(requestRunnable, 1000);
		}
	}
	
	private void cancelCurrentRequest(){
		if(requestRunnable != null){
			handler.removeCallbacks(requestRunnable);
			// removeCallbacks only stops a runnable that has not run yet. The flag also drops the
			// result of a fetch already in flight.
			requestRunnable.cancel();
		}
	}
	
	private void bindView(final String url,final String image,final String title,final String content){
		layoutSmartTip.showContent(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ImageView ivHead = (ImageView) ViewUtils.findViewById(layoutSmartTip, R.id.iv_card_header);
				TextView tvContent = (TextView) ViewUtils.findViewById(layoutSmartTip, R.id.tv_card_content);
				TextView tvTitle = (TextView) ViewUtils.findViewById(layoutSmartTip, R.id.tv_card_title);
				
				ImageLoaderUtils.displayImage(image, ivHead, R.drawable.default_pic, true);
				tvContent.setText(content);
				tvTitle.setText(title);
				
				layoutSmartTip.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The current activity is finished before the intent built by
						// SpreadDynamicActivity.getWebIntent is started.
						activity.finish();
						activity.startActivity(SpreadDynamicActivity.getWebIntent(activity,image, title, content,url));
					}
				});
			}
		});
	}
	
	private class RequestRunnable implements Runnable{
		
		private String url;
		private boolean isCancelled = false;
		
		public RequestRunnable(String url) {
			super();
			this.url = url;
		}
		
		public void cancel(){
			this.isCancelled = true;
		}

		@Override
		public void run() {
			// The flag is checked here and again in each callback, since a cancel can arrive while
			// the request is running.
			if(!isCancelled){
				getWebContent(url, new OnGetDataListener(){
					@Override
					public void getWebContent(final String url,final String image, final String title, final String content) {
						if(!isCancelled){
							// A page with no title counts as no preview, and the card is hidden.
							if(TextUtils.isEmpty(title)){
								layoutSmartTip.setVisibility(View.INVISIBLE);
							}else{
								bindView(url,image, title, content);
							}
						}
					}

					@Override
					public void onError() {
						if(!isCancelled){
							layoutSmartTip.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}
	}
	
	public void dispatchTouchEvent(MotionEvent ev){
		// Only ACTION_DOWN is checked, so a drag that ends outside the card does not close it.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(smartTipRect == null){
				smartTipRect = new Rect();
			}
			int []pos = new int[2];
			layoutSmartTip.getLocationOnScreen(pos);
			// The rectangle is rebuilt on each touch from the card's screen position and size,
			// because the card may have moved.
			smartTipRect.set(pos[0], pos[1], pos[0] + layoutSmartTip.getWidth(),
					pos[1] + layoutSmartTip.getHeight());
			boolean isTouchOnView = smartTipRect.contains((int)ev.getX(), (int)ev.getY());
			if(!isTouchOnView){
				layoutSmartTip.setVisibility(View.INVISIBLE);
				cancelCurrentRequest();
			}
		}
	}
}
