/*
 * Checked exception with only a message; translate raises it for a category never loaded or
 * already removed.
 */
package oracle.mgd.idcode.exceptions;

public class TDTCategoryNotFound extends Exception {
  public TDTCategoryNotFound(String message) {
    super(message);
  }
}
