/*
 * Declares the accessor contract for a jukebox record: a realmGet$ and realmSet$ pair for each
 * field. It covers the text fields email, pin, name, description and imageUrl, the int fields
 * queueMode and provider, three boolean flags and a long timestamp.
 */
package io.realm;

public interface RealmableJukeboxRealmProxyInterface {
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$pin();
    public void realmSet$pin(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    /**
     * Within each pair, the getter's return type and the setter's parameter type are the same, as
     * with int for queueMode here.
     */
    public int realmGet$queueMode();
    public void realmSet$queueMode(int value);
    public int realmGet$provider();
    public void realmSet$provider(int value);
    public boolean realmGet$requireIdentification();
    public void realmSet$requireIdentification(boolean value);
    public boolean realmGet$allowMediaControl();
    public void realmSet$allowMediaControl(boolean value);
    public boolean realmGet$requirePin();
    public void realmSet$requirePin(boolean value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
}
