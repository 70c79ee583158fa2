/*
 * Download outcome: a status code and the reply bytes after their two-byte header.
 */
package com.qualevo.android.galataxi;

public final class DownloadResult
{
    public int status;
    public byte[] data;
}
