/*
 * Stand-in for a Play services API key. Not the real service: it only names the API added to a
 * GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
