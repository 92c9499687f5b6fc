/*
 * Fetches a URL's body through HttpURLConnection as one UTF-8 string, with each line ending in a
 * newline, and returns an empty string for any IOException. The connection is disconnected on both
 * paths.
 */
package com.norvalio.app.Utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Stream {

    //download the body of the url as a string, empty if the download failed.
    public static String downloadSource(String url) {
        StringBuilder source = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // readLine strips line ends, so each one is put back as '\n'. A body without a final
            // newline gains one, and CRLF becomes LF.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    source.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            Log.d("Stream", "download failed " + e.toString());
            // A failure partway through drops the lines already read, so the caller gets no
            // partial body.
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return source.toString();
    }
}
