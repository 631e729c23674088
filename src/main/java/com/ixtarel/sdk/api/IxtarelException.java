/*
 * A checked exception that carries only a message, never a cause.
 */
package com.ixtarel.sdk.api;

public class IxtarelException extends Exception {
  public IxtarelException(String message) {
    super(message);
  }
}
