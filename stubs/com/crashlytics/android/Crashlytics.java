/** Stand-in for the Crashlytics kit (no crash service here): a Kit that Fabric.with only logs. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
