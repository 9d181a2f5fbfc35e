/*
 * Holds an app's icon and display label, which LockUtils fills from the package manager for the
 * lock overlay header.
 */
package e.m.a.m0.b.appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo {

  public Drawable icon;
  public String label = "";

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public Drawable getIcon() {
    return this.icon;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
