/*
 * Records one upload command: its id, a response code, error text, creation time and an optional
 * parameter map, with a toString for logs.
 */
package unnamed;

import java.util.HashMap;

public class UploadInfo {
    public final String commandId;
    /**
     * This default and the errorMsg default stay until a caller overwrites them.
     */
    public int cloudMsgResponseCode = 2;
    /**
     * 错误信息
     */
    public String errorMsg = "no error";
    /**
     * 任务创建时间
     */
    public long operateTime = 0;
    /**
     * 特定参数
     */
    public HashMap specificParams = null;

    /**
     * @param specificParams 可以为null
     */
    public UploadInfo(String tag, String commandId, HashMap specificParams) {
        this.commandId = commandId;
        // The wall-clock time taken at construction replaces the field's 0 default.
        operateTime = System.currentTimeMillis();
        this.specificParams = specificParams;
    }

    @Override
    public final String toString() {
        // lastUploadTime and isUploading are printed as the constants 0 and false, not read from
        // any field.
        return "UploadInfo{" +
                "lastUploadTime=" + 0 +
                ", isUploading=" + false +
                ", commandId='" + commandId + '\'' +
                ", cloudMsgResponseCode=" + cloudMsgResponseCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", operateTime=" + operateTime +
                ", specificParams=" + specificParams +
                '}';
    }
}
