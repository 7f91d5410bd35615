/*
 * The tenant's third-party logins together with the PKCE code verifier whose challenge was sent
 * when they were fetched, so the login that follows can be completed with it.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

public class ThirdPartyLoginInfoGroupBean implements Serializable {
    public String currentCodeVerifier;
    public List<ThirdPartyLoginInfoBean> authInfo;
}
