package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * A picture the server offers as a meeting cover: systemLogo is its key, logolarge its URL.
 */
public class MeetingSystemLogo implements Serializable {
	public String systemLogo;
	public String logolarge;
}
