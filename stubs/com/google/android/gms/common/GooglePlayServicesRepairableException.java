/*
 * Stand-in for Google Play services (outside code).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
