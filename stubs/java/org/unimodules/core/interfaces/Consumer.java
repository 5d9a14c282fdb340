package org.unimodules.core.interfaces;

public interface Consumer<T> {

  void apply(T t);

}
