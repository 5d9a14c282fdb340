package org.unimodules.core.interfaces;

public interface Function<T, R> {

  R apply(T t);

}
