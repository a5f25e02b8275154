/*
 * Checked exception, with optional message, thrown for unsupported language codes.
 */
package org.obsavel.io;

public class LanguageStringManagerException extends Exception{
  public LanguageStringManagerException(){
  }
  
  public LanguageStringManagerException(String mess){
    super(mess);
  }
}
