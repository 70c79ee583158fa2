/*
 * Callbacks run on the request thread; requestId is the value the request method returned.
 */
package com.qualevo.android.galataxi;

public interface ResultListener
{
    void onResult(int requestId, int requestType, int resultCode);
    void onLeaderboard(int requestId, LeaderboardResult result);
    void onDownload(int requestId, DownloadResult result);
    void onNews(int requestId, String newsText);
}
