// Stand-in for Discreet App Rate's RetryPolicy (fr.nicolaspomepuy:discreetapprate is not served by
// any registry): when to prompt again after the user closed the rating prompt.
package fr.nicolaspomepuy.discreetapprate;

public enum RetryPolicy {
    /** Prompt again once the launch count has doubled. */
    EXPONENTIAL;

    /** The launch count to reach before the next prompt. */
    int nextLaunchCount(int launches) {
        return launches * 2;
    }
}
