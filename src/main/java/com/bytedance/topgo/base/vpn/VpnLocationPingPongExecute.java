/*
 * Tests whether VPN locations respond by sending an HTTPS GET to each location's ping endpoint,
 * then reports each result, and finally a null, through a PingPongCallback. execute clears every
 * dot's tested flag and submits a launcher task to a static pool. That task in turn submits up to
 * two PingPongThread workers. Workers claim untested single-dot locations one at a time under the
 * class-level lock, record success and elapsed milliseconds on that dot, and call back per
 * location. isRun, locBeans and activeWorkers are shared between execute and the workers, and a
 * new run is refused until the last worker clears isRun.
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.network.TopGoHost;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.SdkUtils;

/**
 * 裸ping VPN
 */

public class VpnLocationPingPongExecute {

    private static final String logTag = VpnLocationPingPongExecute.class.getSimpleName();
    private PingPongCallback callback;

    /**
     * Set by each accepted execute call and read by the workers; the dot objects inside it are
     * updated in place, so results land in the caller's list.
     */
    private List<VpnLocationBean> locBeans = null;

    // 并发测试线程数量上限
    private static final int num_thead   = 2;

    /**
     * Maximum thread count of the static pool, which every instance shares for its launcher task
     * and workers.
     */
    private static final int num_pool    = 3;

    private boolean isRun = false;

    // Workers of the current run that have not yet found nothing left.
    private int activeWorkers = 0;

    /**
     * 线程池
     * 参数1：核心线程数，即线程池中最小线程数量
     * 参数2：最大线程数，即线程池中最大线程数量
     * 参数3：当没有任务时，空闲线程的存活时间
     * 参数4：时间单位-毫秒
     * 参数5：任务队列-无界队列
     */
    private static ExecutorService threadPool = new ThreadPoolExecutor(0, num_pool,
            1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());

    public VpnLocationPingPongExecute(PingPongCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false without starting anything for a null or empty list or while a run is active;
     * otherwise returns true as soon as the launcher is submitted, before any test has run.
     */
    public boolean execute(List<VpnLocationBean> locBeans) {
        if (locBeans == null || locBeans.size() == 0 || isRun) {
            return false;
        }

        // The workers lock the same class object, so the isRun check, the flag reset and the
        // worker count happen as one step relative to their claims and finishes.
        synchronized (VpnLocationPingPongExecute.class) {
            if (this.isRun) {
                return false;
            }
            this.isRun = true;

            this.locBeans = locBeans;
            // Matches the number of workers launched below, e.g. a one-bean list gives min(2, 1) =
            // 1, so that single worker reports the final null.
            this.activeWorkers = Math.min(num_thead, locBeans.size());

            // Clears the flags on every dot, including beans with several dots that the workers
            // never test.
            for(VpnLocationBean bean : locBeans) {
                for(VpnLocationBean.VpnDotBean dot : bean.vpnDotBeans) {
                    dot.hastest = false;
                }
            }
        }
        try {
            // A failure to submit is only logged, and true is still returned.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int count = Math.min(num_thead, locBeans.size());
                    for (int i = 0; i < count; ++i) {
                        threadPool.execute(new PingPongThread(callback));
                    }
                }
            });
        } catch (Exception e) {
            SdkUtils.logError(logTag,"execute : failed to start runnable", e);
        }

        return true;
    }

    public class PingPongThread implements Runnable {

        public PingPongCallback callback;

        public PingPongThread(PingPongCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            VpnLocationBean bean = null;
            while (true)
            {
                // Claims under the shared lock, so two workers never test the same dot.
                synchronized (VpnLocationPingPongExecute.class) {
                    bean = null;
                    for (VpnLocationBean _bean: locBeans) {
                        // Only beans with exactly one dot are tested; the others are never claimed
                        // or reported.
                        if (_bean.vpnDotBeans.size() != 1) {
                            continue;
                        }
                        VpnLocationBean.VpnDotBean _ip = _bean.vpnDotBeans.get(0);
                        if (!_ip.hastest) {
                            bean = _bean;
                            _ip.hastest = true;
                            break;
                        }
                    }
                }
                if (bean != null) { //cur not test pingPong
                    requestPingPong(bean);
                } else {
                    // Only the last worker to find nothing left clears isRun and reports null, so
                    // the callback gets one null per run, after every worker has finished.
                    boolean last;
                    synchronized (VpnLocationPingPongExecute.class) {
                        last = --activeWorkers == 0;
                        if (last) {
                            isRun = false;
                        }
                    }
                    if (last && callback != null) {
                        callback.onPingPongTestEnd(null);
                    }
                    return;
                }
            }
        }

        /**
         * Runs the request, then writes the outcome onto the first dot and reports the bean; an
         * exception from the request is logged and counts as a failure.
         */
        private void requestPingPong(VpnLocationBean bean) {
            if(bean == null || bean.vpnDotBeans == null || bean.vpnDotBeans.size() == 0) {
                return;
            }
            long start = System.currentTimeMillis();
            boolean isPingpongOk = false;

            try {
                isPingpongOk = requestPingPongDetail(bean);
                SdkUtils.bracketTag(logTag);

            } catch (final Exception e) {
                SdkUtils.logError(logTag, "failed to requestPingPong bean=" + bean, e);
            }

            long end = System.currentTimeMillis();
            bean.vpnDotBeans.get(0).testOk = isPingpongOk;
            // Wall-clock time for the whole attempt, including failed or timed-out requests, e.g.
            // start 1000 and end 1250 store 250.
            bean.vpnDotBeans.get(0).delay = end - start;
            if (callback != null) {
                callback.onPingPongTestEnd(bean);
            }
        }

        /**
         * Success needs both HTTP 200 and a JSON body whose integer "code" is 0; a body that fails
         * to parse leaves respCode at -1, so the result is false.
         */
        private boolean requestPingPongDetail(VpnLocationBean bean) {
            boolean pingpongOk = false;
            OkHttpClient okHttpClient = null;
            Response response = null;
            int respCode = -1;
            String url = TopGoHost.getVpnDomain();
            // The URL is built from the VPN domain and the dot's API port, while the client below
            // is built with the dot's API IP.
            String pingpongUrl = VpnLocationBean.getApiUrl(url, bean.vpnDotBeans.get(0).apiPort) + "/" + "vpn/ping";
            try {
                okHttpClient = HttpsClientUtil.getVpnHttpClient(bean.vpnDotBeans.get(0).apiIp, 2, 2, 2);
                response = HttpsClientUtil.requestGetSync(okHttpClient, pingpongUrl, null, null, true);
                if (response == null) {
                    SdkUtils.logError(logTag, "[-] http respnse is null", null);
                } else if (HttpURLConnection.HTTP_OK != response.code()) {
                    SdkUtils.logError(logTag, "[-] http respnse code is not 200, = " + response.code(), null);
                } else {
                    String body = response.body().string();

                    try {
                        JSONObject cnJson = new JSONObject(body);
                        respCode = cnJson.getInt("code");
                    } catch (Exception e1) {

                    }

                    if (respCode == 0) {
                        pingpongOk = true;
                    }
                }

            } catch (final Exception e) {
                SdkUtils.logError(logTag, "failed to requestPingPongDetail bean=" + bean, e);
            }

            // These closes follow the catch, so they run on every path, including after an
            // exception.
            HttpsClientUtil.close(response);
            HttpsClientUtil.close(okHttpClient);

            return pingpongOk;
        }
    }

}
