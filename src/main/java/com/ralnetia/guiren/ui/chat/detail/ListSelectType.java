/*
 * Selects which of the two lists on the message detail screen is shown: comments or zan entries.
 */
package com.ralnetia.guiren.ui.chat.detail;

public enum ListSelectType {
    COMMENT,
    ZAN
}
