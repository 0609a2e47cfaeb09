/*
 * A simple store that puts and gets objects by string key.
 */
package com.dorsavik.web;

public interface RequestSession {
public Object get(String key);
public void put(String key, Object value);
}
