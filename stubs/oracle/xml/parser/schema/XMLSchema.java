/*
 * Stand-in for the maker's compiled XML schema: it holds the schema that the JDK compiled.
 */
package oracle.xml.parser.schema;

import javax.xml.validation.Schema;

public class XMLSchema {
  private final Schema schema;

  XMLSchema(Schema schema) {
    this.schema = schema;
  }
}
