package org.unimodules.core.interfaces;

public interface JavaScriptContextProvider {
  long getJavaScriptContextRef();
}
