/*
 * Only MANAGE_EXTERNAL_STORAGE is checked specially here; unlike the library, other special
 * permissions such as SYSTEM_ALERT_WINDOW go to checkSelfPermission.
 */
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/**
 * Stand-in for the XXPermissions library (not served): only the permission check the code calls.
 */
public class XXPermissions {
  public static boolean isGranted(Context context, String[] permissions) {
    for (String permission : permissions) {
      if ("android.permission.MANAGE_EXTERNAL_STORAGE".equals(permission)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
          return false;
        }
      } else if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
