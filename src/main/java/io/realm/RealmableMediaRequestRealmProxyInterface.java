/*
 * Declares realmGet$ and realmSet$ pairs for a media request record. The string fields are _id,
 * id, jukeboxId, pin, name, action, content, email and image; type and provider are ints, and the
 * timestamp is a long.
 */
package io.realm;

public interface RealmableMediaRequestRealmProxyInterface {
    /**
     * _id and id are separate fields, each with its own getter and setter.
     */
    public String realmGet$_id();
    public void realmSet$_id(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$jukeboxId();
    public void realmSet$jukeboxId(String value);
    public String realmGet$pin();
    public void realmSet$pin(String value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public int realmGet$provider();
    public void realmSet$provider(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$action();
    public void realmSet$action(String value);
    public String realmGet$content();
    public void realmSet$content(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
