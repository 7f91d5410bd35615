/*
 * The result of a device security check run: the item outcomes, the score, the overall level and
 * the text describing that level.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

public class SecurityCheckResultBean implements Serializable {
    public List<SecurityCheckItemBean> items;
    public int score;
    public int level;
    public String describe;

    public SecurityCheckResultBean(List<SecurityCheckItemBean> items, int score, int level, String describe) {
        this.items = items;
        this.score = score;
        this.level = level;
        this.describe = describe;
    }
}
