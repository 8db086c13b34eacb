package oracle.mgd.idcode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.xml.transform.TransformerFactory;

import oracle.mgd.idcode.exceptions.TDTCategoryNotFound;
import oracle.mgd.idcode.exceptions.TDTFieldValidationException;
import oracle.mgd.idcode.exceptions.TDTLevelNotFound;
import oracle.mgd.idcode.exceptions.TDTOptionNotFound;
import oracle.mgd.idcode.exceptions.TDTRuleEvaluationFailed;
import oracle.mgd.idcode.exceptions.TDTSchemeNotFound;
import oracle.mgd.idcode.exceptions.TDTTooManyMatchingLevels;
import oracle.mgd.idcode.exceptions.TDTUndefinedField;
import oracle.sql.ARRAY;
import oracle.sql.CLOB;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

/**
 * Holds the category translators and the lookup tables in static maps shared by every caller in
 * the process. The maps are plain HashMaps with no locking, so refresh and translate calls are not
 * synchronized with each other.
 */
public class IDCodeTranslator {
  /* Map of category ids to translators. */
  private static HashMap categoryTranslators = new HashMap();
  /* One-time lookup table for use in refreshCategory.  Append new 
     lookup tables to this variable. */
  private static HashMap lookupTableContentMap = new HashMap();
  /**
   * Keyed, like lookupTableContentMap, by the lower-cased lookup table URL. The first value stored
   * for a URL is kept, and later refreshes never replace it.
   */
  private static HashMap lookupTableUseLocalMap = new HashMap();

  // parser and input utility method
  @SuppressWarnings("deprecation")
  public static XMLDocument inputStreamToDocument(InputStream in) {
    return parse(new InputStreamReader(in));
  }

