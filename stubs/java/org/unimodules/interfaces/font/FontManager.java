package org.unimodules.interfaces.font;

import android.graphics.Typeface;

public interface FontManager {
  void setTypeface(String fontFamilyName, int style, Typeface typeface);
}
