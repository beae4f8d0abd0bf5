// Stand-in for the point-reading module's constants.
package com.school.spot.reading.utils;

public class Constants {
    /** Broadcast that tells the reader its book is paid for. */
    public static final String ACTION_UNLOCK = "com.school.spot.reading.action_unlock";
}
