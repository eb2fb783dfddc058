package com.lanbebex.utils.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider over one SQLiteOpenHelper. Subclasses map uris to match codes, to selections and to
 * inserts, and query with the expanded selection; updates and deletes use the simple (single table) one.
 */
public abstract class BasicContentProvider extends ContentProvider {
    private final Class<? extends SQLiteOpenHelper> mHelperClass;
    protected SQLiteOpenHelper mHelper;
    protected UriMatcher mUriMatcher;

    /**
     * @param helperClass created in onCreate through its (Context) constructor.
     */
    public BasicContentProvider(Class<? extends SQLiteOpenHelper> helperClass) {
        mHelperClass = helperClass;
    }

    protected abstract UriMatcher buildUriMatcher();

    protected abstract SelectionBuilder buildSimpleSelection(Uri uri, int match);

    protected abstract SelectionBuilder buildExpandedSelection(Uri uri, int match);

    protected abstract Uri doInsert(SQLiteDatabase db, Uri uri, int match, ContentValues values);

    @Override
    public boolean onCreate() {
        try {
            mHelper = mHelperClass.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mHelperClass.getName(), e);
        }
        mUriMatcher = buildUriMatcher();
        return true;
    }

    /**
     * A directory type for a one-segment path, an item type for a longer one, or null for an
     * unknown uri.
     */
    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (mUriMatcher.match(uri) == UriMatcher.NO_MATCH || segments.isEmpty()) {
            return null;
        }
        String base = segments.size() > 1 ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE;
        return base + "/vnd." + uri.getAuthority() + "." + segments.get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return doInsert(mHelper.getWritableDatabase(), uri, mUriMatcher.match(uri), values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return buildSimpleSelection(uri, mUriMatcher.match(uri)).where(selection, selectionArgs)
                .update(mHelper.getWritableDatabase(), values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return buildSimpleSelection(uri, mUriMatcher.match(uri)).where(selection, selectionArgs)
                .delete(mHelper.getWritableDatabase());
    }

    /**
     * Applies the whole batch in one transaction: all of it or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
