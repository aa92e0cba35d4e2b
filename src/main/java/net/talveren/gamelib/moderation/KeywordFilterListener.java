/*
 * Callback for one server request: gets the parsed result, or a status code with the answer text,
 * where code -1 means a local failure.
 */
package net.talveren.gamelib.moderation;

public interface KeywordFilterListener<T> {
    void onSuccess(T response);

    void onError(int errorCode, String errorMessage);
}
