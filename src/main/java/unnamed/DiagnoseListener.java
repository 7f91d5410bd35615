/*
 * Callbacks for a diagnosis run: its start, the start and result of each check, and the final
 * result with details, a time value and a completion flag.
 */
package unnamed;

import com.bytedance.topgo.base.diagnose.DiagnoseCheckType;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;

import org.json.JSONArray;

public interface DiagnoseListener {
    void onDiagnoseStart();

    void onItemStart(DiagnoseCheckType checkType);

    void onItemComplete(DiagnoseCheckType checkType, DiagnoseItemResult result);

    void onDiagnoseEnd(DiagnoseItemResult result, JSONArray details, long time, boolean completed);
}
