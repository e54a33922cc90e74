/* Stand-in for Fabric's Kit (crash reporting can't be had here): a kit the app hands to Fabric. */
package io.fabric.sdk.android;

public abstract class Kit {
}
