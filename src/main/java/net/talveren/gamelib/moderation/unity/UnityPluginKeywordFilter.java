/*
 * Exposes the keyword filter to a Unity game through one lazily created shared instance whose
 * calls forward to KeywordFilter. initialize must run first because it creates the underlying
 * filter once, and the other calls log an error and return (isRestricted returns false) while that
 * filter is still null. Asynchronous results come back through listeners that turn them into
 * success or failure messages keyed by an operation name such as keywordfilter_authorize, sent
 * through UnityMessageSender. The static LOG_ENABLE flag switches the debug logging.
 */
package net.talveren.gamelib.moderation.unity;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.talveren.gamelib.moderation.FilteringResultListener;
import net.talveren.gamelib.moderation.KeywordFilter;
import net.talveren.gamelib.moderation.KeywordFilterListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginKeywordFilter {
    private static final String TAG = "UnityPluginKeywordFilter";
    /**
     * Public and mutable; when true, the debug logs also print the client id, the user agent and
     * the text being filtered.
     */
    public static boolean LOG_ENABLE = false;
    private static UnityPluginKeywordFilter sUnityPluginKeywordFilter = null;
    private KeywordFilter mKeywordFilter = null;

    /**
     * Created without synchronization; the first call creates the shared instance and later calls
     * return that same object.
     */
    public static UnityPluginKeywordFilter getInstance() {
        if (LOG_ENABLE) Log.d(TAG, "UnityPluginKeywordFilter#getInstance");

        if (sUnityPluginKeywordFilter == null) {
            sUnityPluginKeywordFilter = new UnityPluginKeywordFilter();
        }
        return sUnityPluginKeywordFilter;
    }

    public void initialize(Activity activity, final String clientId, final String userAgent,
            Map<String, String> serverData) {
        // serverUrlSuffix is looked up for this log line only; otherwise the map is only handed to
        // KeywordFilter.initialize.
        if (LOG_ENABLE)
            Log.d(TAG,
                    ">> UnityPluginKeywordFiltert#initialize(" + clientId + ", " + userAgent + ", "
                            + serverData.get("serverUrlSuffix") + ")");

        // Repeated initialize calls keep the first filter, so clientId, userAgent or serverData
        // passed later are ignored.
        if (mKeywordFilter == null) {
            KeywordFilter.initialize(activity, clientId, userAgent, serverData);
            mKeywordFilter = KeywordFilter.getInstance();
        }

        if (LOG_ENABLE)
            Log.d(TAG, "<< UnityPluginKeywordFilter#initialize");
    }

    public void authorize(String password) {
        if (LOG_ENABLE) Log.d(TAG, "UnityPluginKeywordFilter#authorize");

        if (mKeywordFilter == null) {
            Log.e(TAG, "KeywordFilter is null.");
            return;
        }

        // The result arrives later through this listener: success sends a message with no payload,
        // and failure carries the error code and message.
        mKeywordFilter.authorize(password, new KeywordFilterListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                if (LOG_ENABLE) Log.d(TAG, "authorize#onSuccess response : " + response);

                UnityMessageSender.sendSuccessMessage("keywordfilter_authorize", null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (LOG_ENABLE) Log.d(TAG, "authorize#onError response : " + errorMessage);

                UnityMessageSender.sendFailureMessage("keywordfilter_authorize", errorCode, errorMessage);
            }
        });
    }

    public void resetAuthorization() {
        if (LOG_ENABLE) Log.d(TAG, "UnityPluginKeywordFilter#resetAuthorization");

        if (mKeywordFilter == null) {
            Log.e(TAG, "KeywordFilter is null.");
            return;
        }
        mKeywordFilter.resetAuthorization();
    }

    public void queryKeywordList() {
        if (LOG_ENABLE) Log.d(TAG, "UnityPluginKeywordFilter#queryKeywordList");

        if (mKeywordFilter == null) {
            Log.e(TAG, "KeywordFilter is null.");
            return;
        }

        // Both outcomes report under keywordfilter_updateKeywordList rather than a name matching
        // this method, so receivers match on that key.
        mKeywordFilter.queryKeywordList(new KeywordFilterListener<Void>() {
            @Override
            public void onSuccess(Void response) {
                if (LOG_ENABLE) Log.d(TAG, "queryKeywordList#onSuccess response : " + response);

                UnityMessageSender.sendSuccessMessage("keywordfilter_updateKeywordList", null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (LOG_ENABLE) Log.d(TAG, "queryKeywordList#onError response : " + errorMessage);

                UnityMessageSender.sendFailureMessage("keywordfilter_updateKeywordList", errorCode, errorMessage);
            }
        });
    }

    public void setCacheEnabled(boolean enabled) {
        if (LOG_ENABLE)
            Log.d(TAG, "UnityPluginKeywordFilter#setCacheEnabled[" + enabled + "]");

        if (mKeywordFilter == null) {
            Log.e(TAG, "KeywordFilter is null.");
            return;
        }
        mKeywordFilter.setCacheEnabled(enabled);
    }

    public void clearCache() {
        if (LOG_ENABLE) Log.d(TAG, "UnityPluginKeywordFilter#clearCache");

        if (mKeywordFilter == null) {
            Log.e(TAG, "KeywordFilter is null.");
            return;
        }
        mKeywordFilter.clearCache();
    }

    public void filterWithBase64EncodedString(String base64EncodedText) {
        // Base64.DEFAULT accepts the standard alphabet with line breaks; malformed input makes
        // decode throw IllegalArgumentException, which is not caught here.
        byte[] dataArray = Base64.decode(base64EncodedText, Base64.DEFAULT);

        String plainText;
        // The String constructor declares this checked exception, but UTF-8 is a charset every
        // Java platform supports, so the catch is not expected to run.
        try {
            plainText = new String(dataArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Convert UTF-8 string error.");
            return;
        }

        filter(plainText);
    }

    public void filter(String text) {
        if (LOG_ENABLE) Log.d(TAG, "UnityPluginKeywordFilter#filter[" + text + "]");

        if (mKeywordFilter == null) {
            Log.e(TAG, "KeywordFilter is null.");
            return;
        }

        // The filter's status code is wrapped as {"filter_status": code} and sent as a success
        // message whatever the code is.
        mKeywordFilter.filter(text, new FilteringResultListener() {
            @Override
            public void onCompleted(int statusCode) {
                if (LOG_ENABLE)
                    Log.d(TAG, "queryKeywordList#onCompleted response : " + statusCode);

                JSONObject jsonObject = new JSONObject();
                // On a JSONException only a log line is written, and the message still goes out
                // with whatever the object holds.
                try {
                    jsonObject.put("filter_status", statusCode);
                } catch (JSONException e) {
                    Log.e(TAG, "Illegal JSON format.");
                }

                UnityMessageSender.sendSuccessMessage("keywordfilter_filter", jsonObject);
            }
        });
    }

    /**
     * Unlike filter, this call is synchronous: it answers from the filter's current state and
     * returns false when initialize has not run.
     */
    public boolean isRestricted(String text) {
        if (LOG_ENABLE) Log.d(TAG, "UnityPluginKeywordFilter#isRestricted" + text);

        if (mKeywordFilter == null) {
            Log.e(TAG, "KeywordFilter is null.");
            return false;
        }
        return mKeywordFilter.isRestricted(text);
    }
}
