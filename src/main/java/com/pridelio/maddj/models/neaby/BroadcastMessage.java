/*
 * Carries a jukebox's public settings as a flat object and converts in both directions.
 * createBroadcastWithJukebox copies fields from a binding Jukebox and stamps the current time.
 * createJukeboxFromBroadcastMessage copies the same fields back onto a RealmableJukebox and
 * carries that timestamp over. A message has no pin of its own, so the reverse path sets a fixed
 * one.
 */
package com.pridelio.maddj.models.neaby;

import com.pridelio.maddj.models.binding.Jukebox;
import com.pridelio.maddj.models.db.RealmableJukebox;

public class BroadcastMessage {
  private String name;

  private String description;

  private String image;

  /**
   * Stored as a plain int and copied unchanged both ways, so sender and receiver must agree on
   * what each value means.
   */
  private int queueMode;

  private boolean requirePin;

  private boolean requireIdentification;

  private int provider;

  private String email;

  private boolean allowMediaControl;

  /**
   * Milliseconds since the epoch, taken from System.currentTimeMillis() when the message is built
   * from a Jukebox.
   */
  private long timestamp;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public int getQueueMode() {
    return queueMode;
  }

  public void setQueueMode(int queueMode) {
    this.queueMode = queueMode;
  }

  public boolean isRequirePin() {
    return requirePin;
  }

  public void setRequirePin(boolean requirePin) {
    this.requirePin = requirePin;
  }

  public boolean isRequireIdentification() {
    return requireIdentification;
  }

  public void setRequireIdentification(boolean requireIdentification) {
    this.requireIdentification = requireIdentification;
  }

  public int getProvider() {
    return provider;
  }

  public void setProvider(int provider) {
    this.provider = provider;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public boolean isAllowMediaControl() {
    return allowMediaControl;
  }

  public void setAllowMediaControl(boolean allowMediaControl) {
    this.allowMediaControl = allowMediaControl;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public static BroadcastMessage createBroadcastWithJukebox(Jukebox jukebox) {
    BroadcastMessage broadcastMessage = new BroadcastMessage();
    broadcastMessage.setName(jukebox.getTitle());
    broadcastMessage.setEmail(jukebox.getEmail());
    broadcastMessage.setDescription(jukebox.getDescription());
    broadcastMessage.setImage(jukebox.getImageUrl());
    broadcastMessage.setQueueMode(jukebox.getQueueMode());
    broadcastMessage.setProvider(jukebox.getProvider());
    broadcastMessage.setRequirePin(jukebox.isRequirePin());
    broadcastMessage.setRequireIdentification(jukebox.isRequireIdentification());
    broadcastMessage.setAllowMediaControl(jukebox.isAllowMediaControl());
    // Stamped at creation, so two messages built from the same jukebox differ only in this field.
    broadcastMessage.setTimestamp(System.currentTimeMillis());
    return broadcastMessage;
  }

  public static RealmableJukebox createJukeboxFromBroadcastMessage(BroadcastMessage bm) {
    // Each field is copied onto whatever getDefaultInstance returns, with no null checks, so null
    // strings in the message pass straight through.
    RealmableJukebox jukebox = RealmableJukebox.getDefaultInstance();
    jukebox.setEmail(bm.getEmail());
    jukebox.setName(bm.getName());
    jukebox.setDescription(bm.getDescription());
    jukebox.setImageUrl(bm.getImage());
    jukebox.setQueueMode(bm.getQueueMode());
    jukebox.setProvider(bm.getProvider());
    jukebox.setAllowMediaControl(bm.isAllowMediaControl());
    jukebox.setRequireIdentification(bm.isRequireIdentification());
    jukebox.setRequirePin(bm.isRequirePin());
    // The message has no pin field, so a fixed literal is set here instead of any pin the
    // broadcaster uses.
    jukebox.setPin("0000");
    jukebox.setTimestamp(bm.getTimestamp());
    return jukebox;
  }
}
