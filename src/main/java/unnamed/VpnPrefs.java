/*
 * Static accessors for the VPN selection kept in the MMKV store "vpn_selected": mode, node, next
 * node, export id, domain and list refresh interval. Most methods catch any exception, log it
 * under tag "qz1" and fall back to a default, so callers still get a value when the store cannot
 * be opened. getExportId is the one method without that guard.
 */
package unnamed;

import com.bytedance.topgo.bean.VpnInfoBean;
import com.tencent.mmkv.MMKV;

public abstract class VpnPrefs {
   public static final int DEFAULT_VALUE = 0;

   public static VpnInfoBean.VpnMode getMode() {
      // Starts at -1 so that a missing key and a failed read are handled the same way below.
      int modeInt = -1;

      try {
         MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
         modeInt = mmkv.decodeInt("selected_mode_int", -1);
      } catch (Exception e) {
         SdkUtils.logError("qz1", "failed to get mode", e);
      }

      // Only a stored value equal to FULL's mode number yields FULL. A missing key (-1), a failed
      // read or any other number yields SPLIT.
      VpnInfoBean.VpnMode mode = VpnInfoBean.VpnMode.FULL;
      if (modeInt == mode.getMode()) {
         return mode;
      } else {
         mode = VpnInfoBean.VpnMode.SPLIT;
         mode.getMode();
         return mode;
      }
   }

   public static void saveMode(VpnInfoBean.VpnMode mode) {
      try {
         MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
         // The mode is written as both number and name, but getMode reads back only the number.
         mmkv.encode("selected_mode_int", mode.getMode());
         mmkv.encode("selected_mode_name", mode.getName());
      } catch (Exception e) {
         SdkUtils.logError("qz1", "failed to saveMode" + mode, e);
      }

   }

   public static void saveNode(String id) {
      // A null id writes nothing and logs nothing.
      if (id != null) {
         try {
            MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE).encode("selected_vpn_node", id);
         } catch (Exception e) {
            SdkUtils.logError("qz1", "failed to saveNode".concat(id), e);
         }

      }
   }

   public static String getNode() {
      String id = null;

      try {
         MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
         id = mmkv.decodeString("selected_vpn_node", null);
      } catch (Exception e) {
         SdkUtils.logError("qz1", "failed to getNode", e);
      }

      String node = id;
      // A missing node or a failed read is reported as "Auto".
      if (id == null) {
         node = "Auto";
      }

      return node;
   }

   public static String getNextNode() {
      try {
         MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
         return mmkv.decodeString("selected_vpn_nextnode", null);
      } catch (Exception e) {
         SdkUtils.logError("qz1", "failed to getNextNode", e);
         return null;
      }
   }

   /**
    * Unlike the other getters this has no try/catch, so a store failure propagates to the caller.
    * A missing key returns 0.
    */
   public static int getExportId() {
      MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
      return mmkv.decodeInt("vpn_export_id", 0);
   }

   public static String getDomain() {
      try {
         MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
         return mmkv.decodeString("vpn_domain", null);
      } catch (Exception e) {
         SdkUtils.logError("qz1", "failed to getDomain", e);
         return null;
      }
   }

   public static int getVpnListRefreshDuration() {
      try {
         MMKV mmkv = MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE);
         return mmkv.decodeInt("vpn_list_refresh_duration", 0);
      } catch (Exception e) {
         SdkUtils.logError("qz1", "failed to getVpnListRefreshDuration", e);
         return 0;
      }
   }

   /** Saves the export the VPN settings page picked; getExportId reads it back (0 = none). */
   public static void saveExportId(int id) {
      try {
         MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE).encode("vpn_export_id", id);
      } catch (Exception e) {
         SdkUtils.logError("qz1", "failed to saveExportId", e);
      }
   }
}
