/*
 * Drives the Unity plug-in against a local KeywordServer and checks the JSON messages that the
 * UnityPlayer stub records. The tests run in name order and share one plug-in, server and
 * activity, so each step depends on the state left by the previous one. step2 starts the server
 * and authorizes, step3 fetches keywords with caching on, step4 drops the token, and step5 checks
 * what the cache holds.
 */
package net.talveren.gamelib.moderation.unity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.util.*;

import keywordserver.KeywordServer;
import net.talveren.gamelib.moderation.KeywordFilter;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;

/** The plug-in is one for the whole JVM, so the steps run in order. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnityPluginKeywordFilterTest {
    /**
     * Filled by initialize and reused in step5 to build fresh KeywordFilter instances against the
     * same server.
     */
    private static final Map<String, String> SERVER_DATA = new HashMap<String, String>();
    private static Activity sActivity;
    private final UnityPluginKeywordFilter mPlugin = UnityPluginKeywordFilter.getInstance();

    static void initialize(String... keywords) throws Exception {
        // Each call starts a new server on a free port with the password "secret".
        SERVER_DATA.put("serverUrl", new KeywordServer("secret", keywords).getUrl());
        SERVER_DATA.put("serverUrlSuffix", "/v1");
        sActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPluginKeywordFilter.getInstance().initialize(sActivity, "client", "agent", SERVER_DATA);
    }

    /**
     * Waits up to about 5 seconds, then removes the oldest message and checks its name and success
     * flag. If no message arrived, remove(0) throws and the test fails.
     */
    private static JSONObject next(String name, boolean success) throws Exception {
        for (int i = 0; i < 500 && UnityPlayer.MESSAGES.isEmpty(); i++) Thread.sleep(10);
        JSONObject message = new JSONObject(UnityPlayer.MESSAGES.remove(0));
        assertEquals(name, message.get("name"));
        assertEquals(success, message.get("success"));
        return message;
    }

    @Test
    public void step1CallsBeforeInitializeSendNothing() {
        // This step must run before any initialize in this JVM.
        mPlugin.authorize("secret");
        assertFalse(mPlugin.isRestricted("bad"));
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
    }

    @Test
    public void step2AuthorizeRefusesWrongPassword() throws Exception {
        initialize("bad", "worse");
        mPlugin.authorize("wrong");
        // The server answers 401 to a wrong password, and ResponseAdapter passes that status to
        // onError as the error code.
        assertEquals(401, next("keywordfilter_authorize", false).get("errorCode"));
        mPlugin.authorize("secret");
        next("keywordfilter_authorize", true);
    }

    @Test
    public void step3QueryKeywordListThenFilter() throws Exception {
        mPlugin.setCacheEnabled(true);
        mPlugin.queryKeywordList();
        mPlugin.filter("a bad day");
        mPlugin.filterWithBase64EncodedString(Base64.encodeToString("a good day".getBytes(), 0));
        // The list reply is expected first, then the two filter results in call order: 1 for "a
        // bad day" and 0 for "a good day".
        next("keywordfilter_updateKeywordList", true);
        assertEquals("{\"filter_status\":1}", next("keywordfilter_filter", true).getString("data"));
        assertEquals("{\"filter_status\":0}", next("keywordfilter_filter", true).getString("data"));
        // "worse" is in the fetched list, and substring matching finds it inside the longer text.
        assertTrue(mPlugin.isRestricted("so much worse"));
    }

    @Test
    public void step4QueryAfterResetAuthorizationFails() throws Exception {
        mPlugin.resetAuthorization();
        mPlugin.queryKeywordList();
        // With no token, no Authorization header is sent, so the server answers 401.
        assertEquals(401, next("keywordfilter_updateKeywordList", false).get("errorCode"));
    }

    @Test
    public void step5CacheRestoredIntoFreshFilterThenCleared() {
        // On the first pass, the list cached in step3 is restored and "bad" is restricted.
        // clearCache then removes it, so the second fresh filter finds no list and restricts
        // nothing.
        for (boolean cached : new boolean[] {true, false}) {
            // Replaces the process-wide KeywordFilter, so the new instance has no keywords in
            // memory and only the cache can supply them.
            KeywordFilter.initialize(sActivity, "client", "agent", SERVER_DATA);
            KeywordFilter filter = KeywordFilter.getInstance();
            filter.setCacheEnabled(true);
            assertEquals(cached, filter.isRestricted("bad"));
            mPlugin.clearCache();
        }
    }
}
