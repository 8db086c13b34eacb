/*
 * Stand-in for the maker's XML parser exception raised when an XPath cannot be evaluated.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception {
  public XSLException(String message, Throwable cause) {
    super(message, cause);
  }
}
