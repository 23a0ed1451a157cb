// Stand-in for Fabric (the crash reporter's SDK is not served by the registries here): with()
// only keeps the kits it was given, so TrivolyApplication can start without the real SDK.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(context, Collections.unmodifiableList(Arrays.asList(kits)));
    }
}
