// Stand-in for Google Play services' Status (not served by any registry): the outcome of a
// finished call; this stand-in's calls always succeed.
package com.google.android.gms.common.api;

public final class Status implements Result {
}
