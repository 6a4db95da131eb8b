package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * Paging of a list answer: hasMore 0 is the last page.
 */
public class PageInfo implements Serializable {
	public int hasMore;
	public int total;
	public int pageCount;
}
