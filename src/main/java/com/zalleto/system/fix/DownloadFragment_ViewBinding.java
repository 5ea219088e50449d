/*
 * Binding class for DownloadFragment: the constructor finds both buttons in the inflated view and
 * stores them in the fragment's fields, and unbind sets them back to null. unbind works only once;
 * a second call throws IllegalStateException because the target has already been cleared.
 */
package com.zalleto.system.fix;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DownloadFragment_ViewBinding implements Unbinder {
  private DownloadFragment target;

  @UiThread
  public DownloadFragment_ViewBinding(DownloadFragment target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is missing or has the
    // wrong type.
    target.btnSpencer = Utils.findRequiredViewAsType(source, R.id.btn_spencer_terence, "field 'btnSpencer'", Button.class);
    target.btnWerner = Utils.findRequiredViewAsType(source, R.id.btn_werner, "field 'btnWerner'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSpencer = null;
    target.btnWerner = null;
  }
}
