/*
 * Bridges the adapter's two JSON hooks to typed results: a raw response string flows through
 * parseString into the abstract parseBody that each subclass supplies, while an already-parsed
 * object goes to parseObject.
 */
package net.talveren.gamelib.moderation.keyword.response;

import net.talveren.gamelib.core.http.ResponseAdapter;
import net.talveren.gamelib.moderation.KeywordFilterListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KeywordResponseParser<T extends KeywordResponse> extends ResponseAdapter {

    public KeywordResponseParser(String path, KeywordFilterListener<T> listener) {
        super(path, listener);
    }

    @Override
    protected Object jsonStringToResponseData(String response) throws JSONException {
        return parseString(response);
    }

    @Override
    protected Object jsonObjectToResponseData(JSONObject response) throws JSONException {
        return parseObject(response);
    }

    protected T parseString(String response) throws JSONException {
        return parseBody(response);
    }

    /**
     * Yields null for object input unless a subclass overrides it; string input is the path that
     * parseBody handles.
     */
    protected T parseObject(JSONObject response) throws JSONException {
        return null;
    }

    protected abstract T parseBody(String response) throws JSONException;
}
