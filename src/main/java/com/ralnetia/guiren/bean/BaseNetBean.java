package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * The envelope of the server's answers: {"state":{...},"data":...,"pageInfo":{...}}.
 */
public class BaseNetBean implements Serializable {
	public AppState state;
	public PageInfo pageInfo;
}
