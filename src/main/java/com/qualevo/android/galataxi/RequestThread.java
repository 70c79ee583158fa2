/*
 * Runs one web-service call away from the calling thread. requestType picks which static
 * WebServiceClient method runs. Its arguments are read from the owner's fields when the thread
 * runs, and the outcome goes to owner.listener tagged with requestId. Types 1 to 5 are
 * leaderboard, stats, download, upload and news; any other type does nothing.
 */
package com.qualevo.android.galataxi;

final class RequestThread extends Thread
{
    /**
     * The value startRequest returned to the caller, handed back so each callback can be matched
     * to its request.
     */
    private int requestId;
    private int requestType;
    
    final WebServiceClient owner;
    
    public RequestThread(WebServiceClient owner, int requestType, int requestId)
    {
        super();
        this.owner = owner;
        this.requestType = requestType;
        this.requestId = requestId;
    }

    @Override
    public final void run()
    {
        LeaderboardResult leaderboard;
        DownloadResult download;
        int status = -1;
        
        // note: the request parameters are stored on the owner
        switch (requestType)
        {
            // leaderboard
            case 1:
                // Only the leaderboard call is skipped when there is no listener; the other types
                // still contact the server and simply drop the result.
                if (owner.listener != null)
                {
                    // The owner keeps version as an int, so it is narrowed to short here as it is
                    // for download and upload.
                    leaderboard = WebServiceClient.fetchLeaderboard(owner.chapterIndex, owner.levelIndex, owner.deviceId, (short)owner.version, owner.installType);
                    owner.listener.onLeaderboard(requestId, leaderboard);
                }
                break;
            // stats
            case 2:
                status = WebServiceClient.submitStats(owner.deviceId, owner.deviceModel, owner.osVersion, owner.playCount, owner.replayCount,
                        owner.appType, owner.version, owner.prefs, owner.linksClicked, owner.demoPlayCount);
                if (owner.listener != null)
                    owner.listener.onResult(requestId, requestType, status);
                break;
            // download
            case 3:
                download = WebServiceClient.downloadEntry(owner.rrId, owner.deviceId, (short) owner.version, owner.installType, owner.sdParam, owner.sgParam);
                if (owner.listener != null)
                    owner.listener.onDownload(requestId, download);
                break;
            // upload
            case 4:
                status = WebServiceClient.uploadRecord((short)owner.version, owner.installType, owner.deviceId, owner.playerName, owner.score, 
                owner.chapterIndex, owner.levelIndex, owner.replayData, owner.prefsData, owner.colourData);
                if (owner.listener != null)
                    owner.listener.onResult(requestId, requestType, status);
                break;
            // news
            case 5:

                status = WebServiceClient.fetchNews(owner.newsVersion);
                // News is reported only on status 0, and the text is read from the static newsText
                // that fetchNews has just set, so an error reaches no callback.
                if (owner.listener != null && status == 0)
                    owner.listener.onNews(requestId, WebServiceClient.newsText);
                break;
            default:
                break;
        }
    }
}
