/*
 * Holds the paths of the shipped schema and scheme and of the test resources, and one SGTIN-96
 * identifier at each of its four levels. Its helpers read files into CLOBs and load categories
 * through the entry point that takes database types.
 */
package oracle.mgd.idcode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.CLOB;

/** The shipped scheme directory, the test data, and loading them the way the database does. */
final class TestData {
  static final String SCHEMA = "schemes/TagDataTranslation.xsd";
  static final String SGTIN_96 = "schemes/SGTIN-96.xml";
  static final String SGTIN_64 = "src/test/resources/sgtin-64.xml";
  static final String EPC_SGTIN_96 = "src/test/resources/epc-sgtin-96.xml";
  static final String TABLE = "src/test/resources/CompanyPrefixTable.xml";

  /**
   * One SGTIN-96 identifier at its tag, binary, pure identity and legacy levels; the tests
   * translate between these.
   */
  static final String TAG = "urn:epc:tag:sgtin-96:3.0614141.812345.6789";
  static final String BINARY_96 =
    "001100000111010000100101011110111111011100011001010011100100000000000000000000000001101010000101";
  static final String PURE = "urn:epc:id:sgtin:0614141.812345.6789";
  static final String LEGACY = "gtin=80614141123458;serial=6789";

  static CLOB clob(String path) throws IOException {
    return new CLOB(Files.readString(Paths.get(path)));
  }

  static String text(CLOB clob) throws IOException, SQLException {
    // Reads the text back through the ASCII stream and decodes it as US-ASCII.
    return new String(clob.getAsciiStream().readAllBytes(), StandardCharsets.US_ASCII);
  }

  /** Loads the schemes, with the company prefix table, as one category. */
  static void refresh(String categoryId, String... schemePaths) throws Exception {
    // Each scheme path is read into a CLOB in argument order.
    CLOB[] schemes = new CLOB[schemePaths.length];
    for (int i = 0; i < schemes.length; i++) {
      schemes[i] = clob(schemePaths[i]);
    }
    // The table URL, table and Y flag arrays hold one entry each, built in step just as
    // TranslateExample builds them.
    IDCodeTranslator.refreshCategory(categoryId, clob(SCHEMA), new ARRAY(schemes),
                                     new ARRAY(new String[] { "companyPrefixTable" }),
                                     new ARRAY(new CLOB[] { clob(TABLE) }),
                                     new ARRAY(new String[] { "Y" }));
  }
}
