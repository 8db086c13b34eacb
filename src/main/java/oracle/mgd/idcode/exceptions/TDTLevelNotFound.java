/*
 * Checked exception with only a message; translate raises it when no level of the category matches
 * the identifier.
 */
package oracle.mgd.idcode.exceptions;

public class TDTLevelNotFound extends Exception {
  public TDTLevelNotFound(String message) {
    super(message);
  }
}
