/** Stand-in for Fabric's Kit (no crash service here): the type of what Fabric.with starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
