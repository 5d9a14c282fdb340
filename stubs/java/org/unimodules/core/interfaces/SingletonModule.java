package org.unimodules.core.interfaces;

public interface SingletonModule {
  String getName();
}
