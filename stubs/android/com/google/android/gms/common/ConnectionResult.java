// Stand-in for Play services' ConnectionResult, the type of a failed connection report.
package com.google.android.gms.common;

public final class ConnectionResult {
}
