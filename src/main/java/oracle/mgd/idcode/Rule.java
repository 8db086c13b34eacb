/*
 * Holds one translation rule and applies it to the fields of an IDCode. eval first decides whether
 * the target field newFieldName may be written, then chooses a handler by the prefix of the
 * function text, such as CONCAT(a,b). Each handler reads its argument fields from the IDCode and
 * stores one result string under newFieldName. TABLELOOKUP fills $n placeholders in an XPath with
 * field values and reads the answer from a lookup table, supplied as CLOBs keyed by the
 * lower-cased table URI. Static helpers set or clear proxy system properties and run XPath queries
 * on an Oracle XML element.
 */
package oracle.mgd.idcode;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.mgd.idcode.exceptions.TDTRuleEvaluationFailed;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.NodeList;

public class Rule {
    /**
     * These are rule type names as read from the type attribute; isExtract tests against the
     * literal EXTRACT.
     */
    public static String RULE_TYPE_EXTRACT = "EXTRACT";
    
    public static String RULE_TYPE_FORMAT = "FORMAT";
    
    String type;
    String inputFormat;
    int seq;
    String newFieldName;
    String characterSet;
    /**
     * The function text, such as SUBSTR(name,0,3): its prefix selects the handler in eval, and the
     * text inside the parentheses holds comma-separated arguments.
     */
    String function;
    String tableURI;
    String tableXPath;
    String tableParams;
    
    public Rule(String type, String inputFormat, int seq, String newFieldName, 
                String characterSet, String function, String tableURI, 
                String tableXPath, String tableParams) {
        this.type = type;
        this.inputFormat = inputFormat;
        this.seq = seq;
        this.newFieldName = newFieldName;
        this.characterSet = characterSet;
        this.function = function;
        this.tableURI = tableURI;
        this.tableXPath = tableXPath;
        this.tableParams = tableParams;
    }
    
    /**
     * A null type throws NullPointerException. A rule parsed without a type attribute has "" and
     * is not an extract.
     */
    public boolean isExtract() {
        return(this.type.equals("EXTRACT"));
      }
    
    public void eval(IDCode epc, boolean override, Map lookupTableContents, Map lookupTableUseLocals)
      throws TDTRuleEvaluationFailed {
        // With override false, an existing value is never recomputed. Whether the field exists is
        // decided once, before evaluation, and the catch below reuses that answer.
        boolean fieldExists = (epc.getField(newFieldName) != null);
        if (!override && fieldExists)
          return;
        
        try {
          // Prefixes are tested in this order with a case-sensitive startsWith; any other function
          // text fails as unknown.
          if (function.startsWith("TABLELOOKUP")) {
            evalTABLELOOKUP(epc, lookupTableContents, lookupTableUseLocals);
          } else if (function.startsWith("LENGTH")) {
              this.evalLENGTH(epc);
          } else if (function.startsWith("SUBSTR")) {
              this.evalSUBSTR(epc);
          } else if (function.startsWith("CONCAT")) {
              this.evalCONCAT(epc);
          } else if (function.startsWith("GS1CHECKSUM")) {
              this.evalGS1CHECKSUM(epc);
          } else {
              throw new TDTRuleEvaluationFailed("Unknown rule: " + function);
          }
          
          } catch (TDTRuleEvaluationFailed ex) {
            // If the rule failed, and the field already exists with some value,
            // then ignore the error and return as if it had succeeded.
            
            if (fieldExists)
              return;
            
            // Only TDTRuleEvaluationFailed is caught. Runtime exceptions from the handlers, such
            // as NumberFormatException in GS1CHECKSUM or StringIndexOutOfBoundsException in
            // SUBSTR, pass through even when the field already exists.
            ex.printStackTrace();
            throw new TDTRuleEvaluationFailed(ex.getMessage());
          }
      }
    
