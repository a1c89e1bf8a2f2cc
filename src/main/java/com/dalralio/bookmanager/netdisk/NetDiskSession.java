package com.dalralio.bookmanager.netdisk;

/**
 * The net-disk sign-in of this process: whether it holds one, and the token the server gave it.
 */
public final class NetDiskSession {

    private static boolean loggedIn;
    static String token;

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
        if (!value) {
            token = null;
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn && token != null;
    }
}
