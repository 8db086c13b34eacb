/*
 * Validation failure raised when a value lies under its field's minimum.
 */
package oracle.mgd.idcode.exceptions;

public class TDTFieldBelowMinimum extends TDTFieldValidationException {
  public TDTFieldBelowMinimum(String message) {
    super(message);
  }
}
