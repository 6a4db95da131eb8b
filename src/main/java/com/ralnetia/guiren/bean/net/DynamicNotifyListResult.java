package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.PicBean;

import java.io.Serializable;
import java.util.List;

/**
 * Notices about the user's dynamics: who spread (1), commented (2), agreed (3) or rewarded (4).
 */
public class DynamicNotifyListResult extends BaseNetBean {
	public List<DynamicNotify> data;

	/**
	 * head and realname are the user who acted; addtime in seconds; jsoncontent is the dynamic.
	 */
	public static class DynamicNotify implements Serializable {
		public int type;
		public String head;
		public String realname;
		public long addtime;
		public JsonContent jsoncontent;
	}

	/**
	 * The content of a dynamic (also DynamicBean.TypeHolder's jsoncontent). sid is the dynamic's
	 * id; type what it holds: 1 text and pictures (pic), 2 a chat message (fileType, imgUrlS),
	 * 3 a meeting (logo, name), 4 a tribe (logo), 5 a user card (head), 6 a link (image, title),
	 * 7 a spread dynamic (pic). recontent is the comment a notice of type 2 is about, and in
	 * the feed the spreader's own words. url: the link of type 6.
	 */
	public static class JsonContent implements Serializable {
		public String sid;
		public int type;
		public int fileType;
		public String content;
		public List<PicBean> pic;
		public String imgUrlS;
		public String logo;
		public String name;
		public String head;
		public String image;
		public String title;
		public String recontent;
		public String url;
	}
}
