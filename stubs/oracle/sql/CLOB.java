/*
 * Stand-in for the database driver's CLOB, which is not used here: a character large object
 * held in memory. Only the members that the library calls are present.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

public class CLOB {
  private final StringBuilder text;

  public CLOB(String text) {
    this.text = new StringBuilder(text);
  }

  /** The text as an ASCII byte stream. */
  public InputStream getAsciiStream() throws SQLException {
    return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
  }

  public InputStream asciiStreamValue() throws SQLException {
    return getAsciiStream();
  }

  /** Writes str over the text from the 1-based position pos on and returns its length. */
  public int setString(long pos, String str) throws SQLException {
    int start = (int)pos - 1;
    if (start < 0 || start > text.length()) {
      throw new SQLException("Invalid position " + pos);
    }
    text.replace(start, Math.min(start + str.length(), text.length()), str);
    return str.length();
  }
}
