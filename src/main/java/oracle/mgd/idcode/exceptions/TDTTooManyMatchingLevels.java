/*
 * Raised when an identifier fits levels of more than one scheme in a category, as with SGTIN-96
 * and SGTIN-64 loaded together.
 */
package oracle.mgd.idcode.exceptions;

public class TDTTooManyMatchingLevels extends Exception {
  public TDTTooManyMatchingLevels(String message) {
    super(message);
  }
}
