/*
 * Base for objects that fill themselves from a JSONObject, carrying parsed, enabled and active
 * flags.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {

  public boolean parsed;
  public boolean enabled; // 默认 false
  public boolean active; // 默认 false

  public JsonParser(boolean enabled, boolean active) {
    this.enabled = enabled;
    this.active = active;
  }

  public abstract boolean parseJson(JSONObject json) throws JSONException;

  /**
   * The no-argument form leaves all three flags false.
   */
  public JsonParser() {
  }
}
