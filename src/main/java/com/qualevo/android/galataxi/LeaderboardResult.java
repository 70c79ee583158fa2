/*
 * Leaderboard outcome: a status code and, when no error came back, the reply text.
 */
package com.qualevo.android.galataxi;

public final class LeaderboardResult
{
    public int status;
    public String content;
}
