/*
 * Pairs each VPN connection status with a numeric code and a message text, and turns raw integer
 * codes back into constants. createFromInt is a fixed chain of comparisons rather than a search
 * over the constants. Callers must handle its null result for unmapped codes. toString shows both
 * the code and the message, for logging.
 */
package com.bytedance.topgo.base.vpn;

public enum ConnStatus {
    ConnStatusOther(-9999, "其他错误状态"),
    ConnStatusSuccess(0, "连接成功"),
    ConnStatusInit(-1, "初始化状态"),
    NetworkNotAvailable(21021009, "没有可用的网络"),
    VpnUnderService(2002, "不能与vpn service 通讯"),
    ConfigStatusFail(21021001, "不能获取vpn配置信息"),
    ConfigNoDotSupport(1002, "当前服务器无法连接，请更改节点服务器后重试"),
    ConfigCertError(21021202, "证书无效，请检测并校准终端系统时间后重试，仍有问题请联系管理员处理"),
    WgConnStatusInitFailed(1101, "wg初始化失败"),
    WgConnStatusStartFailed(1102, "wg启动失败"),
    WgConnStatusConfigFailed(1103, "wg配置失败"),
    WgConnStatusFileFailed(1104, "wg保护隧道句柄失败"),
    WgConnStatusOk(1109, "wg开启成功"),
    WgConnStatusChangeDnsModeFail(1110, "wg改变dns模式失败"),
    TunConnStatusFailed(1201, "tun启动失败"),
    TunConnStatusProtectFdFailed(1202, "tun保护句柄失败"),
    TunParamNoAppsFail(1203, "app模式下没有选择任何应用"),
    TunConnStatusSetAddressFailed(1204, "tun set address失败"),
    TunConnStatusOk(1209, "tun开启成功"),
    ConnStatusStartupExceptionFailed(1301, "发生异常启动失败"),
    ConnStatusStartupButNoTraffics(1302, "不能通过VPN正常通讯"),
    ConnBreakTryAllLocation(3001, "VPN握手超时"),
    ConnStatusUserBreak(20210009, "用户主动断开连接"),
    ConnBreakSystemController(3003, "VPN状态异常"),
    ConnStatusCurrentNodePingFailed(20210001, "连接失败，请更改服务器后重试"),
    ConnStatusMfaPending(20210002, "等待 MFA 校验");

    /**
     * Set only by the constructor. Nothing here reassigns code or msg, even though they are not
     * final.
     */
    private int code;
    private String msg;

    private ConnStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Not every input equals the returned constant's code. 2001 returns NetworkNotAvailable, whose
     * code is 21021009, and 1001 returns ConfigStatusFail, whose code is 21021001.
     * ConnStatusOther, ConfigNoDotSupport, ConfigCertError and ConnStatusCurrentNodePingFailed are
     * never returned.
     */
    public static ConnStatus createFromInt(int code) {
        if (code == 0) {
            return ConnStatusSuccess;
        }
        // 20210009 and 20210002 are matched by the exact values that the constants carry.
        if (code == 20210009) {
            return ConnStatusUserBreak;
        }
        if (code == 20210002) {
            return ConnStatusMfaPending;
        }
        if (code == 2001) {
            return NetworkNotAvailable;
        }
        if (code == 1001) {
            return ConfigStatusFail;
        }
        if (code == 1102) {
            return WgConnStatusStartFailed;
        }
        if (code == 2002) {
            return VpnUnderService;
        }
        if (code == 1101) {
            return WgConnStatusInitFailed;
        }
        if (code == 1103) {
            return WgConnStatusConfigFailed;
        }
        if (code == 1104) {
            return WgConnStatusFileFailed;
        }
        if (code == 1201) {
            return TunConnStatusFailed;
        }
        if (code == 1202) {
            return TunConnStatusProtectFdFailed;
        }
        if (code == 1203) {
            return TunParamNoAppsFail;
        }
        if (code == 1204) {
            return TunConnStatusSetAddressFailed;
        }
        if (code == 1209) {
            return TunConnStatusOk;
        }
        if (code == 1109) {
            return WgConnStatusOk;
        }
        if (code == 1110) {
            return WgConnStatusChangeDnsModeFail;
        }
        if (code == 1301) {
            return ConnStatusStartupExceptionFailed;
        }
        if (code == 1302) {
            return ConnStatusStartupButNoTraffics;
        }
        if (code == 3001) {
            return ConnBreakTryAllLocation;
        }
        // 3003 and -1 end the chain. Any other value, such as -9999 or 21021009, returns null.
        return code == 3003 ? ConnBreakSystemController : code == -1 ? ConnStatusInit : null;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    @Override
    public String toString() {
        return "ConnStatus{code=" + this.code + ", msg='" + this.msg + '\'' + '}';
    }
}
