/*
 * Runs on a background thread: it reads the whole page into memory, decodes it as UTF-8 and
 * returns the trimmed text that the pattern captures after the Current Version label. Any
 * IOException, including a timeout, yields null, as does a page without a match.
 */
package com.cylenex.looktungmusic3.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current version of this app from its store listing page (Constants.storeUrl).
 * The result is null when the page can't be had or holds no version.
 */
public class VersionChecker extends AsyncTask<String, Void, String> {

    /**
     * For <div>Current Version</div> <span class="v">1.1</span>, group 1 is 1.1; only whitespace
     * may sit between the div and the span.
     */
    private static final Pattern CURRENT_VERSION = Pattern.compile("Current Version</div>\\s*<span[^>]*>([^<]+)</span>");

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.storeUrl).openConnection();
            // The 10-second limits keep an unreachable store from holding the task forever.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    page.write(buffer, 0, n);
                }
                Matcher matcher = CURRENT_VERSION.matcher(page.toString("UTF-8"));
                return matcher.find() ? matcher.group(1).trim() : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
