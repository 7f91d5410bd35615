/*
 * The outcome of one device security check: the check's id and the risk level it found
 * (0 when the check passed).
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

public class SecurityCheckItemBean implements Serializable {
    public String id;
    public int result;
}
