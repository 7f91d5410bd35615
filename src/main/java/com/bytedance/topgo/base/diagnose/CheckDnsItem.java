/*
 * Runs the DNS diagnostic by resolving each domain in DiagnoseParam.domainList through
 * Wireguard.dnsNslookup, timing each lookup and keeping the raw answer. A domain passes when its
 * answer, split on ';', holds at least one entry for which AddressUtils.prefixLength returns
 * non-zero. Any failing domain fails the whole item. The answers, delays and domain list go into a
 * DiagnoseResultDns, whose collectionInfo writes them into a shared JSON array under type "dns".
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.volcengine.corplink.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DiagnoseCheck;
import unnamed.DiagnoseParam;
import unnamed.SdkUtils;
import unnamed.TelnetChecker;
import unnamed.AddressUtils;

import wireguard.Wireguard;

public class CheckDnsItem implements DiagnoseCheck {
    @Override
    public DiagnoseCheckType getCheckType() {
        return DiagnoseCheckType.DNS_CHECK;
    }

    /**
     * Every domain is looked up even after one fails, so all three lists match domainList in
     * length. An empty domainList yields ITEM_SUCCESS.
     */
    @Override
    public DiagnoseItemResult diagnose(Context context, DiagnoseParam param, VpnInfoBean vpnInfoBean, VpnManager vpnManager) {
        DiagnoseItemResult rs = new DiagnoseItemResult();
        rs.setType(DiagnoseCheckType.DNS_CHECK);
        DiagnoseResultDns dc = new DiagnoseResultDns();
        // ipsList and delayList are filled in the same order as param.domainList, so index i of each list
        // refers to the same domain.
        dc.setDomainList(param.domainList);
        List<String> ipsList = new ArrayList<String>();
        List<String> delayList = new ArrayList<String>();
        boolean success = true;
        for (String domain : param.domainList) {
            long starttime = System.currentTimeMillis();
            String ips = Wireguard.dnsNslookup(domain);
            long endTime = System.currentTimeMillis();
            ipsList.add(ips);
            // Stored as text such as "42ms", measured around the lookup call alone.
            delayList.add((endTime - starttime)+ "ms");
            boolean s = true;
            // A null or whitespace-only answer fails the domain without splitting.
            if (ips == null || "".equals(ips.trim())) {
                s = false;
            } else {
                // For example, an answer of two entries joined by ';' splits into two, and the
                // domain passes if either gives a non-zero prefix length.
                String[] iparr = ips.split(";");
                s = false;
                for (int b = 0; b < iparr.length; ++b) {
                    if (AddressUtils.prefixLength(iparr[b]) != 0) {
                        s = true;
                        break;
                    }
                }
            }
            if (!s){
                success = false;
            }
        }
        dc.setIpsList(ipsList);
        dc.setDelayList(delayList);
        rs.setInfo(dc);

        if (!success) {
            rs.setResult(DiagnoseResultType.ITEM_FAIL);
            rs.setMsg(context.getString(R.string.diagnose_dns_fail));
            // The suggestion depends on TelnetChecker.isNetworkAvailable: suggest1 when it returns
            // true, suggest2 otherwise.
            if (TelnetChecker.isNetworkAvailable(context)) {
                rs.setSuggest(context.getString(R.string.diagnose_api_dns_suggest1));
            } else {
                rs.setSuggest(context.getString(R.string.diagnose_api_dns_suggest2));
            }
        } else {
            rs.setResult(DiagnoseResultType.ITEM_SUCCESS);
            rs.setMsg(context.getString(R.string.diagnose_dns_ok));
        }

        return rs;
    }

    /**
     * Serializable holder for the three parallel lists; toString leaves out delayList.
     */
    public static final class DiagnoseResultDns implements Serializable, IItemResult {
        private static String logTag = DiagnoseResultDns.class.getSimpleName();

        private List<String> domainList;
        private List<String> ipsList;
        private List<String> delayList;

        public List<String> getDelayList() {
            return delayList;
        }

        public void setDelayList(List<String> delayList) {
            this.delayList = delayList;
        }

        public List<String> getDomainList() {
            return domainList;
        }

        public void setDomainList(List<String> domainList) {
            this.domainList = domainList;
        }

        public List<String> getIpsList() {
            return ipsList;
        }

        public void setIpsList(List<String> ipsList) {
            this.ipsList = ipsList;
        }

        @Override
        public String toString() {
            return "DiagnoseResultDns{" +
                    "domainList='" + domainList + '\'' +
                    ", ipsList='" + ipsList + '\'' +
                    '}';
        }

        /**
         * Finds or appends the "dns" entry in itemArray, sets its success from the item result,
         * and replaces its info with one object per domain. Per-domain success here only needs a
         * non-empty answer, not the prefix-length test used in diagnose, so a domain can show
         * success in JSON while the item failed.
         */
        @Override
        public JSONObject collectionInfo(Context context, DiagnoseItemResult result, JSONArray itemArray) {
            JSONObject itemobj = null;

            boolean find = false;
            for (int a = 0; a < itemArray.length(); ++a) {
                itemobj = itemArray.optJSONObject(a);
                String type = itemobj.optString("type");
                if ("dns".equals(type)) {
                    find = true;
                    break;
                }
            }
            try {
                if (!find) {
                    itemobj = new JSONObject();
                    itemobj.put("type", "dns");
                    itemobj.put("success", false);
                    itemArray.put(itemobj);
                }

                itemobj.put("success", result.getResult() == DiagnoseResultType.ITEM_SUCCESS);
                JSONArray info = new JSONArray();
                itemobj.put("info", info);
                for (int a = 0; a < domainList.size(); ++a) {
                    JSONObject o = new JSONObject();
                    info.put(o);
                    String domain = domainList.get(a);
                    o.put("domain", domain);
                    // Guards against ipsList or delayList being shorter than domainList. A missing
                    // entry is reported the same way as an empty answer.
                    if (a < ipsList.size() && a < delayList.size()) {
                        String ips = ipsList.get(a);
                        if (ips != null && ips.length() > 0) {
                            o.put("success", true);
                            o.put("time", delayList.get(a));
                            JSONArray iparr = new JSONArray();
                            o.put("ip", iparr);
                            // Entries are copied exactly as split, without the prefix-length
                            // filter applied in diagnose.
                            String[] iparr2 = ips.split(";");
                            for (String ip:iparr2) {
                                iparr.put(ip);
                            }
                        } else {
                            o.put("success", false);
                            o.put("error", domain+ ": no such host");
                        }
                    } else {
                        o.put("success", false);
                        o.put("error", domain+ ": no such host");
                    }
                }
            } catch (Exception e) {
                SdkUtils.logError(logTag, "failed to new jsonobject", e);
            }
            return itemobj;
        }
    }
}
