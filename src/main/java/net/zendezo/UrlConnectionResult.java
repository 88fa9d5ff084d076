/*
 * Adapts a HttpURLConnection to FetchResult, reading the status, content type, body and error text
 * from it on demand; close disconnects it.
 */
package net.zendezo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * The result of a HttpURLConnection request; closing it disconnects.
 */
public class UrlConnectionResult implements FetchResult {

    private final HttpURLConnection connection;

    public UrlConnectionResult(@NonNull HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean isSuccessful() {
        try {
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit, so 204 gives 2 and passes while 304 gives
            // 3 and fails; an IOException also counts as failure.
            return code / 100 == 2;
        } catch (IOException e) {
            return false;
        }
    }

    @Nullable
    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @NonNull
    @Override
    public InputStream getBodyStream() throws IOException {
        // For 4xx and 5xx responses HttpURLConnection throws here; getErrorMessage reads the error
        // body instead.
        return connection.getInputStream();
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        try {
            InputStream error = connection.getErrorStream();
            // A null error stream yields only the url and the status code.
            if (error == null) {
                return "Unable to fetch " + connection.getURL() + ". Failed with " + connection.getResponseCode();
            }
            StringBuilder builder = new StringBuilder();
            // Reads the whole error body line by line, ending each line in a newline, and closes
            // the stream afterwards.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(error))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
            }
            return "Unable to fetch " + connection.getURL() + ". Failed with " + connection.getResponseCode() + "\n" + builder;
        } catch (IOException e) {
            // An IOException, including one from getResponseCode, returns its message, which may
            // be null.
            return e.getMessage();
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
