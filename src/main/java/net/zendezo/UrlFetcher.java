/*
 * Opens a GET connection and connects before wrapping it, so a failure to reach the URL is thrown
 * from fetch as an IOException. Reading the response is left to UrlConnectionResult.
 */
package net.zendezo;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uses HttpURLConnection to get a resource body at a given url.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UrlFetcher implements Fetcher {

    @NonNull
    @Override
    public FetchResult fetch(@NonNull String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");

        connection.connect();
        return new UrlConnectionResult(connection);
    }

}
