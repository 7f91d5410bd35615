/*
 * The client rate-limit block of the ZTNA settings. No client code reads its values yet, so it
 * keeps none; Gson skips what the server sends in it.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

public final class ZtnaClientRateLimitBean implements Serializable {
}
