/*
 * Binds four TextViews of the help layout into the fields of a HelpFragment, and clears them
 * again. The constructor looks each one up by id in the source view, and a view that is missing or
 * of another type makes it fail with a message naming the field. unbind nulls the four fields and
 * drops the target, so a second unbind throws IllegalStateException.
 */
package com.zalleto.system.fix;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HelpFragment_ViewBinding implements Unbinder {
  private HelpFragment target;

  public HelpFragment_ViewBinding(HelpFragment target, View source) {
    this.target = target;

    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txtStatus'", TextView.class);
    target.txtVersionName = Utils.findRequiredViewAsType(source, R.id.txt_version_name, "field 'txtVersionName'", TextView.class);
    target.txtInstallationDate = Utils.findRequiredViewAsType(source, R.id.txt_install_date, "field 'txtInstallationDate'", TextView.class);
    target.txtLastUpdate = Utils.findRequiredViewAsType(source, R.id.txt_last_update, "field 'txtLastUpdate'", TextView.class);
  }

  @Override
  public void unbind() {
    HelpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtStatus = null;
    target.txtVersionName = null;
    target.txtInstallationDate = null;
    target.txtLastUpdate = null;
  }
}
