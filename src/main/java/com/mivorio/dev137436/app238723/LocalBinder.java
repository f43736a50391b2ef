/*
 * Binder that holds its target only weakly; getReference returns null once the target has been
 * garbage-collected, so callers have to check for null.
 */
package com.mivorio.dev137436.app238723;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class LocalBinder extends Binder {
  private WeakReference reference;
  private String tag = "LocalBinder";

  public LocalBinder(Object binder) {
    this.reference = new WeakReference(binder);
  }

  public final Object getReference() {
    return this.reference.get();
  }
}
