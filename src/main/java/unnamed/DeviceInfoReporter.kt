/*
 * Gathers device facts into a list of key/value JSON items and posts it through
 * AppConstants.sharedLoader. The facts are total and free RAM, external-storage size, CPU name, OS
 * level and network interfaces. Each hardware probe has its own try/catch that logs the error and
 * yields 0, so one failed reading still leaves a report. Any other exception aborts the whole
 * report and is only logged. The body has the shape {"items":[...],"new_login":...}, with the
 * constructor flag copied into new_login.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.bytedance.topgo.TopGoApplication
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * fromLogin is sent unchanged as the new_login flag of the payload.
 */
class DeviceInfoReporter(private val fromLogin: Boolean) {
    /**
     * Collection and upload run in one outer try, so an Exception thrown anywhere before
     * reportDevice means nothing is sent.
     */
    suspend fun report() {
        try {
            val context = TopGoApplication.instance.applicationContext
            // 获取内存大小
            val totalMemory = try {
                // getMemoryInfo fills the passed MemoryInfo in place, and totalMem is then read
                // from it in bytes.
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                memoryInfo.totalMem
            } catch (e: Exception) {
                SdkUtils.logError("DeviceUtils","failed to getSystemAvailabeMemorySize", e)
                0L
            }
            val availMemory = try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val memoryInfo = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(memoryInfo)
                memoryInfo.availMem
            } catch (e: Exception) {
                SdkUtils.logError("DeviceUtils","failed to getSystemAvailabeMemorySize", e)
                0L
            }
            // 获取SD卡信息
            val totalDisk = try {
                // StatFs is pointed at the external storage directory, so both disk figures
                // describe the volume holding that directory.
                val sdcardDir = Environment.getExternalStorageDirectory()
                val statFs = StatFs(sdcardDir.path)
                // blockSize is widened to Long before multiplying so the product cannot overflow
                // Int: 4096 × 1,000,000 blocks is 4,096,000,000 bytes, which is beyond Int's
                // 2,147,483,647.
                statFs.blockSize.toLong() * statFs.blockCount
            } catch (e: Exception) {
                SdkUtils.logError("DeviceUtils","failed to getSDTotalSize", e)
                0L
            }
            val availDisk = try {
                val sdcardDir = Environment.getExternalStorageDirectory()
                val statFs = StatFs(sdcardDir.path)
                // availableBlocks counts only the blocks usable by the app, so this is at most the
                // blockSize × blockCount total above.
                statFs.blockSize.toLong() * statFs.availableBlocks
            } catch (e: Exception) {
                SdkUtils.logError("DeviceUtils","failed to getSDAvailableSize", e)
                0L
            }
            val cpuType = AppSupport.getCpuName()
            val valueArray = JSONArray()
            val totalMemoryJo = JSONObject()
            totalMemoryJo.put("key", "memory_total")
            // Every size goes through Long integer division by AppConstants.BUFFER_SIZE, so
            // remainders are dropped and a failed probe still reports 0.
            totalMemoryJo.put("value", totalMemory / AppConstants.BUFFER_SIZE)
            valueArray.put(totalMemoryJo)
            val availMemoryJo = JSONObject()
            availMemoryJo.put("key", "memory_available")
            availMemoryJo.put("value", availMemory / AppConstants.BUFFER_SIZE)
            valueArray.put(availMemoryJo)
            val totalDiskJo = JSONObject()
            totalDiskJo.put("key", "disk_total")
            totalDiskJo.put("value", totalDisk / AppConstants.BUFFER_SIZE)
            valueArray.put(totalDiskJo)
            val availDiskJo = JSONObject()
            availDiskJo.put("key", "disk_available")
            availDiskJo.put("value", availDisk / AppConstants.BUFFER_SIZE)
            valueArray.put(availDiskJo)
            val cpuModelJo = JSONObject()
            cpuModelJo.put("key", "cpu_model")
            // If getCpuName returns null, JSONObject.put with a null value removes the mapping, so
            // this item then carries only its key.
            cpuModelJo.put("value", cpuType?.trim())
            valueArray.put(cpuModelJo)
            val osModelJo = JSONObject()
            osModelJo.put("key", "os_model")
            osModelJo.put("value", "Android")
            valueArray.put(osModelJo)

            val osDetailJo = JSONObject()
            osDetailJo.put("key", "os_detail_version")
            // Build.VERSION.SDK is the API level as a string, for example "33".
            osDetailJo.put("value", Build.VERSION.SDK)
            valueArray.put(osDetailJo)
            val netCardList = ByteUtils.getNetCardList(TopGoApplication.instance.applicationContext)
            // Interfaces are keyed by displayName, and put replaces existing keys, so a later card
            // with the same name overwrites the earlier entry.
            val nicListValJo = JSONObject()?.also { jo ->
                netCardList.forEach { netCardInfo ->
                    jo.put(
                        netCardInfo.displayName,
                        JSONObject().also { dJo ->
                            netCardInfo.mac?.let { d ->
                                dJo.put("mac_addr", d)
                            }
                            dJo.put("active", netCardInfo.isUp)
                            // Unlike mac_addr, which is skipped when null, ipv4 is always present
                            // and falls back to an empty string.
                            dJo.put("ipv4", netCardInfo.ipV4 ?: "")
                            // The dns and ipv6 arrays are added only when their lists are
                            // non-null; an empty list still yields an empty array.
                            netCardInfo.dnsList?.also { dnsList ->
                                JSONArray()?.also { dArray ->
                                    for (dns in dnsList) {
                                        dArray.put(dns)
                                    }
                                    dJo.put("dns", dArray)
                                }
                            }
                            netCardInfo.ipV6List?.also { ipv6List ->
                                JSONArray()?.also { dArray ->
                                    for (ip in ipv6List) {
                                        dArray.put(ip)
                                    }
                                    dJo.put("ipv6", dArray)
                                }
                            }
                            dJo.put("is_virtual", netCardInfo.isVirtual)
                        }
                    )
                }
            }
            val nicListJo = JSONObject()
            nicListJo.put("key", "nic_detail_list")
            nicListJo.put("value", nicListValJo)
            valueArray.put(nicListJo)
            val deviceTypeJo = JSONObject()
            deviceTypeJo.put("key", "device_type")
            // device_type is always the constant 3 in this payload.
            deviceTypeJo.put("value", 3)
            valueArray.put(deviceTypeJo)

            val ro = JSONObject()
            ro.put("items", valueArray)
            ro.put("new_login", fromLogin)
            SdkUtils.logInfo("DeviceReportManager", "report device info = $ro")
            val body = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                ro.toString()
            )
            // If sharedLoader is null, the ?. call skips the upload without error, leaving only
            // the earlier info log as a trace.
            AppConstants.sharedLoader?.reportDevice(body)
        } catch (e: java.lang.Exception) {
            SdkUtils.logError("DeviceReportManager", "failed to reportDeviceInfo", e)
        }
    }
}
