/*
 * Validation failure for a value above its field's maximum, or for text too long for its bits.
 */
package oracle.mgd.idcode.exceptions;

public class TDTFieldAboveMaximum extends TDTFieldValidationException {
  public TDTFieldAboveMaximum(String message) {
    super(message);
  }
}
