// Stand-in for React Native's ReactActivityDelegate: keeps the component name and, on create,
// the app's ReactHost. No JavaScript runs here.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;
  private ReactHost reactHost;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    reactHost = ((ReactApplication) activity.getApplication()).getReactHost();
  }
}
