/*
 * Reports results to Unity by sending a JSON string to the OnKeywordFilterMessage method of the
 * KeywordFilter game object. Each message carries the request name and a success flag, plus either
 * data or an error code and message.
 */
package net.talveren.gamelib.moderation.unity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/** Sends each result to the Unity game as a JSON message. */
public class UnityMessageSender {
    private static final String GAME_OBJECT = "KeywordFilter";
    private static final String METHOD = "OnKeywordFilterMessage";

    public static void sendSuccessMessage(String name, JSONObject data) {
        // data is inserted as its JSON text, so a null value yields "data":null.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD,
                "{\"name\":" + JSONObject.quote(name) + ",\"success\":true,\"data\":" + data + "}");
    }

    public static void sendFailureMessage(String name, int errorCode, String errorMessage) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, "{\"name\":" + JSONObject.quote(name)
                + ",\"success\":false,\"errorCode\":" + errorCode
                + ",\"errorMessage\":" + JSONObject.quote(errorMessage) + "}");
    }
}
