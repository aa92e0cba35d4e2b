package com.unity3d.player;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Unity's player: prints each message sent to the game and keeps it. */
public class UnityPlayer {
    public static final CopyOnWriteArrayList<String> MESSAGES = new CopyOnWriteArrayList<String>();

    /**
     * Only prints and records the message, ignoring gameObject and method, unlike Unity, which
     * calls that method on that object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(message);
        MESSAGES.add(message);
    }
}
