/*
 * A checked exception that carries only a message.
 */
package com.dorsavik.web;

public class TypeConvertException extends Exception {
  public TypeConvertException(String message) {
    super(message);
  }
}
