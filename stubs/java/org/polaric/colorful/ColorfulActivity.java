package org.polaric.colorful;

import android.content.res.TypedArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the Colorful library fork's activity (not served): an AppCompatActivity and the
 * root background switch the code calls.
 */
public class ColorfulActivity extends AppCompatActivity {

  public static void autoSwitchRootViewBgColor(View view) {
    TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
    view.setBackgroundColor(a.getColor(0, 0xFFFFFFFF));
    a.recycle();
  }
}
