package com.lanbebex.utils.provider;

/**
 * Columns of a table whose rows are kept in step with a server.
 */
public interface SyncColumns {
    /** Set while the row exists only locally. */
    String IS_CREATED = "is_created";
    /** Set while the row is deleted locally but not yet on the server. */
    String IS_DELETED = "is_deleted";
    /** Server update time in milliseconds. */
    String TIMESTAMP = "timestamp";
}
