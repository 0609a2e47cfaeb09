/*
 * Minimal key-to-object store with get and set by string key.
 */
package com.dorsavik.web;

public interface ApplicationSession {
  public Object get(String key);
  public void set(String key, Object object);
}
