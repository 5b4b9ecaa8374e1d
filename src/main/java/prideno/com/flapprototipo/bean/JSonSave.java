/*
 * Stores an int id, a type string and a content string as a RealmObject, so Realm can persist
 * these three values as one record.
 */
package prideno.com.flapprototipo.bean;

import io.realm.JSonSaveRealmProxyInterface;
import io.realm.RealmObject;

public class JSonSave extends RealmObject implements JSonSaveRealmProxyInterface {
    private int id;
    private String type;
    private String content;


    /**
     * Each public accessor goes through the matching realmGet$ or realmSet$ method instead of
     * touching the field directly, so an overriding accessor decides where the value is read from
     * or written to. In this class those methods just use the plain fields.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

}