  /**
   * Returns null and drops the cause when parsing fails for any reason, so callers must check for
   * null. The reader is always closed, even on failure.
   */
  public static XMLDocument parse(Reader theReader) {
    XMLDocument theXMLDoc = null;
    DOMParser theParser = new DOMParser();
    // Entity references are left unexpanded, and validation mode 0 is set, so the document is read
    // as it stands without loading external content.
    theParser.setEntityResolver(null);
    theParser.setAttribute("oracle.xml.parser.XMLParser.Standalone", Boolean.TRUE);
    theParser.setAttribute("oracle.xml.parser.XMLParser.UseDTDForValidation", 
                           Boolean.TRUE);
    theParser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", 
                           Boolean.FALSE); 
    theParser.setValidationMode(0);
    try {
      theParser.parse(theReader);
      theXMLDoc = theParser.getDocument();
    } catch (Exception e) {
    } finally {
      try {
        theReader.close();
      } catch (IOException ex) {
      }
    }
    return theXMLDoc;
  }

  /**
   * Each feature is set on its own and its failure is ignored. A factory that rejects one setting
   * still gets the others.
   */
  private static void setSecureProcessing(TransformerFactory factory) {
    // set the following features to make processor more secure
    try {
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",
                         true);
    } catch (Exception e) {
    }
    try {
      factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", 
                         true);
    } catch (Exception e) {
    }

    try {
      factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD",
                           "");
    } catch (Exception e) {
    }

    try {
      factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet",
                           "");
    } catch (Exception e) {
    }
  }

  /*
   * This method receives as input an EPCglobal Tag Data Translation scheme as a CLOB.
   * The method stores the corresponding Oracle-compliant Scheme,
   * as a CLOB.
   */
  public static CLOB epcToOracleScheme(CLOB epcClob, CLOB oracleClob) {
    try {
      Document epcDoc = inputStreamToDocument(epcClob.getAsciiStream());
      Document oracleDoc = epcToOracleScheme(epcDoc);
      String string = getStringFromDocument(oracleDoc);
      // CLOB positions start at 1, so this overwrites the CLOB from the beginning. On any failure
      // the stack trace is printed and oracleClob comes back unchanged.
      oracleClob.setString(1, string);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return oracleClob;
  }

  /*
   * Returns an Oracle TDT-compliant Scheme XML file drawn from an 
   * EPCglobal TDT-compliant Scheme XML file.
   */
  public static Document epcToOracleScheme(Document epcDoc) {
    // On failure this returns null instead of throwing.
    Document oracleDoc = null;
    try {
      oracleDoc = new XMLDocument();

      // Get EPC root element.
      Element epcRoot = epcDoc.getDocumentElement();
      String epcVersion = epcRoot.getAttribute("version");

      // If EPC file version is unsupported, throw an exception.
      if (!epcVersion.equalsIgnoreCase("0.04")) {
        throw new Exception("Version " + epcVersion + 
                            " of EPCglobal tag data translation is not supported");
      }

      // Get EPCglobal scheme element.
      Element epcScheme = (Element)epcRoot.getElementsByTagName("scheme").item(0);

      // Create Oracle TagDataTranslation, scheme elements
      Element oracleRoot = 
        oracleDoc.createElementNS("oracle.mgd.idcode", "TagDataTranslation");
      oracleDoc.appendChild(oracleRoot);
      oracleRoot.setAttribute("version", epcVersion);
      oracleRoot.setAttribute("date", epcRoot.getAttribute("date"));
      oracleRoot.setAttribute("xmlns:xsi", 
                              "http://www.w3.org/2001/XMLSchema-instance");
      Element oracleScheme = 
        (Element)oracleDoc.importNode(epcScheme, true);
      // The EPC default namespace declaration is dropped, so the copied scheme does not keep it
      // under the Oracle root.
      if (oracleScheme.hasAttribute("xmlns")) {
        oracleScheme.removeAttribute("xmlns");
      }
      oracleRoot.appendChild(oracleScheme);

      // Remove tagLength from scheme element.
      oracleScheme.removeAttribute("tagLength");

      // Correct format parameters that include the tagLength symbol.
      NodeList nodes = oracleScheme.getElementsByTagName("level");
      for (int i = 0; i < nodes.getLength(); i++) {
        Element elem = (Element)nodes.item(i);
        Attr attr = elem.getAttributeNode("requiredFormattingParameters");
        if (attr != null) {
          // Rebuilds the list without tagLength, splitting on spaces and commas. For example
          // "filter,tagLength,companyPrefixLength" becomes "filter,companyPrefixLength".
          String param = null;
          boolean isFirst = true;
          StringBuffer sb = new StringBuffer();
          String value = attr.getNodeValue();
          StringTokenizer st = new StringTokenizer(value, " ,");
          while (st.hasMoreTokens()) {
            param = st.nextToken();
            if (!param.equalsIgnoreCase("tagLength")) { // skip tagLength
              if (!isFirst) {
                sb.append(',');
              }
              sb.append(param);
              isFirst = false;
            }
          }
          attr.setValue(sb.toString());
        }
      }

      // Remove decimalMaximums that do not fit in a long.
      nodes = oracleScheme.getElementsByTagName("field");
      // A maximum that Long.parseLong rejects is removed, for example "99999999999999999999". The
      // field is then left with no decimal maximum.
      for (int i = 0; i < nodes.getLength(); i++) {
        Element elem = (Element)nodes.item(i);
        Attr attr = elem.getAttributeNode("decimalMaximum");
        if (attr != null) {
          String value = attr.getValue();
          try {
            Long.parseLong(value);
          } catch (NumberFormatException e) {
            // Remove the big integer value.
            elem.removeAttribute("decimalMaximum");
          }
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
      oracleDoc = null;
    }
    return oracleDoc;
  }

  /**
   * Creates the translator for the category on first use and then reuses it. Lookup tables are
   * merged into the shared maps before the translator is refreshed, so the scheme parse can see
   * them.
   */
  public static void refreshCategory(String categoryId, CLOB xmlSchema, 
                                     ARRAY xmlSchemes, ARRAY lookupTableUrls, 
                                     ARRAY lookupTableContents, 
                                     ARRAY lookupTableUseLocals) throws SQLException, 
                                                                       XSDException {
    if (!categoryTranslators.containsKey(categoryId)) {
      categoryTranslators.put(categoryId, new CategoryTranslator(categoryId));
    }
    CategoryTranslator translator = 
      (CategoryTranslator)categoryTranslators.get(categoryId);
    setLookupTable(lookupTableUrls, lookupTableContents, lookupTableUseLocals);
    translator.refreshCategory(xmlSchemaFromCLOB(xmlSchema), xmlSchemes, 
                               lookupTableContentMap, lookupTableUseLocalMap);
  }

  /* 
   * Append the lookup table to the tables already in the lookup tables map.
   * Note that the lookup tables cannot be overwitten for the installation.
   */
  private static void setLookupTable(ARRAY lookupTableUrls, 
                                     ARRAY lookupTableContents, 
                                     ARRAY lookupTableUseLocals) throws SQLException {
    // Does nothing when no URLs are given. Otherwise the three arrays are read in parallel and
    // must be at least as long as the URL array.
    if (lookupTableUrls != null && lookupTableUrls.length() > 0) {
      String[] urls = (String[])lookupTableUrls.getArray();
      CLOB[] contents = (CLOB[])lookupTableContents.getArray();
      String[] useLocals = (String[])lookupTableUseLocals.getArray();
      // Stops at the first null URL. URLs are matched ignoring case, because the lower-cased form
      // is the key.
      for (int i = 0; i < urls.length && urls[i] != null; i++) {
        String urlLower = urls[i].toLowerCase();
        // First one wins: a URL already present keeps its content and its useLocal value.
        if (!lookupTableContentMap.containsKey(urlLower)) {
          lookupTableContentMap.put(urlLower, contents[i]);
        }
        if (!lookupTableUseLocalMap.containsKey(urlLower)) {
          lookupTableUseLocalMap.put(urlLower, useLocals[i]);
        }
      }
    }
  }

  /*
   * REFRESH THE TAG DATA TRANSLATION SET FOR THE ORGANIZING BODY
   */
  public static void refreshCategory(String categoryId, String xsdFileName, 
                                     String[] xmlFileNames) throws Exception {
    // Reuses the existing translator for the category and refreshes it from the named files. The
    // schema is passed as null, and xsdFileName is not read.
    if (!categoryTranslators.containsKey(categoryId)) {
      categoryTranslators.put(categoryId, new CategoryTranslator(categoryId));
    }
    CategoryTranslator translator = 
      (CategoryTranslator)categoryTranslators.get(categoryId);
    // A null xmlFileNames throws NullPointerException here.
    int fileCount = xmlFileNames.length;
    File[] xmlFiles = new File[fileCount];
    for (int i = 0; i < fileCount; i++) {
      xmlFiles[i] = new File(xmlFileNames[i]);
    }
    translator.refreshCategory(null, xmlFiles);
    categoryTranslators.put(categoryId, translator);
  }

  /*
   * REMOVE THE TAG DATA TRANSLATION SET FOR THE ORGANIZING BODY
   */
  public static void removeCategory(String categoryId) throws Exception {
    categoryTranslators.remove(categoryId);
  }

  /*
   * REFRESH THE TAG DATA TRANSLATION SET FOR THE ORGANIZING BODY
   * 
   * LOADS THE TRANSLATOR FOR THE CATEGORY FROM THE XML DIRECTORY AND SCHEMA FILE
   * CONFIGURED IN THE oracle.mgd.idcode.config BUNDLE.
   */
  public static void refreshCategories(String categoryId) throws Exception {

    ResourceBundle bundle = 
      ResourceBundle.getBundle("oracle.mgd.idcode.config", Locale.getDefault());
    // Unlike refreshCategory, this always builds a new translator and replaces any existing one
    // for the category.
    CategoryTranslator translator = new CategoryTranslator(categoryId);
    String xmlDirectory = bundle.getString("xmlDirectory");
    String schemaFileName = bundle.getString("schemaFileName");

    // Load XML files in directory.
    File dir = new File(xmlDirectory);
    FilenameFilter fileFilter = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(".xml");
      }
    };

    // The schema file is resolved inside xmlDirectory on any system.
    File schemaFile = new File(xmlDirectory, schemaFileName);
    XMLSchema schemadoc;
    try (FileInputStream schemaFileIS = new FileInputStream(schemaFile)) {
      InputSource schemaIS = new InputSource(schemaFileIS);
      XSDBuilder builder = new XSDBuilder();
      schemadoc = builder.build(schemaIS);
    }

    // listFiles returns null if the directory cannot be read. The filter keeps only names ending
    // in lower-case ".xml".
    File[] xmlFiles = dir.listFiles(fileFilter);
    translator.refreshCategory(schemadoc, xmlFiles);
    categoryTranslators.put(categoryId, translator);
  }

  /*
   * Returns the scheme name, its level types and its components, separated
   * by semicolons, or null if the scheme cannot be parsed.
   */
  public static String validateScheme(CLOB xmlSchema, CLOB xmlScheme, 
                                      ARRAY lookupTableUrls, 
                                      ARRAY lookupTableContents, 
                                      ARRAY lookupTableUseLocals) {
    try {
      XMLSchema schemadoc = xmlSchemaFromCLOB(xmlSchema);
      // Lookup tables passed only for validation are still merged into the shared maps and stay
      // there for later calls.
      setLookupTable(lookupTableUrls, lookupTableContents, lookupTableUseLocals);
      Scheme scheme = 
        Parser.parseScheme(xmlScheme.getAsciiStream(), schemadoc, lookupTableContentMap, 
                           lookupTableUseLocalMap);
      // The result is the name, the level types and the components joined by ";". Any failure
      // returns null.
      return scheme.name + ";" + scheme.getLevelTypes() + 
             ";" + scheme.getComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  /*
   * Looks up the correct Scheme for the category and uses it to parse the 
   * incoming information and return an IDCode.  The parameter list can mandate
   * how the information should be parsed.
   */
  public static IDCode parse(String categoryId, String identifier, 
                             String parameterList) throws TDTCategoryNotFound, 
                                                          TDTOptionNotFound, 
                                                          TDTLevelNotFound, 
                                                          TDTUndefinedField, 
                                                          TDTRuleEvaluationFailed, 
                                                          TDTTooManyMatchingLevels, 
                                                          TDTFieldValidationException {
    // Throws TDTCategoryNotFound when no translator is registered for the category.
    return getTranslator(categoryId).parse(identifier, parameterList);
  }

  /*
   * Looks up the correct Scheme for the category and uses it to parse the 
   * incoming information and return a field list.  The parameter list can
   * mandate how the information should be parsed.
   */
  public static String parseToFieldList(String categoryId, String identifier, 
                                        String parameterList) throws TDTCategoryNotFound, 
                                                                     TDTOptionNotFound, 
                                                                     TDTLevelNotFound, 
                                                                     TDTUndefinedField, 
                                                                     TDTRuleEvaluationFailed, 
                                                                     TDTTooManyMatchingLevels, 
                                                                     TDTFieldValidationException {
    return getTranslator(categoryId).parse(identifier, 
                                           parameterList).toFieldList();
  }

  /*
   * This method returns a formatted scheme for a given IDCode and format 
   * parameters.
   */
  public static String format(IDCode idcode, String parameterList, 
                              String outputFormat) throws TDTCategoryNotFound, 
                                                           TDTSchemeNotFound, 
                                                           TDTOptionNotFound, 
                                                           TDTLevelNotFound, 
                                                           TDTUndefinedField, 
                                                           TDTRuleEvaluationFailed, 
                                                           TDTTooManyMatchingLevels, 
                                                           TDTFieldValidationException {
    String categoryId = idcode.categoryId;
    return getTranslator(categoryId).format(idcode, parameterList, 
                                            outputFormat);
  }

  /*
   * This method returns a formatted scheme for a category, 
   * a represetation of the identifier as a field list, parameters, and the
   * output format indicating the desired scheme.
   */
  public static String format(String categoryId, String fieldList, 
                              String parameterList, String outputFormat) throws TDTCategoryNotFound, 
                                                                                TDTSchemeNotFound, 
                                                                                TDTOptionNotFound, 
                                                                                TDTLevelNotFound, 
                                                                                TDTUndefinedField, 
                                                                                TDTRuleEvaluationFailed, 
                                                                                TDTTooManyMatchingLevels, 
                                                                                TDTFieldValidationException {
    // Builds an IDCode from the field list alone. The second argument is false, and its meaning
    // lies in IDCode.
    IDCode code = new IDCode(categoryId);
    code.addParameters(fieldList, false);
    return getTranslator(categoryId).format(code, parameterList, outputFormat);
  }
  

  /*
   * Translates the identifier into the output format using the translator
   * of the category and the given parameters.
   */
  public static String translate(String categoryId, String identifier, 
                                 String parameterList, 
                                 String outputFormat) throws TDTCategoryNotFound, 
                                                             TDTSchemeNotFound, 
                                                             TDTOptionNotFound, 
                                                             TDTLevelNotFound, 
                                                             TDTUndefinedField, 
                                                             TDTRuleEvaluationFailed, 
                                                             TDTTooManyMatchingLevels, 
                                                             TDTFieldValidationException {
    return getTranslator(categoryId).translate(identifier, parameterList, 
                                               outputFormat);
  }

  /*
   * Retrieves the Translator registered for the category id.
   * Each category has different specifications. 
   */
  private static CategoryTranslator getTranslator(String categoryId) throws TDTCategoryNotFound {
    // This is the single place that turns an unknown category id into TDTCategoryNotFound for all
    // the public translate calls.
    CategoryTranslator translator = 
      (CategoryTranslator)categoryTranslators.get(categoryId);
    if (translator == null) {
      throw new TDTCategoryNotFound("Category not found: " + categoryId);
    }
    return translator;
  }

  /*
   * used in refreshCategory
   */
  private static XMLSchema xmlSchemaFromCLOB(CLOB clob) throws SQLException, XSDException {
    // The ASCII stream is wrapped without naming a charset.
    InputSource schemaIS = new InputSource(clob.asciiStreamValue());
    XSDBuilder builder = new XSDBuilder();
    return builder.build(schemaIS);
  }

  public static String getStringFromDocument(Document doc) {
    return getStringFromDocument(doc, true);
  }

  public static String getStringFromDocument(Document doc, 
                                             boolean omitXMLDeclaration) {
    // Assumes the DOM implementation supports LS 3.0. If it does not, lsImpl is null and the next
    // line throws.
    DOMImplementationLS lsImpl = 
      (DOMImplementationLS)doc.getImplementation().getFeature("LS", "3.0");
    LSSerializer serializer = lsImpl.createLSSerializer();
    // When omitXMLDeclaration is true, the "<?xml ...?>" header is left out of the output.
    serializer.getDomConfig().setParameter("xml-declaration", 
                                           !omitXMLDeclaration);
    LSOutput lsOutput = lsImpl.createLSOutput();
    // The encoding set here only affects a declaration, if one is written. The text itself goes to
    // a StringWriter as chars.
    lsOutput.setEncoding("UTF-8");
    StringWriter stringWriter = new StringWriter();
    lsOutput.setCharacterStream(stringWriter);
    serializer.write(doc, lsOutput);
    return stringWriter.toString();
  }
}
