/*
 * Client of a keyword server plus a local text filter, held as one process-wide instance set by
 * initialize. authorize stores a bearer token, queryKeywordList sends that token to fetch
 * /keywords and replaces the keyword set, and filter and isRestricted match text against the set.
 * Server calls and filter jobs share one single-thread executor, so a filter queued after
 * queryKeywordList runs only after that request has finished. With caching on, a fetched list is
 * saved to the activity's preferences and can be restored when no list is loaded.
 */
package net.talveren.gamelib.moderation;

import android.app.Activity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.talveren.gamelib.core.http.ResponseAdapter;
import net.talveren.gamelib.moderation.keyword.response.KeywordResponse;
import net.talveren.gamelib.moderation.keyword.response.KeywordResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keyword server client and filter; requests and filtering run in order on one thread. */
public class KeywordFilter {
    /**
     * This is null until initialize runs. Each initialize call replaces it with a new filter that
     * has no token and no keywords.
     */
    private static KeywordFilter sKeywordFilter;
    /**
     * Runs requests and filter jobs one at a time, in the order they were queued. Listeners are
     * called on this thread.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Activity mActivity;
    private final String mClientId;
    private final String mUserAgent;
    private final String mServerUrl;
    private volatile String mToken;
    /**
     * Null until a list is fetched or restored from the cache; while it is null, all text passes.
     */
    private volatile Set<String> mKeywords;
    private boolean mCacheEnabled;

    private KeywordFilter(Activity activity, String clientId, String userAgent,
            Map<String, String> serverData) {
        mActivity = activity;
        mClientId = clientId;
        mUserAgent = userAgent;
        mServerUrl = serverData.get("serverUrl") + serverData.get("serverUrlSuffix");
    }

    public static void initialize(Activity activity, String clientId, String userAgent,
            Map<String, String> serverData) {
        sKeywordFilter = new KeywordFilter(activity, clientId, userAgent, serverData);
    }

    public static KeywordFilter getInstance() {
        return sKeywordFilter;
    }

    public void authorize(String password, KeywordFilterListener<Void> listener) {
        // JSONObject.quote escapes both values, so quotes in them cannot break the body.
        request("{\"clientId\":" + JSONObject.quote(mClientId) + ",\"password\":"
                + JSONObject.quote(password) + "}", new KeywordResponseParser("/authorize", listener) {
            @Override
            protected KeywordResponse parseBody(String response) throws JSONException {
                mToken = new KeywordResponse(response).getString("token");
                return null;
            }
        });
    }

    public void resetAuthorization() {
        // Jobs that run after this, including ones already queued, are sent without an
        // Authorization header.
        mToken = null;
    }

    public void queryKeywordList(KeywordFilterListener<Void> listener) {
        // The null body keeps this request a GET.
        request(null, new KeywordResponseParser("/keywords", listener) {
            @Override
            protected KeywordResponse parseBody(String response) throws JSONException {
                JSONArray array = new KeywordResponse(response).getJSONArray("keywords");
                Set<String> keywords = new HashSet<String>();
                for (int i = 0; i < array.length(); i++) {
                    keywords.add(array.getString(i));
                }
                // The set is replaced, not merged, so keywords removed on the server stop
                // matching.
                mKeywords = keywords;
                // Only lists fetched while caching is on get saved.
                if (mCacheEnabled) {
                    mActivity.getPreferences(Activity.MODE_PRIVATE).edit()
                            .putStringSet("keywords", keywords).commit();
                }
                return null;
            }
        });
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
        // The cache is read only when no list is in memory, so a fetched list is never overwritten
        // by an older cached one.
        if (enabled && mKeywords == null) {
            mKeywords = mActivity.getPreferences(Activity.MODE_PRIVATE).getStringSet("keywords", null);
        }
    }

    /**
     * This removes only the stored copy; the set already in memory keeps filtering.
     */
    public void clearCache() {
        mActivity.getPreferences(Activity.MODE_PRIVATE).edit().remove("keywords").apply();
    }

    public void filter(final String text, final FilteringResultListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(isRestricted(text) ? 1 : 0);
            }
        });
    }

    public boolean isRestricted(String text) {
        // Matching is a case-sensitive substring test. The keyword "bad" flags "a bad day" and
        // "badge" but not "Bad", and an empty keyword would flag any text.
        if (mKeywords == null) return false;
        for (String keyword : mKeywords) {
            if (text.contains(keyword)) return true;
        }
        return false;
    }

    private void request(final String body, final ResponseAdapter adapter) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // mToken is read when the job runs, not when it is queued, so a queued authorize
                // that finished earlier supplies the token.
                adapter.request(mServerUrl, mUserAgent, mToken, body);
            }
        });
    }
}
