/*
 * Marker interface with no members; implementers only gain the type.
 */
package com.dorsavik.web;

public interface ActionResult {}
