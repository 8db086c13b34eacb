package oracle.mgd.idcode.exceptions;

/**
 * A field value that breaks its field's definition: above its maximum, below its minimum, or of
 * the wrong length.
 */
public class TDTFieldValidationException extends Exception {
  /**
   * Callers can catch this one type for all three field failures.
   */
  public TDTFieldValidationException(String message) {
    super(message);
  }
}
