/*
 * Stand-in for the database driver's ARRAY, which is not used here: it holds a Java array of the
 * element type (String or CLOB). Only the members that the library calls are present.
 */
package oracle.sql;

import java.sql.SQLException;

public class ARRAY {
  private final Object[] elements;

  public ARRAY(Object[] elements) {
    this.elements = elements;
  }

  public int length() throws SQLException {
    return elements.length;
  }

  /** The array that was handed in, with its element type, so callers can cast it. */
  public Object getArray() throws SQLException {
    return elements;
  }
}
