package com.lanbebex.utils.provider;

import android.content.ContentUris;
import android.net.Uri;

public class UriHandler {
    private static final String PARAM_LIMIT = "limit";

    /**
     * @return the last path segment, e.g. the id of base/id.
     */
    public static String getId(Uri uri) {
        return uri.getLastPathSegment();
    }

    public static Uri buildUri(Uri base, String id) {
        return base.buildUpon().appendPath(id).build();
    }

    public static Uri buildUri(Uri base, long id) {
        return ContentUris.withAppendedId(base, id);
    }

    /**
     * @return the "limit" query parameter, or null when the uri has none.
     */
    public static String getLimitParameter(Uri uri) {
        return uri.getQueryParameter(PARAM_LIMIT);
    }
}
