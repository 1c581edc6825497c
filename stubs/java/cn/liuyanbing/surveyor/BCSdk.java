package cn.liuyanbing.surveyor;

import android.content.Context;

/**
 * Stand-in for the native surveying SDK, which is not part of this code: init always succeeds and
 * loads nothing.
 */
public class BCSdk {
  public static boolean init(Context context, String key) {
    return true;
  }
}
