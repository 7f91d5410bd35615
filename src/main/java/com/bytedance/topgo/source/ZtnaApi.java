/*
 * Declares the Retrofit endpoints for the ZTNA features: the cluster server list, the application
 * list, connection update and status, settings and traffic configuration. Each method takes a
 * Continuation and returns Object, which is the shape Retrofit uses for a Kotlin suspend function.
 * Callers suspend and receive the typed BaseResponse through the continuation. Only the
 * server-list and traffic-config calls carry the three device fingerprint hashes, sent as the dns,
 * ip and ssid query parameters.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.bean.ZtnaApplicationListBean;
import com.bytedance.topgo.bean.ZtnaConnStatusBean;
import com.bytedance.topgo.bean.ZtnaConnUpdateBean;
import com.bytedance.topgo.bean.ZtnaServerListBean;
import com.bytedance.topgo.bean.ZtnaSettingBean;
import com.bytedance.topgo.bean.ZtnaTrafficConfigBean;
import com.bytedance.topgo.network.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

/**
 * Every path begins with a slash, so it resolves from the host root and not from any path in the
 * client's base URL. All sit under /api/network/v1 except the application list, which is under
 * /api/admin/v1.
 */
public interface ZtnaApi {
    /**
     * 获取服务器列表
     */
    @GET("/api/network/v1/ztna/cluster/list")
    Object getZtnaServerList(@Query("dns") String deviceDnsFingerprintHash, @Query("ip") String deviceIpFingerprintHash, @Query("ssid") String deviceSsidFingerprintHash, Continuation<? super BaseResponse<ZtnaServerListBean>> continuation);


    /**
     * 获取应用列表
     */
    @GET("/api/admin/v1/ztna/applications")
    Object getZtnaApplications(Continuation<? super BaseResponse<ZtnaApplicationListBean>> continuation);


    /**
     * 更新连接配置
     */
    @POST("/api/network/v1/ztna/conn/update")
    Object updateZtnaConn(@Body ZtnaConnUpdateBean ztnaConnUpdateBean, Continuation<? super BaseResponse<Object>> continuation);


    /**
     * 获取ZTNA设置
     */
    @GET("/api/network/v1/ztna/setting")
    Object getZtnaSetting(Continuation<? super BaseResponse<ZtnaSettingBean>> continuation);


    /**
     * 获取连接状态
     */
    @GET("/api/network/v1/ztna/conn/status")
    Object getZtnaConnStatus(Continuation<? super BaseResponse<ZtnaConnStatusBean>> continuation);


    /**
     * 获取ZTNA流量配置
     */
    @GET("/api/network/v1/ztna/traffic/config")
    Object getZtnaTrafficConfig(@Query("dns") String deviceDnsFingerprintHash, @Query("ip") String deviceIpFingerprintHash, @Query("ssid") String deviceSsidFingerprintHash, Continuation<? super BaseResponse<ZtnaTrafficConfigBean>> continuation);
}
