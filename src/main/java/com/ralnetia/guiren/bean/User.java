package com.ralnetia.guiren.bean;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnetia.guiren.R;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile. gender 1 male, 2 female; isfollow 0 none, 1 I follow him, 2 he follows me,
 * 3 both; bigv 1 is an MVP; nextpage "completeinfo" asks a new user to fill in the profile.
 */
public class User implements Serializable {
	public String uid;
	public String phone;
	public String realname;
	public int gender;
	public String headsmall;
	public String headlarge;
	public String company;
	public String post;
	public String industry;
	public String industryid;
	public String homecity;
	public String workcity;
	public int bigv;
	public int integral;
	public int isfollow;
	public String relationship;
	public int isguirenuser;
	public String fakename;
	public String fakehead;
	public String nextpage;
	public int followers;
	public int fansers;
	public int dynamicCount;
	public int meetingCount;
	public int tribeCount;
	public List<TagBean> taglist;
	public int totaltag;
	public List<CommentBean> commentlist;
	public int totalcomment;
	public List<WorkExperience> worklist;
	public int totalwork;
	public List<EduExperience> educationlist;
	public int totaleducation;
	public PrivacySetting privacyconfig;

	public static boolean isEmpty(User user) {
		return user == null || TextUtils.isEmpty(user.uid);
	}

	/**
	 * The basic profile is complete once name, head, company, post, industry and both cities are
	 * filled in.
	 */
	public static boolean isProfileComplete(User user) {
		return !isEmpty(user) && !TextUtils.isEmpty(user.realname)
				&& !TextUtils.isEmpty(user.headsmall) && !TextUtils.isEmpty(user.company)
				&& !TextUtils.isEmpty(user.post) && !TextUtils.isEmpty(user.industry)
				&& !TextUtils.isEmpty(user.homecity) && !TextUtils.isEmpty(user.workcity);
	}

	/**
	 * Only a user with a complete profile may invite others; else he is told to finish it.
	 */
	public static boolean checkCanInvite(User login, Activity activity) {
		if (isProfileComplete(login))
			return true;
		Toast.makeText(activity, R.string.notify_please_finish_profile, Toast.LENGTH_SHORT).show();
		return false;
	}

	public static int getGender(int gender) {
		return gender == 2 ? R.string.female : R.string.male;
	}

	public static String getUserName(User user) {
		return user == null || user.realname == null ? "" : user.realname;
	}

	public static String getUserName(TribeMember member) {
		return member == null || member.realname == null ? "" : member.realname;
	}

	public static String getUserName(String realname, String nickname) {
		return TextUtils.isEmpty(realname) ? (nickname == null ? "" : nickname) : realname;
	}

	public static String getUserInfo(User user) {
		return user == null ? "" : getUserInfo(user.company, user.post);
	}

	/**
	 * "company post", leaving out what is empty.
	 */
	public static String getUserInfo(String company, String post) {
		if (TextUtils.isEmpty(company))
			return post == null ? "" : post;
		if (TextUtils.isEmpty(post))
			return company;
		return company + " " + post;
	}

	/**
	 * Two users are the same when their uids are.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof User && uid != null && uid.equals(((User) o).uid);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}

	/**
	 * A comment on a user's profile; toid "0" or null when it answers nobody, else toinfo is the
	 * user answered. time in seconds.
	 */
	public static class CommentBean implements Serializable {
		public String id;
		public String uid;
		public String realname;
		public String headsmall;
		public String company;
		public String post;
		public int bigv;
		public CommentContent content;
		public String toid;
		public BaseUser toinfo;
		public long time;

		/**
		 * The author's name, followed by "reply name" when the comment answers someone.
		 */
		public static CharSequence getNameStr(Context context, CommentBean bean) {
			String name = bean.realname == null ? "" : bean.realname;
			if (bean.toinfo != null && !TextUtils.isEmpty(bean.toinfo.realname)
					&& !TextUtils.isEmpty(bean.toid) && !bean.toid.equals("0")) {
				return name + " " + context.getString(R.string.comment_reply_info_no_colon)
						+ " " + bean.toinfo.realname;
			}
			return name;
		}
	}

	public static class CommentContent implements Serializable {
		public String content;
	}

	/**
	 * timestart and timeend in seconds.
	 */
	public static class EduExperience implements Serializable {
		public String id;
		public String school;
		public String major;
		public String education;
		public long timestart;
		public long timeend;
		public String introduce;

		public int getMajorLength() {
			return major == null ? 0 : major.length();
		}

		public int getEduLength() {
			return education == null ? 0 : education.length();
		}
	}

	/**
	 * timestart and timeend in seconds.
	 */
	public static class WorkExperience implements Serializable {
		public String id;
		public String company;
		public String post;
		public long timestart;
		public long timeend;
		public String introduce;
	}
}
