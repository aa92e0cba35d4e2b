/*
 * Sends one HTTP request to a server URL plus a fixed path and reports the outcome to a
 * KeywordFilterListener. A 200 answer goes to onSuccess after the subclass converts its text, any
 * other status goes to onError with the status code, and an I/O or JSON failure goes to onError
 * with code -1.
 */
package net.talveren.gamelib.core.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.talveren.gamelib.moderation.KeywordFilterListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends the request for its path (a POST with a body) and hands the answer on. */
public abstract class ResponseAdapter {
    /**
     * Appended to the server URL on each request.
     */
    private final String mPath;
    private final KeywordFilterListener mListener;

    public ResponseAdapter(String path, KeywordFilterListener listener) {
        mPath = path;
        mListener = listener;
    }

    public void request(String serverUrl, String userAgent, String token, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + mPath).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                // With output enabled, HttpURLConnection sends a POST instead of the default GET.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // For 400 and above, getInputStream throws, so the body is read from the error stream
            // instead; the \A delimiter makes the scanner return the whole stream as one token.
            Scanner scanner = new Scanner(code < 400 ? connection.getInputStream() : connection.getErrorStream(),
                    "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next() : "";
            // Any status except 200 is an error here, including other 2xx codes.
            if (code != 200) mListener.onError(code, answer);
            else mListener.onSuccess(jsonStringToResponseData(answer));
        } catch (IOException | JSONException e) {
            mListener.onError(-1, e.toString());
        }
    }

    /**
     * Gets the full text of a 200 answer; if this throws a JSONException, the listener gets error
     * -1 instead.
     */
    protected abstract Object jsonStringToResponseData(String response) throws JSONException;

    protected abstract Object jsonObjectToResponseData(JSONObject response) throws JSONException;
}
