/*
 * Posts data to a URL in two ways. postBytes sends a byte array as an application/octet-stream
 * POST over HttpURLConnection and reports the outcome in a PostResult instead of throwing.
 * postForm sends URL-encoded name-value pairs through the Apache HttpClient, returns its response
 * and passes exceptions to the caller.
 */
package com.qualevo.android.library2.b.a;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Convenience class for posting data to a server.
 */
public final class HttpPoster {
    public static PostResult postBytes(String url, byte[] data) {
        PostResult result = new PostResult();
        result.connection = null;
        // Status 0 means success, 1 an I/O error or timeout, and 2 a malformed URL; connection is
        // non-null only for status 0.
        result.status = 0;
        try {
            HttpURLConnection connection;
            URL target = new URL(url);
            connection = (HttpURLConnection)target.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Allows eight seconds each to connect and to wait for data.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type",
                    "application/octet-stream");
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(data);
            out.flush();
            out.close();
            // The connection is returned once the body is sent, with no response read and no
            // disconnect; the caller reads the reply from it.
            result.connection = connection;
            result.status = 0;
        } catch (MalformedURLException e) {
            result.connection = null;
            result.status = 2;
        } catch (SocketTimeoutException e) {
            result.connection = null;
            result.status = 1;
        } catch (IOException e) {
            result.connection = null;
            result.status = 1;
        }
        return result;
    }
    public static HttpResponse postForm(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {
        // A new client is built on every call.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(params));
        return httpClient.execute(httpPost);
    }
}
