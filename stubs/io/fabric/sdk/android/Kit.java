/*
 * Stand-in for Fabric's kit base type (see Fabric.java): a kit is something Fabric.with takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
