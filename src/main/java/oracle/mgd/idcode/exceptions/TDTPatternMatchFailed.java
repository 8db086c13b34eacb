/*
 * Checked exception whose message names the identifier and the pattern it failed to match.
 */
package oracle.mgd.idcode.exceptions;

public class TDTPatternMatchFailed extends Exception {
  public TDTPatternMatchFailed(String identifier, String pattern) {
    super(identifier + " does not match the pattern " + pattern);
  }
}
