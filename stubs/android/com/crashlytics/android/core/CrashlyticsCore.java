// Stand-in for CrashlyticsCore (the crash reporter's SDK is not served by the registries here):
// the core kit TrivolyApplication builds with its defaults.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    CrashlyticsCore() {
    }

    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
