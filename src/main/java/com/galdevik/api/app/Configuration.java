package com.galdevik.api.app;

/**
 * SDK settings that the host app may change before a pay starts. The defaults are the TV ones.
 */
public final class Configuration {

    // 1: a TV device, 2: the market app (set by InitActivity from the package name)
    public static int deviceType = 1;

    // 2 opens the phone pay screen, any other value the TV one
    public static int platform = 1;

    // 2 shows the custom loading dialog
    public static int platformType = 1;

    // 1: TV, 2: phone (orientation rules in PayHelper)
    public static int mode = 1;

    // lets TraceLogger look for its trace folder
    public static boolean debugMode = true;

    public static boolean getDebugMode() {
        return debugMode;
    }
}
