/*
 * Stand-in for the maker's DOM parser: parses with Xerces, without namespace awareness, into an
 * XMLDocument. Only the members that the library calls are present.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {
  private final DocumentBuilderFactoryImpl factory = new DocumentBuilderFactoryImpl();
  private EntityResolver entityResolver;
  private XMLDocument document;

  public DOMParser() {
    factory.setAttribute("http://apache.org/xml/properties/dom/document-class-name",
                         XMLDocument.class.getName());
    factory.setAttribute("http://apache.org/xml/features/dom/defer-node-expansion",
                         Boolean.FALSE);
  }

  public void setEntityResolver(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }

  /** Only ExpandEntityRef has a Xerces counterpart; the other attributes are ignored. */
  public void setAttribute(String name, Object value) {
    if (name.endsWith(".ExpandEntityRef")) {
      factory.setExpandEntityReferences(Boolean.TRUE.equals(value));
    }
  }

  /** 0 is non-validating; any other mode validates against the document's DTD. */
  public void setValidationMode(int mode) {
    factory.setValidating(mode != 0);
  }

  public void parse(Reader reader) throws IOException, SAXException, ParserConfigurationException {
    DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setEntityResolver(entityResolver);
    document = (XMLDocument)builder.parse(new InputSource(reader));
  }

  public XMLDocument getDocument() {
    return document;
  }
}
