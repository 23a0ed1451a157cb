// Stand-in for io.realm.RealmObject (Realm Java): base class of the stored model classes.
package io.realm;

public abstract class RealmObject {
}
