/*
 * Leaderboard columns with their positions: each user's id and name plus the count of joined
 * sightings, aliased as count.
 */
package com.welletro.justbirds.provider;

public interface LeaderboardQuery {

    String[] PROJECTION = {
            "_id",
            "user_id",
            "user_name",
            "(IFNULL(COUNT(sighs.bird_avibase_id), 0)) AS count"
    };

    int _ID = 0;
    int USER_ID = 1;
    int USER_NAME = 2;
    int COUNT = 3;
}
