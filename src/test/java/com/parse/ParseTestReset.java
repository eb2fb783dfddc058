package com.parse;
/** Test-only: lets each Robolectric test initialize Parse again. */
public final class ParseTestReset {
    private ParseTestReset() {}
    public static void destroy() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {   // ACCESS_NETWORK_STATE was not granted at initialize
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
