/*
 * Shared Retrofit setup for requests. It uses an Rx call adapter and string and Gson converters,
 * and it turns the proxy off. Subclasses supply the interceptor lists through the two abstract
 * methods, and the getters copy those lists into fresh ones. When a self-signed certificate is
 * stored in settings, the SSL socket factory is built to trust that certificate.
 */
package com.bytedance.topgo.network;

import android.text.TextUtils;

import com.bytedance.topgo.base.vpn.ProtectedSSLSocketFactory;
import com.bytedance.topgo.network.converter.StringConverterFactory;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AppConfig;

public abstract class TopGoBaseRequest extends BaseRequest {

  private static final String LOG_TAG = "TopGoBaseRequest";

  // Entry point used by the log callback to reach printLog
  public static void forwardLog(TopGoBaseRequest request, String s) {
    request.printLog(s);
  }

  public abstract List<Interceptor> addInterceptors();

  public abstract List<Interceptor> addNetworkInterceptors();

  private HttpLoggingInterceptor obtainLogInterceptor() {
    HttpLoggingInterceptor ret = new HttpLoggingInterceptor(this::printLog);
    HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.BODY;
    if (loggingLevel == null) {
      throw new NullPointerException("level == null. Use Level.NONE instead.");
    } else {
      ret.setLevel(loggingLevel);
      return ret;
    }
  }

  private void printLog(String string) {
  }

  @Override
  public List<CallAdapter.Factory> getCallAdapterFactory() {
    List<CallAdapter.Factory> factoryList = new ArrayList<>();
    // createAsync makes Retrofit enqueue calls on OkHttp's dispatcher, so subscribing does not
    // block the subscribing thread on network I/O.
    factoryList.add(RxJava2CallAdapterFactory.createAsync());
    return factoryList;
  }

  @Override
  public List<Converter.Factory> getConverterFactory() {
    List<Converter.Factory> factories = new ArrayList<>();
    // Order matters. Retrofit uses the first factory that accepts a type, and Gson accepts almost
    // any type, so the string converter must come first or String bodies would be parsed as JSON.
    factories.add(StringConverterFactory.create());
    factories.add(GsonConverterFactory.create());
    return factories;
  }

  @Override
  public List<Interceptor> getInterceptors() {
    List<Interceptor> interceptors = new ArrayList<>();
    // A new list is built on each call, so callers can modify the result without touching the
    // subclass's list; addAll throws if a subclass returns null.
    interceptors.addAll(addInterceptors());
    return interceptors;
  }

  @Override
  public List<Interceptor> getNetworkInterceptors() {
    List<Interceptor> interceptors = new ArrayList<>();
    interceptors.addAll(addNetworkInterceptors());
    return interceptors;
  }

  @Override
  public boolean needProxy() {
    return false;
  }

  @Override
  public ProtectedSSLSocketFactory getSSLSocketFactory() {
    String selfSignedCert = AppConfig.getString("self_signed_cert");
    // When no certificate is stored, null is returned and no custom socket factory is supplied.
    if (TextUtils.isEmpty(selfSignedCert)) {
      return null;
    } else {
      // The trust manager is built from the one stored certificate and wrapped as the delegate of
      // a ProtectedSSLSocketFactory.
      X509TrustManager trustManager = HttpsClientUtil.createCustomTrustManager(HttpsClientUtil.getCertFromString(selfSignedCert));
      ProtectedSSLSocketFactory sslSocketFactory = new ProtectedSSLSocketFactory();
      SSLSocketFactory delegate = HttpsClientUtil.createSSLSocketFactory(trustManager);
      sslSocketFactory.setDelegate(delegate);
      return sslSocketFactory;
    }
  }
}
