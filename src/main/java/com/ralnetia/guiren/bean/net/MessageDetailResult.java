/*
 * Reply wrapper for one message. data bundles the message itself, a NickName under fake, the
 * room's int settings, a commentlist whose entries are also MessageInfo, and an agreelist of
 * ZanBean.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.NickName;
import com.ralnetia.guiren.bean.ZanBean;

import java.io.Serializable;
import java.util.List;

public class MessageDetailResult extends BaseNetBean {
    public DataHolder data;

    /**
     * Holds role, allowanonymous and secureType under the same names ChatRoomBean uses, without
     * ChatRoomBean's other int fields.
     */
    public static class RoomBaseInfoBean implements Serializable {
        public int role, allowanonymous, secureType;
    }

    public static class DataHolder implements Serializable {
        public MessageInfo message;
        public NickName fake;
        public RoomBaseInfoBean room;
        public List<MessageInfo> commentlist;
        public List<ZanBean> agreelist;
    }


}
