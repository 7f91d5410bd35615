/*
 * Pairs a tool key with an enabled flag; neither field has a JSON annotation, and enabled starts
 * false. KEY_FEEDBACK is a fixed key value held on the class for comparison with key. Companion is
 * an empty holder with a marker constructor whose argument is ignored.
 */
package com.bytedance.topgo.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LabToolStateBean {
    public static final String KEY_FEEDBACK = "feedback";
    public static final Companion Companion = new Companion(null);
    private boolean enabled;
    private String key;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setKey(String key) {
        this.key = key;
    }
}
