/*
 * Result of HttpPoster.postBytes: an open connection or null, plus a status.
 */
package com.qualevo.android.library2.b.a;

import java.net.HttpURLConnection;

public final class PostResult {
    public HttpURLConnection connection;
    public int status;
}
