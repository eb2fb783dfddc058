// Stand-in for Google Play services' Api (not served by any registry): a token for an API a
// GoogleApiClient is built with, so calls can check that their API was added.
package com.google.android.gms.common.api;

public final class Api {
}
