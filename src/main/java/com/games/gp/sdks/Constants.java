package com.games.gp.sdks;

/**
 * Process-wide switches, kept as plain mutable statics with no locking.
 */
public class Constants {
    /** While false, LogCache posts no log. */
    public static boolean isSendLog = true;
}
