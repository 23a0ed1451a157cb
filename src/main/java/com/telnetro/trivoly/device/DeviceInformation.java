package com.telnetro.trivoly.device;

/**
 * The band's Device Information: the software revision read from 2A28, null until it is read.
 */
public class DeviceInformation extends StringValue {
    public String getSoftwareRevision() {
        return getValue();
    }

    public String getVersion() {
        return getValue();
    }
}
