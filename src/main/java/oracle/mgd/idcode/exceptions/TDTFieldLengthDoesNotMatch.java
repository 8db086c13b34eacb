/*
 * Validation failure whose message names the field, the given value and the length the field
 * requires.
 */
package oracle.mgd.idcode.exceptions;

public class TDTFieldLengthDoesNotMatch extends TDTFieldValidationException {
  public TDTFieldLengthDoesNotMatch(String name, String value, int length) {
    super(name + " (" + value + ") does not have the field length " + length);
  }
}
