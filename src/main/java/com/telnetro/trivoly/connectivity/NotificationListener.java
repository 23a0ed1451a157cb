/*
 * Callback with no data, fired by WriteDescriptorCommand after its descriptor write.
 */
package com.telnetro.trivoly.connectivity;

public interface NotificationListener {
    void onComplete();
}
