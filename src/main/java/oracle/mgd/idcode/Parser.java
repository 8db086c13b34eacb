/*
 * Builds a Scheme object tree from an XML scheme definition. parseScheme reads the stream into a
 * DOM document and passes its first scheme element to a chain of helpers for levels, options,
 * fields and rules; each helper builds one model object and adds the objects parsed from its child
 * elements. Attributes read through getNullOrNodeValue are null when absent, while those read with
 * getAttribute are the empty string. While adding levels, parseSchemeNode also collects the
 * scheme's component names from each level's required parameters and from its option fields, and
 * gives field components a string or number type.
 */
package oracle.mgd.idcode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import oracle.xml.parser.schema.XMLSchema;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Parser {    
    
    public static Scheme parseScheme(
        InputStream xmlDoc, XMLSchema schemaDoc, 
        Map lookupTableContents, Map lookupTableUseLocals)
        throws IOException,
               SAXException
      {
        Document doc = IDCodeTranslator.inputStreamToDocument(xmlDoc);     
        
        // getElementsByTagName searches every depth below the document element, and only the first
        // match is used. If there is no scheme element, item(0) returns null and parseSchemeNode
        // fails with a NullPointerException.
        NodeList nodes = doc.getDocumentElement().getElementsByTagName("scheme");
        Element schemeNode = (Element)nodes.item(0);
        
        return parseSchemeNode(schemeNode, lookupTableContents, lookupTableUseLocals);
      }
    
    private static Scheme parseSchemeNode(
        Element schemeNode, Map lookupTableContents, Map lookupTableUseLocals) {

        // getAttribute gives "" for a missing name, but optionKey stays null when absent, so an
        // absent option key can be told apart from an empty one.
        String name = schemeNode.getAttribute("name");    
        String optionKey = 
            getNullOrNodeValue(schemeNode.getAttributes().getNamedItem("optionKey"));    
    
        Scheme scheme = new Scheme(name, optionKey);

        // Level elements match at any depth below the scheme, in document order. Scheme.addLevel
        // stores each level in a HashMap under its type, so a later level with the same type
        // replaces an earlier one.
        NodeList levelNodes = schemeNode.getElementsByTagName("level");
        Level level = null;
        for (int i = 0; i < levelNodes.getLength(); i++) {      
            level =
                parseLevelNode((Element)levelNodes.item(i), lookupTableContents, 
                    lookupTableUseLocals);
            scheme.addLevel(level);
            
            // Names from the level's required formatting and parsing lists become untyped
            // components. addComponent keeps the first component of a name, so a name repeated
            // across levels is added only once.
            if(level.requiredFormattingParameters != null) {
              for(int j = 0; j < level.requiredFormattingParameters.length; j++) {
                scheme.addComponent(
                    new Component(level.requiredFormattingParameters[j]));
              }
            }
            
            if(level.requiredParsingParameters != null) {
              for(int j = 0; j < level.requiredParsingParameters.length; j++) {
                scheme.addComponent(
                    new Component(level.requiredParsingParameters[j]));
              }
            }
            
            // check for numbers
            for(int j = 0; j < level.optionCount(); j++) {
                Option option = level.getOption(j);
                for(int k = 0; k < option.fieldCount(); k++) {
                    Field field = option.getField(k);
                    String fieldName = field.name;
                    // The field's own isNumerical answer is the only thing that decides between
                    // NUMBER and STRING.
                    Component.Type fieldType = 
                        field.isNumerical() ? Component.Type.NUMBER : Component.Type.STRING;
                    Component comp = scheme.getComponent(fieldName);
                    if(comp == null) {
                        scheme.addComponent(new Component(fieldName));
                    } else {
                        // A name not yet known is added without a type. A known name whose type is
                        // null or not STRING is replaced by one carrying this field's type. A
                        // component typed STRING is never replaced.
                        if(comp.getType() == null || !comp.getType().equals(Component.Type.STRING))
                            scheme.replaceComponent(new Component(fieldName, fieldType));
                    }
                }
            }
        }
    
        return scheme;
      }
    
    /**
     * Returns null for an absent attribute node, unlike Element.getAttribute, which returns an
     * empty string.
     */
    private static String getNullOrNodeValue(Node node) {
        if (node == null)
            return(null);
        else
            return(node.getNodeValue());
    }
    
    private static Level
        parseLevelNode(
            Element levelNode, Map lookupTableContents, Map lookupTableUseLocals) {

        // The type is the key the scheme stores this level under; a missing type attribute gives
        // "".
        String type = levelNode.getAttribute("type");    
        String prefixMatch =
          getNullOrNodeValue(levelNode.getAttributes().getNamedItem("prefixMatch"));
        String requiredParsingParameters = 
            getNullOrNodeValue(levelNode.getAttributes().getNamedItem("requiredParsingParameters"));;
        String requiredFormattingParameters = 
            getNullOrNodeValue(levelNode.getAttributes().getNamedItem("requiredFormattingParameters"));
    
        Level level =
            new Level(type, prefixMatch, requiredParsingParameters,
                      requiredFormattingParameters);
    
        // Option and rule elements also match at any depth below the level, in document order, and
        // options are added before rules.
        NodeList nodes = levelNode.getElementsByTagName("option");
        for (int i = 0; i < nodes.getLength(); i++) {
            level.addOption(parseOptionNode((Element)nodes.item(i)));
        }
    
        nodes = levelNode.getElementsByTagName("rule");
        for (int i = 0; i < nodes.getLength(); i++) {
            level.addRule(parseRuleNode((Element)nodes.item(i), 
                lookupTableContents, lookupTableUseLocals));
        }
    
        return level;
      }
    
    private static Rule
        parseRuleNode(
            Element ruleNode, Map lookupTableContents, Map lookupTableUseLocals) {

        // These attributes become "" when missing. seq must be present and an integer, or
        // Integer.parseInt throws a NumberFormatException that is not caught here.
        String type = ruleNode.getAttribute("type");    
        String inputFormat = ruleNode.getAttribute("inputFormat");    
        String seq = ruleNode.getAttribute("seq");    
        String newFieldName = ruleNode.getAttribute("newFieldName");    
        String characterSet = ruleNode.getAttribute("characterSet");    
        String function = ruleNode.getAttribute("function");
        // tableURI, tableXPath and tableParams stay null when absent; the TABLELOOKUP evaluation
        // in Rule reads all three.
        String tableURI =
          getNullOrNodeValue(ruleNode.getAttributes().getNamedItem("tableURI"));
        String tableXPath =
          getNullOrNodeValue(ruleNode.getAttributes().getNamedItem("tableXPath"));
        String tableParams =
          getNullOrNodeValue(ruleNode.getAttributes().getNamedItem("tableParams"));
        
        return new Rule(type, inputFormat, Integer.parseInt(seq), newFieldName, 
                characterSet, function, tableURI, tableXPath, tableParams);
      }
    
    private static Option parseOptionNode(Element optionNode) {

        // optionKey and grammar become "" when missing, while pattern stays null.
        String optionKey = optionNode.getAttribute("optionKey");    
        String pattern =
          getNullOrNodeValue(optionNode.getAttributes().getNamedItem("pattern"));
        String grammar = optionNode.getAttribute("grammar");    
        
        Option option = new Option(optionKey, pattern, grammar);
        
        // Field elements match at any depth below the option and are added in document order.
        NodeList fieldNodes = optionNode.getElementsByTagName("field");
        for (int i = 0; i < fieldNodes.getLength(); i++) {
            option.addField(parseFieldNode((Element)fieldNodes.item(i)));
        }
        
        return(option);
      }
    
    private static Field parseFieldNode(Element fieldNode) {

        String seq = fieldNode.getAttribute("seq");    
        String decimalMinimum            =
          getNullOrNodeValue(fieldNode.getAttributes().getNamedItem("decimalMinimum"));
        String decimalMaximum            =
          getNullOrNodeValue(fieldNode.getAttributes().getNamedItem("decimalMaximum"));
        String characterSet = fieldNode.getAttribute("characterSet");
        String bitLength                 =
          getNullOrNodeValue(fieldNode.getAttributes().getNamedItem("bitLength"));
        String length                    =
          getNullOrNodeValue(fieldNode.getAttributes().getNamedItem("length"));
        // padChar and padDir are passed on as raw strings, or null when absent.
        String padChar                   =
          getNullOrNodeValue(fieldNode.getAttributes().getNamedItem("padChar"));
        String padDir                    =
          getNullOrNodeValue(fieldNode.getAttributes().getNamedItem("padDir"));
        String name = fieldNode.getAttribute("name");    
        
        // -1 marks an absent numeric attribute, so an explicit value of -1 looks the same as an
        // absent one. A present value that is not a valid number throws NumberFormatException. For
        // example, decimalMaximum="999" gives 999L, while a missing bitLength leaves -1.
        long decimalMinimumLong = -1;
        long decimalMaximumLong = -1;
        int bitLengthInt = -1;
        int lengthInt = -1;
        
        if (decimalMinimum != null)
          decimalMinimumLong = Long.parseLong(decimalMinimum);
        if (decimalMaximum != null)
          decimalMaximumLong = Long.parseLong(decimalMaximum);
        if (bitLength != null)
          bitLengthInt = Integer.parseInt(bitLength);
        if (length != null)
          lengthInt = Integer.parseInt(length);
        
        return new Field(Integer.parseInt(seq), decimalMinimumLong, 
                decimalMaximumLong, characterSet, bitLengthInt, lengthInt, padChar, 
                padDir, name);
      }
}
