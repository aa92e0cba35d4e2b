/*
 * Receives a filter result: 1 when the text holds a keyword, otherwise 0.
 */
package net.talveren.gamelib.moderation;

public interface FilteringResultListener {
    void onCompleted(int statusCode);
}