    private void evalGS1CHECKSUM(IDCode epc)
      throws TDTRuleEvaluationFailed {
          // The field name is what remains after removing the prefix and every closing
          // parenthesis, so GS1CHECKSUM(gtin) reads the field gtin.
          String fieldName = function.replaceFirst("GS1CHECKSUM\\(", "").replaceAll("\\)", "");
          String fieldValue = epc.getField(fieldName);
          if (fieldValue == null)
              throw new TDTRuleEvaluationFailed("Unable to find value for parameter " + fieldName + " during GS1CHECKSUM rule evaluation");        
          char[] chars = fieldValue.toCharArray();
          int checkDig = 0;
          // Weights run 3,1,3,... from the rightmost digit. For "12345" the total is 3+2+9+4+15=33,
          // so checkDig is -33. Any non-digit throws NumberFormatException, and an empty value
          // gives 0.
          for(int i = 0; i < chars.length; i++) {
              if((chars.length - 1 - i) % 2 == 0) {
                  checkDig -= (3 * Integer.parseInt("" + chars[i]));
              } else {
                  checkDig -= Integer.parseInt("" + chars[i]);
              }
          }
          
          // checkDig is never positive after the loop, so the first branch runs only for 0. For
          // -33, Java's -33 % 10 is -3, then 10 + -3 = 7 and 7 % 10 = 7. A total of 30 gives 10 %
          // 10 = 0.
          if(checkDig >= 0) {
              checkDig = checkDig % 10;
          } else {
              checkDig = (10 + (checkDig % 10)) % 10;
          }
          epc.addField(newFieldName, "" + checkDig);
      }
    
    private void evalLENGTH(IDCode epc)
      throws TDTRuleEvaluationFailed {
        String fieldName = function.replaceFirst("LENGTH\\(", "").replaceAll("\\)", "");
        String fieldValue = epc.getField(fieldName);
        if (fieldValue == null)
          throw new TDTRuleEvaluationFailed("Unable to find value for parameter " + fieldName + " during LENGTH rule evaluation");        
          // The length is counted in chars and stored as decimal text, so "ABC" gives "3".
          epc.addField(newFieldName, "" + fieldValue.length());
      }

    private void evalSUBSTR(IDCode epc)
    throws TDTRuleEvaluationFailed {
          // Tokens are not trimmed, so the arguments must contain no spaces; " 2" would make
          // Integer.parseInt throw.
          StringTokenizer tok = new StringTokenizer(function.replaceFirst("SUBSTR\\(", "").replaceAll("\\)", ""), ",");
          if(tok.countTokens() == 3) {        
            String fieldName = tok.nextToken();
            int beginIndex = Integer.parseInt(tok.nextToken());
            // The third argument is a length, not an end index. SUBSTR(code,2,3) on "ABCDEFG"
            // calls substring(2,5) and stores "CDE". Indexes beyond the value throw
            // StringIndexOutOfBoundsException, which eval does not catch.
            int endIndex = beginIndex + Integer.parseInt(tok.nextToken());
            String fieldValue = epc.getField(fieldName);
            if (fieldValue == null)
              throw new TDTRuleEvaluationFailed("Unable to find value for parameter " + fieldName + " during SUBSTR rule evaluation");
              epc.addField(newFieldName, fieldValue.substring(beginIndex, endIndex));        
          } else if(tok.countTokens() == 2) {
              String fieldName = tok.nextToken();
              int beginIndex = Integer.parseInt(tok.nextToken());
              String fieldValue = epc.getField(fieldName);
              if (fieldValue == null)
                  throw new TDTRuleEvaluationFailed("Unable to find value for parameter " + fieldName + " during SUBSTR rule evaluation");        
                  // With two arguments the rest of the value is kept, so SUBSTR(code,2) on
                  // "ABCDEFG" stores "CDEFG".
                  epc.addField(newFieldName, fieldValue.substring(beginIndex));
          } else {
              throw new TDTRuleEvaluationFailed("The SUBSTR function must contain two or three arguments");
          }
      }

    private void evalCONCAT(IDCode epc)
      throws TDTRuleEvaluationFailed {
          // Joins the named fields' values in argument order with no separator, and one missing
          // field fails the whole rule. CONCAT(a,b) with a="12" and b="34" stores "1234"; CONCAT()
          // stores "".
          StringTokenizer tok = new StringTokenizer(function.replaceFirst("CONCAT\\(", "").replaceAll("\\)", ""), ",");
          String s = "";
          while(tok.hasMoreTokens()) {        
            String fieldName = tok.nextToken();
            String fieldValue = epc.getField(fieldName);
            if (fieldValue == null)
              throw new TDTRuleEvaluationFailed("Unable to find value for parameter " + fieldName + " during CONCAT rule evaluation");        
            s += fieldValue;
          }
          epc.addField(newFieldName, s);
      }

