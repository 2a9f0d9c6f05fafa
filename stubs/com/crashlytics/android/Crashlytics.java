/*
 * Stand-in for the Crashlytics crash-reporting kit: a plain kit that sends no report.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
