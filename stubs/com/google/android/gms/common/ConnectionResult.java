/*
 * Stand-in for Play services' connection result. Not the real service: the stand-in client
 * never fails to connect, so nothing here makes one.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
