/*
 * Declares realmGet$ and realmSet$ pairs for a pending request record: the string fields _id, pin,
 * mediaId, content, action, extraContent and the sender's email, name and image, plus an int
 * provider and a long timestamp.
 */
package io.realm;

public interface RealmablePendingRequestRealmProxyInterface {
    public String realmGet$_id();
    public void realmSet$_id(String value);
    public String realmGet$pin();
    public void realmSet$pin(String value);
    public String realmGet$mediaId();
    public void realmSet$mediaId(String value);
    public int realmGet$provider();
    public void realmSet$provider(int value);
    public String realmGet$content();
    public void realmSet$content(String value);
    /**
     * The three sender fields are separate strings, each with its own getter and setter.
     */
    public String realmGet$senderEmail();
    public void realmSet$senderEmail(String value);
    public String realmGet$senderName();
    public void realmSet$senderName(String value);
    public String realmGet$senderImage();
    public void realmSet$senderImage(String value);
    public String realmGet$extraContent();
    public void realmSet$extraContent(String value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public String realmGet$action();
    public void realmSet$action(String value);
}
