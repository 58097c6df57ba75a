/*
 * Holds a key and a label paired with a JSON payload. The fields are assigned once in the
 * constructor and are only read through getters.
 */
package app.model;

import org.json.JSONObject;

public class JsonRecord {
    private String key;
    private String label;
    private JSONObject payload;

    public JsonRecord(String key, String label, JSONObject payload){
        this.key = key;
        this.label = label;
        this.payload = payload;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

}
