// Stand-in for Google Play services Api (not served by the registries here): an API a
// GoogleApiClient is built with, identified by name.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
