// Stand-in for io.realm.RealmConfiguration (Realm Java): names the in-memory store a Realm opens.
package io.realm;

public class RealmConfiguration {
    private final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    public String getRealmFileName() {
        return name;
    }

    /** Stand-in for RealmConfiguration.Builder: only the file name is kept. */
    public static class Builder {
        private String name = "default.realm";

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
