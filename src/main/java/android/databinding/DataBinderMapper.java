/*
 * Maps layout resource ids and view tags to data binding objects for three layouts, and maps
 * integer property ids back to their names. getDataBinder switches on the layout id and binds the
 * root view. For fragment_my_jukebox it also reads the root view's tag to choose between the
 * default and landscape binding classes. getLayoutId goes the other way, from a tag string to a
 * layout id. convertBrIdToString indexes the InnerBrLookup table, whose order matches the ids in
 * BR.
 */
package android.databinding;

import android.view.View;

class DataBinderMapper {
  final static int TARGET_MIN_SDK = 16;
  public DataBinderMapper() {
  }
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Any layout id not listed here falls through to the final return null.
    switch(layoutId) {
      case  com.pridelio.maddj.R.layout.view_my_jukebox: {
        return com.pridelio.maddj.databinding.ViewMyJukeboxBinding.bind(view, bindingComponent);
      }
      case  com.pridelio.maddj.R.layout.view_nav_header_main: {
        return com.pridelio.maddj.databinding.ViewNavHeaderMainBinding.bind(view, bindingComponent);
      }
      case  com.pridelio.maddj.R.layout.fragment_my_jukebox: {
        // This layout has two variants, so the tag rather than the layout id decides which binding
        // class to build; an untagged view cannot be told apart and is rejected.
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Switching on the hash is a quick first filter, and equals confirms the string. A
        // different tag that shares a hash breaks out of the case and reaches the exception below.
        switch(tag.hashCode()) {
          case -163462258: {
            if(tag.equals("layout/fragment_my_jukebox_0")) {
              return new com.pridelio.maddj.databinding.FragmentMyJukeboxBindingImpl(bindingComponent, view);
            }
            break;
          }
          case -1103843310: {
            if(tag.equals("layout-land/fragment_my_jukebox_0")) {
              return new com.pridelio.maddj.databinding.FragmentMyJukeboxBindingLandImpl(bindingComponent, view);
            }
            break;
          }
        }
        throw new IllegalArgumentException("The tag for fragment_my_jukebox is invalid. Received: " + tag);
      }
    }
    return null;
  }
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    return null;
  }
  /**
   * Returns 0 for a null tag and for any tag not listed. Both fragment_my_jukebox tags map to the
   * same layout id.
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    final int code = tag.hashCode();
    switch(code) {
      case 1069679321: {
        if(tag.equals("layout/view_my_jukebox_0")) {
          return com.pridelio.maddj.R.layout.view_my_jukebox;
        }
        break;
      }
      case 746731627: {
        if(tag.equals("layout/view_nav_header_main_0")) {
          return com.pridelio.maddj.R.layout.view_nav_header_main;
        }
        break;
      }
      case -163462258: {
        if(tag.equals("layout/fragment_my_jukebox_0")) {
          return com.pridelio.maddj.R.layout.fragment_my_jukebox;
        }
        break;
      }
      case -1103843310: {
        if(tag.equals("layout-land/fragment_my_jukebox_0")) {
          return com.pridelio.maddj.R.layout.fragment_my_jukebox;
        }
        break;
      }
    }
    return 0;
  }
  String convertBrIdToString(int id) {
    // The bounds check turns out-of-range ids into null instead of an exception, e.g. id 22 gives
    // "user" and id 23 or -1 gives null.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }
  private static class InnerBrLookup {
    /**
     * Position equals the BR id: index 0 is "_all" and index 6 is "email", matching BR.email = 6.
     */
    static String[] sKeys = new String[]{
      "_all"
      ,"allowMediaControl"
      ,"appShownSignup"
      ,"appShownTutorial"
      ,"appUserFavJukebox"
      ,"description"
      ,"email"
      ,"firstLaunch"
      ,"id"
      ,"image"
      ,"imageUrl"
      ,"jukebox"
      ,"mode"
      ,"name"
      ,"oauthCode"
      ,"pin"
      ,"provider"
      ,"queueMode"
      ,"requireIdentification"
      ,"requirePin"
      ,"timestamp"
      ,"title"
      ,"user"};
  }
}
