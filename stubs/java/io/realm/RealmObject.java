/*
 * Stand-in for Realm's io.realm.RealmObject: a small replacement written from this app's calls,
 * because the Realm library is not served here. Base class of the classes a Realm stores.
 */
package io.realm;

public abstract class RealmObject {
}
