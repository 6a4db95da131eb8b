/*
 * Names the filters a meeting search can select by; each provider claims its own one in
 * isSelectSelf.
 */
package com.ralnetia.guiren.ui.search.meeting;

public enum Selector {
	Industry,Location,State;
}
