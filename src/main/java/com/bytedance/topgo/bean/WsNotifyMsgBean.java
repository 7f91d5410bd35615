/*
 * A notice on the home page, pushed over the web socket ("push" adds it, "pull" takes it back by
 * id) or raised by the app itself (device_apply, device_register, vpn_network_change...). Two
 * notices are the same notice when their ids are equal, so a newer one replaces an older one.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class WsNotifyMsgBean implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("content")
    public String content;
    @SerializedName("text_type")
    public String textType;
    @SerializedName("link")
    public String link;
    @SerializedName("link_title")
    public String linkTitle;

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WsNotifyMsgBean)) {
            return false;
        }
        return Objects.equals(id, ((WsNotifyMsgBean) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
