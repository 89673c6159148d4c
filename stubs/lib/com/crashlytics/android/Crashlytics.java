// Stand-in for Crashlytics: a kit handed to Fabric.with; reports nothing.
package com.crashlytics.android;

/**
 * Empty here, with no Kit base class and no logging methods, unlike the real Crashlytics.
 */
public class Crashlytics {
}
