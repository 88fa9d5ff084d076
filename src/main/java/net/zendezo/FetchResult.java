/*
 * Result of a fetch: a success flag, an optional content type and error message, and a body
 * stream. It is Closeable, so callers close it when done.
 */
package net.zendezo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface FetchResult extends Closeable {
    boolean isSuccessful();

    @Nullable
    String getContentType();

    @NonNull
    InputStream getBodyStream() throws IOException;

    @Nullable
    String getErrorMessage();
}
