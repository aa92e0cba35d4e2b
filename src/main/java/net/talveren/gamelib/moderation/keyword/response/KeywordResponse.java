/*
 * A JSONObject parsed from server answer text; malformed text throws a JSONException.
 */
package net.talveren.gamelib.moderation.keyword.response;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordResponse extends JSONObject {
    public KeywordResponse(String json) throws JSONException {
        super(json);
    }
}
