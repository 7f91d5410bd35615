/*
 * Everything the v2 login screen needs before it is shown, gathered on the client from several
 * requests: the unit group, the login settings and the third-party login entries, each with the
 * error its request ended in, and whether a typed unit code was accepted.
 */
package com.bytedance.topgo.bean;

import java.util.List;

public class LoginAllConfigBean {
    public UnitGroupBean unitSettingInfo;
    public LoginSettingBean loginSettingInfo;
    public List<ThirdPartyLoginInfoBean> thirdPartyLoginInfo;
    public transient Throwable loginSettingError;
    public transient Throwable thirdPartyLoginInfoError;
    public boolean isUnitCodeSubmitSuccess;

    public void setLoginSettingError(Throwable error) {
        this.loginSettingError = error;
    }

    public void setThirdPartyLoginInfoError(Throwable error) {
        this.thirdPartyLoginInfoError = error;
    }
}
