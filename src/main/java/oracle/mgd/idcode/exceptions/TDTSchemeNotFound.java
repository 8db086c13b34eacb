/*
 * Checked exception carrying only a message; it adds nothing else to Exception.
 */
package oracle.mgd.idcode.exceptions;

public class TDTSchemeNotFound extends Exception {
  public TDTSchemeNotFound(String message) {
    super(message);
  }
}
