/*
 * Holds one feature flag result keyed by flag_key, with exist, enabled and is_default flags and an
 * optional chosen option. Two helper methods turn specific flag keys into decisions. Each requires
 * the key to match exactly, enabled to be true, and the option's key to equal a fixed value. A
 * null option is treated as a mismatch rather than an error.
 */
package com.bytedance.topgo.bean;

import kotlin.Pair;

import com.google.gson.annotations.SerializedName;
import unnamed.StringBuilderUtils;

public final class FlagResultBean {
    @SerializedName("exist")
    private boolean exist;
    @SerializedName("flag_key")
    private String key;
    @SerializedName("option")
    private OptionBean option;
    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("is_default")
    private boolean isDefault;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final boolean getExist() {
        return this.exist;
    }

    public final String getKey() {
        return this.key;
    }

    public final OptionBean getOption() {
        return this.option;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }

    /**
     * Returns a pair: the first value says whether this result is the client_feedback_hidden flag,
     * the second whether the entry should be hidden. For example, a matching key with enabled true
     * and option key hidden_feedback_entry gives (true, true). The same key with enabled false
     * gives (true, false), and any other key gives (false, false).
     */
    public final Pair<Boolean, Boolean> isFeedbackFlagAndHidden() {
        boolean hidden = false;

        // Calling equals on the constant keeps a null key from throwing.
        boolean flag = "common.config.client_feedback_hidden".equals(this.key);
        if (flag && this.enabled) {
            OptionBean optionBean = this.option;
            if ("hidden_feedback_entry".equals(optionBean != null ? optionBean.getKey() : null)) {
                hidden = true;
            }
        }

        return new Pair<>(Boolean.valueOf(flag), Boolean.valueOf(hidden));
    }

    /**
     * Returns true only when the key is the client_web_open_by_browser flag, enabled is true, and
     * the option key is open_by_browser. A missing option or a disabled flag yields false.
     */
    public final boolean isWebOpenByBrowser() {
        if ("common.config.client_web_open_by_browser".equals(this.key) && this.enabled) {
            OptionBean optionBean = this.option;
            if ("open_by_browser".equals(optionBean != null ? optionBean.getKey() : null))
                return true;
        }

        return false;
    }

    public final void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setExist(boolean exist) {
        this.exist = exist;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setOption(OptionBean optionBean) {
        this.option = optionBean;
    }

    @Override
    public String toString() {
        return "FlagResultBean(key=" + this.key + ", exist=" + this.exist + ", enabled=" + this.enabled + ", isDefault=" + this.isDefault + ", option=" + this.option + ')';
    }

    /**
     * The option chosen for a flag. Only its key is consulted by the outer helper methods; name is
     * read only by its getter and toString.
     */
    public static final class OptionBean {
        @SerializedName("key")
        private String key;
        @SerializedName("name")
        private String name;

        public final String getKey() {
            return this.key;
        }

        public final String getName() {
            return this.name;
        }

        public final void setKey(String key) {
            this.key = key;
        }

        public final void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return StringBuilderUtils.appendAndClose(new StringBuilder("OptionBean(key=").append(this.key).append(", name="), this.name, ')');
        }
    }
}
