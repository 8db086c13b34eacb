/*
 * Stand-in for the maker's XML parser element: a Xerces element that can select nodes by XPath,
 * evaluated with the JDK's javax.xml.xpath.
 */
package oracle.xml.parser.v2;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl {
  XMLElement(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName) {
    super(ownerDocument, namespaceURI, qualifiedName);
  }

  /** The nodes that xPath selects with this element as the context node. */
  public NodeList selectNodes(String xPath) throws XSLException {
    try {
      return (NodeList)XPathFactory.newDefaultInstance().newXPath()
                                   .evaluate(xPath, this, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new XSLException("Cannot evaluate " + xPath, e);
    }
  }
}
