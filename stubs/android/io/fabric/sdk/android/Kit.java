// Stand-in for Fabric's Kit (the crash reporter's SDK is not served by the registries here): a
// component Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
