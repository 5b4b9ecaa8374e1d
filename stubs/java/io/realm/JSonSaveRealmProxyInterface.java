/*
 * Stand-in for the io.realm.JSonSaveRealmProxyInterface that Realm's annotation processor generates
 * for bean/JSonSave: a small replacement written from this app's calls, because the Realm library is
 * not served here.
 */
package io.realm;

public interface JSonSaveRealmProxyInterface {
    int realmGet$id();

    void realmSet$id(int id);

    String realmGet$type();

    void realmSet$type(String type);

    String realmGet$content();

    void realmSet$content(String content);
}
