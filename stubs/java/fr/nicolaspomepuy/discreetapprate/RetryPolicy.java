// Stand-in for Discreet App Rate's RetryPolicy (fr.nicolaspomepuy:discreetapprate is not served by
// any registry): when to prompt again after the user closed the rating prompt.
package fr.nicolaspomepuy.discreetapprate;

public enum RetryPolicy {
    /** Never prompt again. */
    NONE,
    /** Prompt again after another initialLaunchCount launches. */
    INCREMENTAL,
    /** Prompt again once the launch count has doubled. */
    EXPONENTIAL;

    /** The launch count to reach before the next prompt, or -1 for never. */
    int nextLaunchCount(int launchCount, int initialLaunchCount) {
        switch (this) {
            case INCREMENTAL:
                return launchCount + initialLaunchCount;
            case EXPONENTIAL:
                return launchCount * 2;
            default:
                return -1;
        }
    }
}
