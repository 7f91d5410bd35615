/*
 * A selectable feedback category: a numeric type taken from the TYPE_ constants, a display name
 * and a mutable selection flag, all kept in public fields.
 */
package com.bytedance.topgo.bean;

public class FeedbackProblemBean {
    /**
     * The type codes cover 1 to 12 with no gaps but are declared out of numeric order. The hex
     * values 0xa, 0xb and 0xc are 10, 11 and 12.
     */
    public static final int TYPE_CLIENT_ERROR = 0xc;
    public static final int TYPE_INTERNET_ACCESS_ERROR = 0xa;
    public static final int TYPE_INTRANET_ACCESS_ERROR = 9;
    public static final int TYPE_NETWORK_CONNECT_ERROR = 8;
    public static final int TYPE_NETWORK_UNSTABLE = 0xb;
    public static final int TYPE_NET_ADDRESS_ERROR = 4;
    public static final int TYPE_NET_DIAGNOSE_ERROR = 1;
    public static final int TYPE_NET_OTHER_ERROR = 5;
    public static final int TYPE_OPTIMIZ = 2;
    public static final int TYPE_OTHER = 6;
    public static final int TYPE_VPN_ERROR = 3;
    public static final int TYPE_VPN_USE_ERROR = 7;
    public String name;
    public boolean isSelected;
    public int type;

    /**
     * The two-argument form delegates with selected set to false, so new entries start unselected.
     */
    public FeedbackProblemBean(final int type, final String name) {
        this(type, name, false);
    }

    public FeedbackProblemBean(final int type, final String name, final boolean selected) {
        this.type = type;
        this.name = name;
        this.isSelected = selected;
    }
}
