/*
 * Stand-in for the maker's exception for a schema that cannot be built.
 */
package oracle.xml.parser.schema;

public class XSDException extends Exception {
  public XSDException(String message, Throwable cause) {
    super(message, cause);
  }
}
