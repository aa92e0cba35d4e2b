/*
 * Runs the plug-in against a local KeywordServer, taking the password, the comma-separated
 * keywords and the text from system properties, then prints whether the text is restricted.
 */
package net.talveren.gamelib.moderation.unity;

import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        String text = System.getProperty("text");
        UnityPluginKeywordFilter plugin = UnityPluginKeywordFilter.getInstance();
        UnityPluginKeywordFilterTest.initialize(System.getProperty("keywords").split(","));
        // The server started by initialize always has the password "secret", so only that property
        // value authorizes.
        plugin.authorize(System.getProperty("password"));
        plugin.queryKeywordList();
        plugin.filterWithBase64EncodedString(Base64.encodeToString(text.getBytes("UTF-8"), 0));
        // Waits at most 500 sleeps of 10 ms, about 5 seconds, for three messages to be recorded.
        for (int i = 0; i < 500 && UnityPlayer.MESSAGES.size() < 3; i++) Thread.sleep(10);
        System.out.println("isRestricted: " + plugin.isRestricted(text));
    }
}
