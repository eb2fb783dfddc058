package com.lanbebex.utils.provider;

/**
 * Columns of a table whose rows are kept in step with a server.
 */
public interface SyncColumns {
}
