/*
 * Holds one choice from the location selector, either online, offline with a city, or any, and
 * picks the label text to show for it.
 */
package com.ralnetia.guiren.ui.search.meeting;

public class LocationModel {
    //0线上，1线下，2不限
    public static final int TYPE_MEETING_ONLINE = 0;
    public static final int TYPE_MEETING_OFFLINE = 1;
    public static final int TYPE_MEETING_ALL = 2;

    public String cityCode;
    public String city;
    public String province;
    public int type;

    /**
     * For example, type TYPE_MEETING_OFFLINE returns city, while TYPE_MEETING_ONLINE and
     * TYPE_MEETING_ALL return province.
     */
    public static String getText(LocationModel model) {
        return (model.type == TYPE_MEETING_ALL || model.type == TYPE_MEETING_ONLINE) ? model.province : model.city;
    }
}
