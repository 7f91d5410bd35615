/*
 * Runs the API diagnostic in three stages over the URL lists in DiagnoseParam. First it probes the
 * internet URLs for basic reachability. Next it checks each API URL with timing, telnet and
 * traceroute data. Last, and only while the VPN reports a successful connection, it probes the
 * intranet URLs. Counts and timings collect in a DiagnoseResultApi attached to the returned
 * DiagnoseItemResult, whose collectionInfo later writes them into a shared JSON array under type
 * "api". checkUrl holds the HTTP acceptance rule for the internet and intranet stages, and the API
 * stage repeats that rule inline so it can record an error per URL.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.bytedance.topgo.base.vpn.ConnStatus;
import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.utils.http.HttpsClientUtil;
import com.volcengine.corplink.R;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DiagnoseCheck;
import unnamed.DiagnoseParam;
import unnamed.SdkUtils;
import unnamed.TelnetChecker;
import unnamed.TelnetCheckerKt;

public class CheckApiItem implements DiagnoseCheck {
    public static String TAG = "CheckApiItem";

    @Override
    public DiagnoseCheckType getCheckType() {
        return DiagnoseCheckType.API_CHECK;
    }

    /**
     * Returns ITEM_FAIL early if no internet URL is accepted. Otherwise the result is ITEM_SUCCESS
     * only when every API URL passed and, with the VPN connected, every intranet URL passed.
     */
    @Override
    public DiagnoseItemResult diagnose(Context context, DiagnoseParam param, VpnInfoBean vpnInfoBean, VpnManager vpnManager) {
        DiagnoseItemResult rs = new DiagnoseItemResult();
        rs.setType(DiagnoseCheckType.API_CHECK);
        DiagnoseResultApi dapi = new DiagnoseResultApi();
        rs.setInfo(dapi);

        dapi.setInternetUrlList(param.internetUrlList);
        dapi.setApiUrlList(param.apiUrlList);
        dapi.setIntranetUrlList(param.intranetUrlList);

        // Sum of elapsed milliseconds over all accepted requests across the three stages; it is
        // divided by oknum only on the success path.
        long speedtime = 0;
        // number of successful requests, used to average speedtime
        int oknum = 0;
        int netnum = 0;
        // Stays true when param.internetUrlList is empty, so an empty internet list fails the whole check.
        boolean neterror = true;
        // Tries internet URLs in order with a fresh client each time, because checkUrl closes the
        // client it is given. It stops at the first accepted URL, so only that one request is
        // timed into speedtime.
        for (int a = 0; a < param.internetUrlList.size(); ++a) {
            ++netnum;
            long starttime = System.currentTimeMillis();
            if (checkUrl(HttpsClientUtil.getHttpsClient(false), param.internetUrlList.get(a))) {
                neterror = false;
                speedtime += System.currentTimeMillis() - starttime;
                // Assigned rather than incremented because at most one internet request is counted
                // before the break.
                oknum = 1;
                break;
            }
        }
        dapi.setInternetTestNum(netnum);
        dapi.setInternetOkNum(neterror ? 0 : 1);
        // Returning here leaves apiUrlCheckResults null and every API and intranet count at its
        // default of zero.
        if (neterror) {
            rs.setResult(DiagnoseResultType.ITEM_FAIL);
            rs.setMsg(context.getString(R.string.diagnose_api_net_fail));
            rs.setSuggest(context.getString(R.string.diagnose_api_net_suggest1));

            return rs;
        }

        dapi.apiUrlCheckResults = new ArrayList<DiagnoseResultApi.ApiUrlCheckResult>();
        int apiOkNum = 0;
        for (int a = 0; a < param.apiUrlList.size(); ++a) {
            DiagnoseResultApi.ApiUrlCheckResult result = new DiagnoseResultApi.ApiUrlCheckResult();
            String url = param.apiUrlList.get(a);
            result.url = url;
            // A new client per URL, because every branch below closes it after use.
            OkHttpClient httpsClient = HttpsClientUtil.getHttpsClient(true);
            long startTime = System.currentTimeMillis();
            Response response = HttpsClientUtil.requestGetSync(httpsClient, url, null, null, true);
            boolean success = true;
            if (response == null) {
                SdkUtils.logError(TAG, "[-] http response is null", null);
                result.error = "http response is null";
                HttpsClientUtil.close(httpsClient);
                success = false;
            } else if (200 != response.code() && 403 != response.code()) {
                String msg = null;
                try {
                    msg = response.body().string();
                } catch (Exception e) {
                }
                if (null == msg || msg.length() <= 0) {
                    result.error = "http response code = " + response.code();
                    SdkUtils.logError(TAG, "[-] http respnse code is not 200 or 403, code=" + response.code() + ", url=" + url, null);
                    HttpsClientUtil.close(response);
                    HttpsClientUtil.close(httpsClient);
                    success = false;
                }
            }
            // The loop stops at the first failing API URL, and that result is added to
            // apiUrlCheckResults with its error. The list then ends with that failure, and apiOkNum
            // stays below apiTestNum.
            if (!success) {
                result.success = false;
                dapi.apiUrlCheckResults.add(result);
                break;
            }
            SdkUtils.logInfo(TAG, "[+] http respnse : code=" + response.code() + ", url=" + url);
            HttpsClientUtil.close(response);
            HttpsClientUtil.close(httpsClient);

            // endTime is taken after closing the response but before telnet and traceroute, so
            // result.time and speedtime cover only the HTTP exchange.
            long endTime = System.currentTimeMillis();
            result.success = true;
            ++apiOkNum;
            ++oknum;
            speedtime += (endTime - startTime);
            result.time = String.valueOf(endTime - startTime);
            result.telnet = TelnetChecker.check(url);

            // traceroute needs only the host. A URL that java.net.URL cannot parse leaves
            // result.traceroute null, while the URL still counts as passed.
            try {
                URL parsedUrl = new URL(url);
                String host = parsedUrl.getHost();
                result.traceroute = TelnetCheckerKt.traceroute(host);
            } catch (MalformedURLException e){
                e.printStackTrace();
            }
            dapi.apiUrlCheckResults.add(result);
        }
        // apiTestNum is the full list size, not the number tried, so an early break leaves
        // apiOkNum short and the final check fails. An empty API list gives 0 of 0, which passes.
        dapi.setApiTestNum(param.apiUrlList.size());
        dapi.setApiOkNum(apiOkNum);

        // When the VPN is not connected both intranet counts are zero, and the final comparison
        // treats 0 of 0 as passed.
        if(vpnInfoBean != null && vpnInfoBean.getEntity().getStatus() == ConnStatus.ConnStatusSuccess) {
            int intranetOkNum = 0;
            for (int a = 0; a < param.intranetUrlList.size(); ++a) {
                long starttime = System.currentTimeMillis();

                // Stops at the first rejected intranet URL, so intranetOkNum counts only the
                // passing run at the start of the list.
                if (!checkUrl(HttpsClientUtil.getHttpsClient(false), param.intranetUrlList.get(a))) {
                    break;
                }
                ++intranetOkNum;
                long endtime = System.currentTimeMillis();
                ++oknum;
                speedtime += (endtime - starttime);
            }
            dapi.setIntranetTestNum(param.intranetUrlList.size());
            dapi.setIntranetOkNum(intranetOkNum);
        } else {
            dapi.setIntranetTestNum(0);
            dapi.setIntranetOkNum(0);
        }


        boolean success = false;
        // Both equalities must hold; the internet stage is already known to have passed at this
        // point.
        if (dapi.getApiOkNum() == dapi.getApiTestNum()
                && dapi.getIntranetOkNum() == dapi.getIntranetTestNum()) {
            success = true;
        }
        if (success) {
            // speedtime becomes the mean per accepted request. For example, an internet request of
            // 120 ms plus API requests of 80 and 100 ms gives 300 / 3 = 100. On the failure path
            // speedtime is never set and stays 0.
            dapi.setSpeedtime(oknum > 0 ? speedtime / oknum : 100000);
            rs.setResult(DiagnoseResultType.ITEM_SUCCESS);
            rs.setMsg(context.getString(R.string.diagnose_api_ok));
        } else {
            rs.setResult(DiagnoseResultType.ITEM_FAIL);
            rs.setMsg(context.getString(R.string.diagnose_api_vpn_fail));
            rs.setSuggest(context.getString(R.string.diagnose_api_net_suggest2));
        }

        return rs;
    }

    /**
     * Sends one synchronous GET and returns true for 200, 403, or any other code whose body reads
     * as non-empty text. The client passed in is closed on every path, so callers must not reuse
     * it.
     */
    public final boolean checkUrl(OkHttpClient httpsClient, String url) {
        Response response = HttpsClientUtil.requestGetSync(httpsClient, url, null, null, true);
        if (response == null) {
            SdkUtils.logError(TAG, "[-] http respnse is null", null);
            HttpsClientUtil.close(httpsClient);
            return false;
        }
        if (200 != response.code() && 403 != response.code()) {
            String msg = null;
            try {
                msg = response.body().string();
            } catch (Exception e) { }
            if (null == msg || msg.length() <= 0) {
                SdkUtils.logError(TAG, "[-] http respnse code is not 200 or 403, code=" + response.code() + ", url=" + url, null);
                HttpsClientUtil.close(response);
                HttpsClientUtil.close(httpsClient);
                return false;
            }
        }
        SdkUtils.logInfo(TAG, "[+] http respnse : code=" + response.code() + ", url=" + url);
        HttpsClientUtil.close(response);
        HttpsClientUtil.close(httpsClient);
        return true;
    }


    /**
     * Serializable holder for the counts, mean time and URL lists written by diagnose. The
     * intranet counts are zero when the VPN was not connected.
     */
    public static final class DiagnoseResultApi implements Serializable, IItemResult {
        private static String logTag = DiagnoseResultApi.class.getSimpleName();

        public int internetTestNum;
        public int internetOkNum;

        public int apiTestNum;
        public int apiOkNum;

        public int intranetTestNum;
        public int intranetOkNum;

        public long speedtime;

        public List<String> internetUrlList;
        public List<String> apiUrlList;
        public List<String> intranetUrlList;
        public List<ApiUrlCheckResult> apiUrlCheckResults;

        /**
         * Outcome for one API URL. time, telnet and traceroute are set only for URLs that passed,
         * and error only for the URL that failed.
         */
        public static class ApiUrlCheckResult implements Serializable {
            public String url;
            public boolean success;
            public String time;
            public String error;
            public String telnet;
            public String traceroute;
        }

        public int getInternetTestNum() {
            return internetTestNum;
        }

        public void setInternetTestNum(int internetTestNum) {
            this.internetTestNum = internetTestNum;
        }

        public int getInternetOkNum() {
            return internetOkNum;
        }

        public void setInternetOkNum(int internetOkNum) {
            this.internetOkNum = internetOkNum;
        }

        public int getApiTestNum() {
            return apiTestNum;
        }

        public void setApiTestNum(int apiTestNum) {
            this.apiTestNum = apiTestNum;
        }

        public int getApiOkNum() {
            return apiOkNum;
        }

        public void setApiOkNum(int apiOkNum) {
            this.apiOkNum = apiOkNum;
        }

        public int getIntranetTestNum() {
            return intranetTestNum;
        }

        public void setIntranetTestNum(int intranetTestNum) {
            this.intranetTestNum = intranetTestNum;
        }

        public int getIntranetOkNum() {
            return intranetOkNum;
        }

        public void setIntranetOkNum(int intranetOkNum) {
            this.intranetOkNum = intranetOkNum;
        }

        public long getSpeedtime() {
            return speedtime;
        }

        public void setSpeedtime(long speedtime) {
            this.speedtime = speedtime;
        }

        public List<String> getInternetUrlList() {
            return internetUrlList;
        }

        public void setInternetUrlList(List<String> internetUrlList) {
            this.internetUrlList = internetUrlList;
        }

        public List<String> getApiUrlList() {
            return apiUrlList;
        }

        public void setApiUrlList(List<String> apiUrlList) {
            this.apiUrlList = apiUrlList;
        }

        public List<String> getIntranetUrlList() {
            return intranetUrlList;
        }

        public void setIntranetUrlList(List<String> intranetUrlList) {
            this.intranetUrlList = intranetUrlList;
        }

        /**
         * apiUrlCheckResults is not included in this text.
         */
        @Override
        public String toString() {
            return "DiagnoseResultApi{" +
                    "internetTestNum=" + internetTestNum +
                    ", internetOkNum=" + internetOkNum +
                    ", apiTestNum=" + apiTestNum +
                    ", apiOkNum=" + apiOkNum +
                    ", intranetTestNum=" + intranetTestNum +
                    ", intranetOkNum=" + intranetOkNum +
                    ", speedtime=" + speedtime +
                    ", internetUrlList=" + internetUrlList +
                    ", apiUrlList=" + apiUrlList +
                    ", intranetUrlList=" + intranetUrlList +
                    '}';
        }

        /**
         * Reuses the first entry of itemArray whose type is "api", or appends a new one. It then
         * overwrites that entry's success flag from the item result and replaces its info with one
         * object per entry of apiUrlCheckResults, adding an "ms" suffix to time and telnet. A
         * JSONException is logged, and the object is returned as far as it was filled.
         */
        @Override
        public JSONObject collectionInfo(Context context, DiagnoseItemResult result, JSONArray itemArray) {
            JSONObject itemobj = null;

            // If no match is found, itemobj ends up holding the last array element, which the
            // block below replaces with a new object.
            boolean find = false;
            for (int a = 0; a < itemArray.length(); ++a) {
                itemobj = itemArray.optJSONObject(a);
                String type = itemobj.optString("type");
                if ("api".equals(type)) {
                    find = true;
                    break;
                }
            }
            try {
                if (!find) {
                    itemobj = new JSONObject();
                    itemobj.put("type", "api");
                    itemobj.put("success", false);
                    itemArray.put(itemobj);
                }

                boolean success = result.getResult() == DiagnoseResultType.ITEM_SUCCESS;
                itemobj.put("success", success);
                JSONArray rarr = new JSONArray();
                itemobj.put("info", rarr);
                // Null when the internet stage failed, so info stays an empty array in that case.
                if (null != apiUrlCheckResults) {
                    for (ApiUrlCheckResult r: apiUrlCheckResults) {
                        JSONObject o = new JSONObject();
                        rarr.put(o);
                        o.put("url", r.url);
                        o.put("success", r.success);
                        o.put("time", r.time + "ms");
                        o.put("error", r.error);
                        o.put("telnet", r.telnet + "ms");
                        o.put("traceroute", r.traceroute);

                    }
                }
            } catch (Exception e) {
                SdkUtils.logError(logTag, "failed to new jsonobject", e);
            }
            return itemobj;
        }
    }
}
