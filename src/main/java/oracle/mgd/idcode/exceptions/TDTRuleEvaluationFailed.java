/*
 * Checked exception with only a message; raised when a rule function cannot be evaluated for the
 * fields given.
 */
package oracle.mgd.idcode.exceptions;

public class TDTRuleEvaluationFailed extends Exception {
  public TDTRuleEvaluationFailed(String message) {
    super(message);
  }
}
