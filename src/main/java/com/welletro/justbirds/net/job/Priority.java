package com.welletro.justbirds.net.job;

/**
 * Defines the priority of a job, used in ordering job.
 *
 */
public class Priority {

    /**
     * Lowest and highest values for the priority passed to a job's Params.
     */
    public static final int MIN = 0;
    public static final int MAX = 10;
}
