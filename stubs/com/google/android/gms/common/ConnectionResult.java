// Stand-in for Google Play services ConnectionResult: the stand-in client never fails to connect.
package com.google.android.gms.common;

/**
 * Why a connection failed; never made, since connecting always succeeds.
 */
public class ConnectionResult {
}
