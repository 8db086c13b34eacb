/*
 * Stand-in for the maker's XML parser document: a Xerces document whose elements are all
 * XMLElements.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

public class XMLDocument extends DocumentImpl {
  public XMLDocument() {
  }

  @Override
  public Element createElement(String tagName) {
    return new XMLElement(this, null, tagName);
  }

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName) {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName, String localpart) {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }
}
