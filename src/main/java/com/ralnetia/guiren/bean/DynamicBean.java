package com.ralnetia.guiren.bean;

import com.ralnetia.guiren.bean.net.DynamicNotifyListResult;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the feed. Its state also carries newalertcount, so it is not a BaseNetBean.
 */
public class DynamicBean implements Serializable {
	public DyState state;
	public PageInfo pageInfo;
	public List<TypeHolder> data;

	public static class DyState extends AppState {
		/** notices about my dynamics not read yet */
		public int newalertcount;
	}

	/**
	 * The answer with a single dynamic.
	 */
	public static class DySingleBean extends BaseNetBean {
		public TypeHolder data;
	}

	/**
	 * One dynamic. type as jsoncontent.type (7 a spread); uid, realname, headsmall, company, post
	 * and bigv are its author's (shown only when isanonymous is 0); updatetime changes with every
	 * comment, agree or spread; createtime in seconds; iszan and isreward 1 when the viewer did.
	 * localHasmore (client) is 1 on the last item of a page when more items follow it.
	 */
	public static class TypeHolder implements Serializable {
		public String id;
		public int type;
		public String uid;
		public String realname;
		public String headsmall;
		public String company;
		public String post;
		public int bigv;
		public int isanonymous;
		public String tag;
		public long createtime;
		public String updatetime;
		public DynamicNotifyListResult.JsonContent jsoncontent;
		public List<CommentBean> commentlist;
		public List<ZanBean> zanList;
		public List<SpreadBean> spread;
		public int totalcomment;
		public int totalzan;
		public int totalkuosan;
		public int iszan;
		public int isreward;
		public List<RewardBean> rewardlist;
		public int rewardtotal;
		public int localHasmore;
		private boolean dynamicHot;
		private boolean dyWrapped = true;
		private boolean msgWrapped = true;

		public boolean isAnony() {
			return isanonymous == 1;
		}

		/** marks the pinned (hot) item on top of the feed */
		public void setDynamicHot(boolean dynamicHot) {
			this.dynamicHot = dynamicHot;
		}

		public boolean isDynamicHot() {
			return dynamicHot;
		}

		/** whether a long text of the dynamic is shown folded */
		public boolean isDyWrapped() {
			return dyWrapped;
		}

		public void setDyWrapped(boolean dyWrapped) {
			this.dyWrapped = dyWrapped;
		}

		/** whether a long text of the spread message is shown folded */
		public boolean isMsgWrapped() {
			return msgWrapped;
		}

		public void setMsgWrapped(boolean msgWrapped) {
			this.msgWrapped = msgWrapped;
		}
	}

	/**
	 * A comment on a dynamic. uname is the author's shown name; toid "0" when it answers nobody,
	 * else toname is the one answered, reisanonymous 1 if he was anonymous; isShide 1 when
	 * hidden; time in seconds.
	 */
	public static class CommentBean implements Serializable {
		public String id;
		public String uid;
		public String uname;
		public String headsmall;
		public String company;
		public String post;
		public int bigv;
		public int isanonymous;
		public User.CommentContent content;
		public String toid;
		public String toname;
		public int reisanonymous;
		public int isShide;
		public long time;
	}

	/**
	 * An agree on a dynamic; createtime or else time, in seconds.
	 */
	public static class ZanBean implements Serializable {
		public String id;
		public String uid;
		public String realname;
		public String headsmall;
		public String company;
		public String post;
		public int bigv;
		public int isanonymous;
		public long createtime;
		public long time;

		public boolean isAnony() {
			return isanonymous == 1;
		}
	}

	/**
	 * A spread of a dynamic; shown like an agree.
	 */
	public static class SpreadBean extends ZanBean {
	}

	/**
	 * A reward for a dynamic; amount in yuan like "12.50", time in seconds.
	 */
	public static class RewardBean implements Serializable {
		public String uid;
		public String realname;
		public String headsmall;
		public String company;
		public String post;
		public int bigv;
		public String amount;
		public long time;
	}
}
