/*
 * Reports that no option of a level in a scheme matches an identifier, naming the level type and
 * the scheme name; the IDCode form describes the code by its field list.
 */
package oracle.mgd.idcode.exceptions;

import oracle.mgd.idcode.IDCode;
import oracle.mgd.idcode.Level;
import oracle.mgd.idcode.Scheme;

public class TDTOptionNotFound extends Exception {
  public TDTOptionNotFound(String identifier, Scheme scheme, Level level) {
    super("No option of level " + level.type + " of scheme " + scheme.name + " matches " +
          identifier);
  }

  public TDTOptionNotFound(IDCode idCode, Scheme scheme, Level level) {
    this(idCode.toFieldList(), scheme, level);
  }
}
