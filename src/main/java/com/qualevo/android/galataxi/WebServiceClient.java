/*
 * Talks to the score server over HTTP POST. Each static method makes one blocking call and turns
 * HTTP status, transport failures and "EC n" replies into an integer code: 0 for success, a server
 * error n as n + 100, and codes in the 700s for local failures. The instance request methods store
 * their arguments in package fields, bump a counter and start a RequestThread. That thread reads
 * those fields, runs the matching static method and hands the result to the listener with the
 * counter as request ID.
 */
package com.qualevo.android.galataxi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import com.qualevo.android.library2.util.ByteConverter;
import com.qualevo.android.library2.util.DataUtils;
import com.qualevo.android.library2.b.a.HttpPoster;
import com.qualevo.android.library2.b.a.PostResult;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class WebServiceClient
{
    /**
     * Package-visible so RequestThread can deliver results; when it is null, results are dropped
     * or, for leaderboards, never fetched.
     */
    ResultListener listener;
    
    /**
     * Incremented before each thread starts, so the first request ID is 1.
     */
    private int requestCount = 0;
    private int requestType;

    public WebServiceClient(ResultListener listener)
    {
        this.listener = listener;
    }
    
    // These functions call the server synchronously and return when complete.
    // The system property galataxi.server (e.g. http://127.0.0.1:8080) points them all at that server.
    
    public static int submitStats(String deviceId, String deviceModel, int osVersion, int playCount, int replayCount, int appType,
            int version, int prefs, int linksClicked, int demoPlayCount)
    {
        // errorCode holds the server's answer to a 200 reply, and returnCode is set directly for
        // every other outcome. returnCode stays -1 only when the server answered 200 or postForm
        // returned null, and then errorCode is returned, so a null response gives 0.
        int errorCode = 0;
        int returnCode = -1;
        
        String versionString = String.valueOf(version);
        String appTypeString = String.valueOf(appType);
        // Only deviceId, appType and version, in that order and followed by a fixed suffix, feed
        // the hash sent as h; the other fields are not covered by it.
        String hashInput = deviceId + appTypeString + versionString + "HASH_SALT_PLACEHOLDER";
        String hash = DataUtils.hash(hashInput);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(10);
        nvps.add(new BasicNameValuePair("deviceid", deviceId));
        nvps.add(new BasicNameValuePair("h", hash));
        nvps.add(new BasicNameValuePair("model", deviceModel));
        nvps.add(new BasicNameValuePair("osversion", String.valueOf(osVersion)));
        nvps.add(new BasicNameValuePair("playcount", String.valueOf(playCount)));
        nvps.add(new BasicNameValuePair("replaycount", String.valueOf(replayCount)));
        nvps.add(new BasicNameValuePair("apptype", appTypeString));
        nvps.add(new BasicNameValuePair("version", versionString));

        nvps.add(new BasicNameValuePair("prefs", String.valueOf(prefs)));
        nvps.add(new BasicNameValuePair("linksclicked", String.valueOf(linksClicked)));
        nvps.add(new BasicNameValuePair("demoplaycount", String.valueOf(demoPlayCount)));
        
        try
        {   
            HttpResponse response = HttpPoster.postForm(System.getProperty("galataxi.server", "https://www.scoreserver.example") + "/whserver1/stats.php", nvps);
            if (response != null)
            {
                int statusCode = response.getStatusLine().getStatusCode();
                // 204 No Content maps to 713, and any status other than 200 or 204 maps to 706.
                if (statusCode == HttpStatus.SC_NO_CONTENT)
                    returnCode = 713;
                else if (statusCode == HttpStatus.SC_OK)
                {
                    // a success (unless it is EC)
                    errorCode = 0;
                    
                    String content = EntityUtils.toString(response.getEntity());
                    // A reply such as "EC 5" gives 105, because the text after the first three
                    // characters is parsed and 100 is added; any other 200 body counts as success.
                    if (content.contains("EC "))
                    {
                        String ecString = content.substring(3, content.length());
                        errorCode = Integer.parseInt(ecString) + 100;
                    }
                }
                else
                    returnCode = 706;
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            returnCode = 710;
        }
        catch (IOException e)
        {
            // An I/O failure, including a failed read of the body, gives 710.
            e.printStackTrace();
            returnCode = 710;
        }
        
        if (returnCode == -1)
            returnCode = errorCode;
        return returnCode; 
    }

    public static int uploadRecord(short version, short installType, String deviceId, String playerName, int score,
            short chapterIndex, short levelIndex, byte[] replayData, byte[] prefsData, byte[] colourData)
    {
        int errorCode = 0;
        
        // Without replay data nothing is sent and 701 is returned.
        if (replayData == null)
        {
            errorCode = 701;
        }
        else
        {
            // getBytes uses the platform default charset, here and for the player name.
            byte[] deviceIdBytes = deviceId.getBytes();

            int prefsLength = 0;
            int coloursLength = 0;

            if (prefsData != null)
                prefsLength = prefsData.length;
            if (colourData != null)
                coloursLength = colourData.length;

            // Header layout: version (2), installType (2), device ID length (2) and its bytes,
            // prefs length (2) and its bytes, colours length (2) and its bytes. The 10 fixed bytes
            // are the five shorts, so a 16-byte ID, 3 prefs bytes and no colours give 16 + 10 + 3
            // = 29 bytes.
            byte[] header = new byte[deviceIdBytes.length + 10 + prefsLength + coloursLength];

            ByteConverter.write(version, header, 0);
            ByteConverter.write(installType, header, 2);

            ByteConverter.write((short) deviceId.length(), header, 4);
            System.arraycopy(deviceIdBytes, 0, header, 6, deviceIdBytes.length);
            int offset = 6 + deviceIdBytes.length;

            ByteConverter.write((short) prefsLength, header, offset);
            offset += 2;

            if (prefsLength > 0)
            {
                System.arraycopy(prefsData, 0, header, offset, prefsLength);
                offset += prefsLength;
            }

            ByteConverter.write((short) coloursLength, header, offset);
            offset += 2;
            
            if (coloursLength > 0)
            {
                System.arraycopy(colourData, 0, header, offset, coloursLength);
            }
            
            int headerLength = header.length;

            byte[] playerNameBytes = playerName.getBytes();
            // Score entry: score (4), chapter (2), level (2), name length (2), then the name
            // bytes, so a 5-byte name gives 15 bytes.
            byte[] scoreEntry = new byte[playerNameBytes.length + 4 + 6];
            ByteConverter.write(score, scoreEntry, 0);
            ByteConverter.write(chapterIndex, scoreEntry, 4);
            ByteConverter.write(levelIndex, scoreEntry, 6);
            
            ByteConverter.write((short) playerNameBytes.length, scoreEntry, 8);
            System.arraycopy(playerNameBytes, 0, scoreEntry, 10, playerNameBytes.length);

            int scoreEntryLength = scoreEntry.length;

            byte[] digest = computeDigest(deviceId, version, installType, score, playerName);
            // The payload is the header, the score entry, a 4-byte replay length, the replay bytes
            // and the SHA1 digest, written in that order by moving payloadOffset forward.
            byte[] payload = new byte[headerLength + scoreEntryLength + 4 + replayData.length + digest.length];
            System.arraycopy(header, 0, payload, 0, headerLength);
            int payloadOffset = headerLength;
            System.arraycopy(scoreEntry, 0, payload, payloadOffset, scoreEntryLength);
            payloadOffset += scoreEntryLength;
            ByteConverter.write(replayData.length, payload, payloadOffset);
            payloadOffset += 4;
            System.arraycopy(replayData, 0, payload, payloadOffset, replayData.length);

            payloadOffset += replayData.length;
            System.arraycopy(digest, 0, payload, payloadOffset, digest.length);

            PostResult result = HttpPoster.postBytes(System.getProperty("galataxi.server", "https://www.scoreserver.example") + "/whserver1/uprec.php", payload);
            // With no connection, the poster's status picks the code: 2 gives 707, 1 gives 708 and
            // anything else gives 701.
            if (result.connection == null)
            {
                if (result.status == 2)
                    errorCode = 707;
                else if (result.status == 1)
                    errorCode = 708;
                else
                    errorCode = 701;
            }
            else
            {
                try
                {
                    // a response other than OK is passed on as the error code
                    errorCode = result.connection.getResponseCode();
                    // Only a 200 is looked at further; any other HTTP code is returned unchanged.
                    if (errorCode == HttpURLConnection.HTTP_OK)
                    {
                        String contentLengthString = result.connection.getHeaderField("Content-Length");
                        // The reply is read into at most 1024 bytes, or fewer when Content-Length
                        // declares a smaller non-negative size. A single read call is made, so
                        // only what arrives in that call is checked.
                        int contentLength = 1024;
                        if (contentLengthString != null)
                        {
                            int declaredLength = Integer.parseInt(contentLengthString.trim());
                            if (declaredLength >= 0 && declaredLength < contentLength)
                                contentLength = declaredLength;
                        }
                        InputStream input = result.connection.getInputStream();

                        byte[] buffer = new byte[contentLength];
                        int totalRead = input.read(buffer);

                        byte[] responseBytes = new byte[totalRead];

                        System.arraycopy(buffer, 0, responseBytes, 0, responseBytes.length);
                        String content = new String(responseBytes);
                        // The checks run in this order: fewer than 2 bytes gives 704, an "EC n"
                        // reply gives n + 100, a reply containing OK gives 0, and anything else
                        // gives 706.
                        if (totalRead < 2)
                            errorCode = 704;
                        else if (content.contains("EC "))
                        {
                            String ecString = content.substring(3, content.length());
                            errorCode = Integer.parseInt(ecString) + 100;
                        }
                        else if (content.contains("OK"))
                        {
                            errorCode = 0;
                        }
                        else
                            errorCode = 706;
                    }
                    result.connection.disconnect();
                }
                catch (IOException e)
                {
                    errorCode = 710;
                }
                catch (Throwable t)
                {
                    // Any other failure, such as an error number that will not parse, becomes 706.
                    errorCode = 706;
                }
            }
        }
        return errorCode;
    }
    
    public static LeaderboardResult fetchLeaderboard(short chapterIndex, short levelIndex, String deviceId, short version, short installType)
    {
        // status only records that an exception happened; any value other than -1 forces
        // result.status to 710.
        int status = -1;
        
        // If postForm returns null, result keeps status 0 and null content.
        LeaderboardResult result = new LeaderboardResult();

        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(5);
        valuePairs.add(new BasicNameValuePair("chapterindex", String.valueOf(chapterIndex)));
        valuePairs.add(new BasicNameValuePair("levelindex", String.valueOf(levelIndex)));
        valuePairs.add(new BasicNameValuePair("deviceid", deviceId));
        valuePairs.add(new BasicNameValuePair("version", String.valueOf(version)));
        valuePairs.add(new BasicNameValuePair("installtype", String.valueOf(installType)));
        
        try
        {
            // Unlike upload, the 200 body is read whole through the entity and kept as the
            // leaderboard text.
            HttpResponse response = HttpPoster.postForm(System.getProperty("galataxi.server", "http://www.scoreserver.example") + "/whserver1/getlb.php", valuePairs);
            if (response != null)
            {
                int statusCode = response.getStatusLine().getStatusCode();
                
                if (statusCode == HttpStatus.SC_NO_CONTENT)
                {
                    result.status = 713;
                }
                else if (statusCode == HttpStatus.SC_OK)
                {
                    result.status = 0;
                    String content = EntityUtils.toString(response.getEntity());
                    // Here only a reply that begins with "EC " is an error: "EC 3" gives 103 and
                    // content stays null.
                    if (content.startsWith("EC "))
                    {
                        int resultStatus = Integer.parseInt(content.substring(3, content.length()));
                        result.status = resultStatus + 100;
                    }
                    else
                    {
                        result.content = content;
                    }
                }
                else
                {
                    result.status = 706;
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            status = 710;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            status = 710;
        }

        if (status != -1)
        {
            result.status = 710;
        }
        return result;
    }
    
    public static DownloadResult downloadEntry(long rrId, String deviceId, short version, short installType, String requestSD, String requestSG)
    {
        // result stays -1 until the code is known; at the end, any value other than -1 overwrites
        // download.status.
        int result = -1;
        DownloadResult download = new DownloadResult();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        nvps.add(new BasicNameValuePair("rrid", String.valueOf(rrId)));
        nvps.add(new BasicNameValuePair("deviceid", deviceId));
        nvps.add(new BasicNameValuePair("version", String.valueOf(version)));
        nvps.add(new BasicNameValuePair("installtype", String.valueOf(installType)));
        
        if (requestSD != null)
            nvps.add(new BasicNameValuePair("sd", requestSD));
        
        if (requestSG != null)
            nvps.add(new BasicNameValuePair("sg", requestSG));
        
        try
        {
            HttpResponse response = HttpPoster.postForm(System.getProperty("galataxi.server", "https://www.scoreserver.example") + "/whserver1/dlentry.php", nvps);
            if (response != null)
            {
                int statusCode = response.getStatusLine().getStatusCode();
                
                if (statusCode == HttpStatus.SC_OK)
                {
                    // The reply is gathered into a fixed 225000-byte array, up to 1024 bytes per
                    // read.
                    byte[] content = new byte[225000];
                    byte[] buffer = new byte[1024];
                    
                    int totalRead = 0;
                    boolean receiving = true;
                    InputStream is = response.getEntity().getContent();
                    while (receiving)
                    {
                        int n = is.read(buffer);
                        if (n == -1)
                        {
                            receiving = false;
                        }
                        else
                        {
                            // check it's valid (starts AZ or EC)
                            if (totalRead == 0)
                            {
                                // The first chunk must hold at least 2 bytes (else 711) and start
                                // with "AZ" (else 712), unless it starts with "EC ", whose number
                                // plus 100 is used instead. All three cases stop reading.
                                if (n < 2)
                                {
                                    result = 711;
                                    break;
                                }
                                if (buffer[0] == 'E' && buffer[1] == 'C' && buffer[2] == ' ')
                                {
                                    // error code
                                    String reply = new String(buffer, 0, n);
                                    String ecString = reply.substring(3, reply.length());
                                    result = Integer.parseInt(ecString) + 100;
                                    // cancel
                                    break;
                                }
                                else if (buffer[0] != 'A' || buffer[1] != 'Z')
                                {
                                    result = 712;
                                    break;
                                }
                            }

                            System.arraycopy(buffer, 0, content, totalRead, n);
                            totalRead += n;
                        }
                    }
                    
                    // Every early stop happens while totalRead is still 0, so data stays null and
                    // status takes the code set above. An empty body leaves status 0 with null
                    // data, and a 10-byte AZ reply yields 8 data bytes.
                    if (totalRead > 0)
                    {
                        // skip the two byte "AZ" header
                        result = 0;
                        download.status = result;
                        download.data = new byte[totalRead - 2];
                        System.arraycopy(content, 2, download.data, 0, totalRead - 2);
                    }
                }
                else
                {
                    // A non-200 status is returned as the raw HTTP code, 204 included, unlike the
                    // other calls that map it to 706 or 713.
                    result = statusCode;
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            result = 710;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = 710;
        }
        
        if (result != -1)
            download.status = result;
        return download;
    }
    
    /**
     * SHA1 over the deviceId bytes, version and installType as 2 bytes each, score as 4 bytes,
     * then the playerName bytes; it returns null when SHA1 is not available.
     */
    private static byte[] computeDigest(String deviceId, short version, short installType, int score, String playerName)
    {
        byte[] digest = null;

        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("SHA1");
        }
        catch (NoSuchAlgorithmException e)
        {
            return digest;
        }
        // digestData is only a staging buffer: each field is written at offset and fed to md at
        // once. A 16-character ID and a 5-character name need 16 + 8 + 5 = 29 bytes.
        byte[] digestData = new byte[deviceId.length() + 4 + 4 + playerName.length()];

        System.arraycopy(deviceId.getBytes(), 0, digestData, 0, (deviceId.length()));
        md.update(digestData, 0, deviceId.length());
        int offset = 0 + deviceId.length();
        ByteConverter.write(version, digestData, offset);
        md.update(digestData, offset, 2);

        offset += 2;
        ByteConverter.write(installType, digestData, offset);
        md.update(digestData, offset, 2);

        offset += 2;
        ByteConverter.write(score, digestData, offset);
        md.update(digestData, offset, 4);
        
        offset += 4;
        System.arraycopy(playerName.getBytes(), 0, digestData, offset, playerName.length());
        md.update(digestData, offset, playerName.length());
        digest = md.digest();
        return digest;
    }
    
    /**
     * Static, so it is shared by every client. fetchNews sets it to the reply text, clears it on
     * an "EC" reply and leaves it unchanged on any other failure.
     */
    static String newsText;
    
    public static int fetchNews(int version)
    {
        int result = -1;

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new BasicNameValuePair("version", (version + "")));
        try
        {
            HttpResponse response = HttpPoster.postForm(System.getProperty("galataxi.server", "http://www.scoreserver.example") + "/whserver1/news.php", nvps);
            if (response != null)
            {
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == HttpStatus.SC_NO_CONTENT)
                    result = 713;
                else if (statusCode != HttpStatus.SC_OK)
                    result = 706;
                else
                {
                    // -1 here marks a usable reply and becomes 0 at the end; a null response also
                    // ends as 0 with newsText unchanged.
                    result = -1;
                    String content = EntityUtils.toString(response.getEntity());
                    
                    if (content.startsWith("EC "))
                    {
                        int resultStatus = Integer.parseInt(content.substring(3, content.length()));
                        result = resultStatus + 100;
                        newsText = "";
                    }
                    else
                    {
                        newsText = (content);
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
            result = 710;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = 710;
        }
        
        if (result == -1)
            result = 0;
        return result;
    }

    // These all return a request ID which is used when the return value is given to the result listener.
    
    // These functions invoke a request to the server (on a new thread) and return immediately.
    
    public final int requestDownload(long rrId, String deviceId, short version, String requestSD, String requestSG)
    {
        // Each request method only records its arguments; RequestThread reads them when it runs,
        // so they should not change before the callback arrives.
        this.rrId = rrId;
        
        this.deviceId = deviceId;
        this.version = version;
        // Download, upload and leaderboard requests all send installType 1.
        installType = 1;
        
        sdParam = requestSD;
        sgParam = requestSG;
        
        requestType = 3;
        return startRequest(requestType);
    }
    
    public final int requestStats(String deviceId, String deviceModel, int osVersion, int playCount, int replayCount,
            int version, int prefs, int linksClicked, int demoPlayCount)
    {
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        
        this.playCount = playCount;
        this.replayCount = replayCount;
        
        // Stats requests always send appType 1.
        appType = 1;
        this.version = version;
        
        this.prefs = prefs;
        this.linksClicked = linksClicked;
        this.demoPlayCount = demoPlayCount;
        
        requestType = 2;
        return startRequest(requestType);
    }
    
    public final int requestUpload(short version, String deviceId, String playerName, int score, short chapterIndex,
            short levelIndex, byte[] replayData, byte[] prefsData, byte[] colourData)
    {
        this.version = version;
        installType = 1;
        this.deviceId = deviceId;
        this.playerName = playerName;
        this.score = score;
        this.chapterIndex = chapterIndex;
        this.levelIndex = levelIndex;
        this.replayData = replayData;
        this.prefsData = prefsData;
        this.colourData = colourData;
        requestType = 4;
        return startRequest(requestType);
    }
    
    public final int requestNews(int version)
    {
        // News uses only this version field; no other field is touched.
        newsVersion = version;
        requestType = 5;
        return startRequest(requestType);
    }
    
    public final int requestLeaderboard(short chapterIndex, short levelIndex, String deviceId, short version)
    {
        this.chapterIndex = chapterIndex;
        this.levelIndex = levelIndex;
        this.deviceId = deviceId;
        this.version = version;
        installType = 1;
        requestType = 1;
        return startRequest(requestType);
    }
    
    /**
     * Returns the new counter value, which the thread hands back as requestId; the thread may
     * already be running, or even finished, by the time the caller gets the value.
     */
    private int startRequest(int requestType)
    {
        requestCount++;
        RequestThread thread = new RequestThread(this, requestType, requestCount);
        thread.start();
        return requestCount;
    }
    
    int osVersion;
    
    // parameters
    // --- stats ---
    String deviceId;
    String deviceModel;
    int playCount;
    int replayCount;
    int appType;
    /**
     * Kept as an int; RequestThread narrows it to short for every call except stats.
     */
    int version;
    int prefs;
    int linksClicked;
    int demoPlayCount;
    
    // --- news ---
    int newsVersion;
    
    // --- leaderboard ---
    short chapterIndex;
    short levelIndex;
    /**
     * installType is shared by leaderboard, download and upload requests, and chapterIndex and
     * levelIndex by leaderboard and upload.
     */
    short installType;
    
    // --- upload ---
    String playerName;
    int score;
    byte[] replayData;
    byte[] prefsData;
    byte[] colourData;

    // --- download ---
    long rrId;
    
    /**
     * Optional: a null value leaves the sd or sg field out of the download form.
     */
    String sdParam;
    String sgParam;
    
}
