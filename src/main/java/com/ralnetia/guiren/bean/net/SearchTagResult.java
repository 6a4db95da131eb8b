/*
 * Reply wrapper for tag search, nested in three levels. data has one holder per section (user,
 * tribe, meeting, dynamic), each holder exposes named TagListHolder groups, and each group lists
 * SearchTag entries with an id, an industryid and a name.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;
import java.util.List;

public class SearchTagResult extends BaseNetBean {
	public SearchTagBean data;

	public static class SearchTagBean implements Serializable {
		public TagPageUserHolder user;
		public TagPageTribeHolder tribe;
		public TagPageMeetingHolder meeting;
		public TagPageDynamicHolder dynamic;
	}

	public static class TagPageDynamicHolder implements Serializable {
		public TagListHolder tag;
	}

	/**
	 * The meeting section has only an industry group and the dynamic section only a tag group,
	 * while tribe pairs industry with tag and user pairs industry with company.
	 */
	public static class TagPageMeetingHolder implements Serializable {
		public TagListHolder industry;
	}

	public static class TagPageTribeHolder implements Serializable {
		public TagListHolder industry;
		public TagListHolder tag;
	}

	public static class TagPageUserHolder implements Serializable {
		public TagListHolder industry;
		public TagListHolder company;
	}

	/**
	 * Shared by every section holder: name labels the group and detail lists its tags.
	 */
	public static class TagListHolder implements Serializable {
		public String name;
		public List<SearchTag> detail;
	}

	public static class SearchTag implements Serializable {
		public String id, industryid, name;
	}

}
