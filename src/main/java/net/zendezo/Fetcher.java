/*
 * Abstraction for fetching a url into a FetchResult, throwing IOException on failure.
 */
package net.zendezo;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Fetches the resource at a url.
 */
public interface Fetcher {
    @NonNull
    FetchResult fetch(@NonNull String url) throws IOException;
}
