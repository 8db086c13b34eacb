/*
 * Stand-in for the maker's schema builder: compiles an XSD with the JDK's SchemaFactory.
 */
package oracle.xml.parser.schema;

import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XSDBuilder {
  public XMLSchema build(InputSource source) throws XSDException {
    try {
      SchemaFactory factory = SchemaFactory.newDefaultInstance();
      return new XMLSchema(factory.newSchema(new SAXSource(source)));
    } catch (SAXException e) {
      throw new XSDException("Cannot build the schema: " + e.getMessage(), e);
    }
  }
}
