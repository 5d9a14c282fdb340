package org.unimodules.core.interfaces;

import android.app.Activity;

public interface ActivityProvider {
  Activity getCurrentActivity();
}
