/*
 * Checked exception that carries only a message string.
 */
package com.velnevia.trayicon;

public class TrayIconException extends Exception{

  private static final long serialVersionUID = 1L;

  public TrayIconException( String message) { super( message); }
}
