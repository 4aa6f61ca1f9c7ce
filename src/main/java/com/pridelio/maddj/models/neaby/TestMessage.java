/*
 * Pairs a URI with a preferred action string; the constants name the actions that may be used as
 * that action.
 */
package com.pridelio.maddj.models.neaby;

public class TestMessage {

  public static final String ACTION_OPEN_URL = "ACTION_OPEN_URL";
  public static final String ACTION_PLAY_MUSIC = "ACTION_PLAY_MUSIC";
  public static final String ACTION_PAUSE_MUSIC = "ACTION_PAUSE_MUSIC";
  public static final String ACTION_NEXT_MUSIC = "ACTION_NEXT_MUSIC";
  public static final String ACTION_PREV_MUSIC = "ACTION_PREV_MUSIC";
  public static final String ACTION_OPEN_MUSIC = "ACTION_OPEN_MUSIC";
  /**
   * The value is ACTION_PLAY_MEDIA rather than the constant's own name, so any match by string
   * must use that value.
   */
  public static final String ACTION_YOUTUBE_PLAY_VIDEO = "ACTION_PLAY_MEDIA";

  private String testURI;
  private String preferedAction;

  public TestMessage(String testURI, String preferedAction) {
    this.testURI = testURI;
    this.preferedAction = preferedAction;
  }

  public String getTestURI() {
    return testURI;
  }

  public void setTestURI(String testURI) {
    this.testURI = testURI;
  }

  public String getPreferedAction() {
    return preferedAction;
  }

  public void setPreferedAction(String preferedAction) {
    this.preferedAction = preferedAction;
  }
}
