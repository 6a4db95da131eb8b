package com.ralnetia.guiren.bean;

import com.ralnetia.guiren.ui.pay.PaymentBean;

import java.io.Serializable;

/**
 * A chat message, or a comment on one (parentid other than "0").
 * fileType: 1 text, 2 picture, 3 voice, 4 user card, 5 tribe card, 6 meeting card, 7 link,
 * 8 red envelope (paperId, paperDesc), 100 meeting mode changed, 101 member role changed (both read other).
 * type: 100 one-to-one, 200 tribe, 300 meeting. time in seconds.
 * tag is the id the client gives a message it sends, to find it again when the answer comes.
 * sendState (client): 1 sent, 2 sending, 4 voice not played yet, 5 failed.
 */
public class MessageInfo implements Serializable {
	public String id;
	public String tag;
	public String from;
	public String to;
	public int type;
	public String parentid;
	public int fileType;
	public String content;
	public String title;
	public String url;
	public String imgUrlS;
	public String imgUrlL;
	public int imgWidth;
	public int imgHeight;
	public String voiceUrl;
	public int voiceTime;
	public int samplerate;
	public String displayname;
	public String headImgUrl;
	public int bigv;
	public int isanonymity;
	public String commenterid;
	public String commentername;
	public int reisanonymity;
	public long time;
	/** 1: hidden by the tribe's managers */
	public int status;
	public int openType;
	public int isAgree;
	public int isfavorite;
	public int favoriteid;
	public int totalzan;
	public int totalcomment;
	public int totalfavorite;
	public String paperId;
	public String paperDesc;
	/** an envelope being sent: what the pay screen returned (not kept) */
	public transient PaymentBean payment;
	public ExtraData other;
	public int sendState;
	public int readState;
	public int isReadVoice;

	public boolean isComment() {
		return parentid != null && !parentid.equals("0");
	}

	/**
	 * What a system message (from "1") or a meeting notice carries about its subject.
	 * type: 20 tribe created, 23 joined tribe, 28 kicked from tribe, 29 tribe cancelled,
	 * 30 meeting created, 33 joined meeting, 38 kicked from meeting, 66 meeting time changed,
	 * 67 meeting cancelled, 68 made the meeting's speaker, 91 followed user changed (user), 113 the
	 * login became MVP.
	 * start: a meeting's start in seconds (30, 33, 66).
	 */
	public static class ExtraData implements Serializable {
		public int type;
		public String id;
		public String name;
		public String logosmall;
		public int openType;
		public int mode;
		public String uid;
		public int role;
		public long start;
		public User user;
	}
}