    /**
     * These are JVM-wide system properties, so the change is seen by all code and threads in the
     * process.
     */
    public static void removeProxy() {
        System.getProperties().put("proxySet", "false");
        System.getProperties().remove("proxyPort");
        System.getProperties().remove("proxyHost");
    }

    public static void setProxy(String proxyHost, String proxyPort) {
        System.getProperties().put("proxySet", "true");
        System.getProperties().put("proxyPort", proxyPort);
        System.getProperties().put("proxyHost", proxyHost);
    }

    /**
       Fetches the list of nodes below the given element
       at the specified XPath location.

       @param root the element to search from
       @param xPath the XPath (as a String)

       @return a NodeList of the nodes at the specified location, or null
               if root is null or the XPath cannot be evaluated
    */
    public static NodeList getAllNodes(XMLElement root, String xPath) {

        if (root != null) {
            try {
                return root.selectNodes(xPath);                    
            }
            catch (XSLException e) {
                return null;
            }
        }
        else {
            return null;
        }
    }
  
  private void evalTABLELOOKUP(IDCode epc, Map lookupTableContents, Map lookupTableUseLocals)
    throws TDTRuleEvaluationFailed {
          
      // Only the prefix is removed; the rest must split on commas into exactly four parameters.
      String fields = function.replaceFirst("TABLELOOKUP\\(", "");
      StringTokenizer fieldsTok = new StringTokenizer(fields, ",");
      if (fieldsTok.countTokens() != 4)
          throw new TDTRuleEvaluationFailed("Invalid TABLELOOKUP function format; must contain 4 parameters");
        
      String finalXPath = tableXPath;
      // tableParams lists field names separated by single spaces, and the value of the i-th name
      // replaces each $i in the XPath. For example, tableParams "a b" with a="0614141" and b="7"
      // turns [@k='$1' and @l='$2'] into [@k='0614141' and @l='7'].
      String[] tableParamsParsed = tableParams.split(" ");
      for (int i = 0; i < tableParamsParsed.length; i++) {
          String pattern = "\\$" + (i+1);
          finalXPath = finalXPath.replaceAll(pattern, epc.getField(tableParamsParsed[i]));
      }
      
      // Keys in lookupTableContents must be lower case, because the URI is lower-cased before the
      // map lookup.
      String uri = tableURI.toLowerCase();
            
      // null here means no table map was given, the map has no entry for this URI, or the CLOB
      // could not be read.
      InputStream is = getLocalContentStream(lookupTableContents, uri);
      if (is == null) {
        throw new TDTRuleEvaluationFailed("Getting the content of the lookup table failed.");
      }
      
      try {
        // Any failure from here on is rethrown as TDTRuleEvaluationFailed carrying the exception
        // class and message. This includes the NullPointerException that follows when getAllNodes
        // returns null or the XPath selects nothing.
        XMLDocument doc = IDCodeTranslator.inputStreamToDocument(is);

        NodeList nodeList = 
            getAllNodes((XMLElement)doc.getDocumentElement(), finalXPath);
        
        // Only the first selected node is used. For attribute or text nodes getNodeValue gives
        // their text; for an element it is null, and that null is passed to addField.
        String returnedVal =
            nodeList.item(0).getNodeValue();
        epc.addField(newFieldName, returnedVal);
        
      }
      catch (Exception ex) {
        ex.printStackTrace();
        throw new TDTRuleEvaluationFailed(ex.getClass() + " " + ex.getMessage());
      }

    }
    
  private boolean useLocal(Map lookupTableUseLocals, String uri) {
    // Returns false only when the entry for the URI is "N" in any case, with surrounding blanks
    // ignored; a missing entry gives true.
    String value = (String)lookupTableUseLocals.get(uri);
    if(value != null && value.trim().equalsIgnoreCase("N")) {
        return false;
    } else {
        return true;
    }
  }
  
  private InputStream getLocalContentStream(Map lookupTableContents, String uri) {
    InputStream is = null;
    
    if (lookupTableContents != null) {
      
      // Map values must be oracle.sql.CLOB; any other type throws ClassCastException.
      CLOB content = (CLOB)lookupTableContents.get(uri);
      
      if (content != null) {
        // getAsciiStream exposes the CLOB as a byte stream. A SQLException is printed and leaves
        // the result null, which evalTABLELOOKUP reports as a failed lookup.
        try {
          is = content.getAsciiStream();
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
      }
      
    }
    
    return is;
  }
}
