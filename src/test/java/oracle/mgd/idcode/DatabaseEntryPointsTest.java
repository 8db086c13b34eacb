/*
 * Exercises the entry points that take database types: categories loaded from CLOBs and ARRAYs,
 * SGTIN-64 translation through a company prefix lookup table, parsing to an IDCode or to a field
 * list, formatting from both, and the failures callers see. The SGTIN64 category is loaded once
 * before all tests. Other tests load their own categories under separate names.
 */
package oracle.mgd.idcode;

import static oracle.mgd.idcode.IDCodeTranslator.translate;
import static oracle.mgd.idcode.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import oracle.mgd.idcode.exceptions.TDTCategoryNotFound;
import oracle.mgd.idcode.exceptions.TDTFieldAboveMaximum;
import oracle.mgd.idcode.exceptions.TDTLevelNotFound;
import oracle.mgd.idcode.exceptions.TDTRuleEvaluationFailed;
import oracle.mgd.idcode.exceptions.TDTTooManyMatchingLevels;
import oracle.sql.ARRAY;
import oracle.sql.CLOB;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseEntryPointsTest {
  /**
   * SGTIN-64 binary for PURE with filter 3; parsing it gives companyprefixindex=1, the table entry
   * standing for the company prefix.
   */
  static final String BINARY_64 = "1001100000000000001110001100101001110010000000000001101010000101";
  /**
   * Format parameters naming the target scheme and the filter, which PURE itself does not carry.
   */
  static final String PARAMS_64 = "scheme=SGTIN-64;filter=3";

  @BeforeClass
  public static void loadSgtin64() throws Exception {
    refresh("SGTIN64", SGTIN_64);
  }

  @Test
  public void refreshCategoryFromClobTranslates() throws Exception {
    // Null table URLs, tables and flags load the scheme with no lookup tables, which SGTIN-96 does
    // not need.
    IDCodeTranslator.refreshCategory("CLOB", clob(SCHEMA), new ARRAY(new CLOB[] { clob(SGTIN_96) }),
                                     null, null, null);
    assertEquals(LEGACY, translate("CLOB", TAG, null, "LEGACY"));
  }

  @Test
  public void translateThroughLookupTable() throws Exception {
    assertEquals(BINARY_64, translate("SGTIN64", PURE, PARAMS_64, "BINARY"));
    assertEquals(PURE, translate("SGTIN64", BINARY_64, PARAMS_64, "PURE_IDENTITY"));
  }

  @Test
  public void parseGivesTheFields() throws Exception {
    IDCode expected = new IDCode("SGTIN64");
    expected.addParameters("filter=3;companyprefixindex=1;companyprefix=0614141;itemref=812345;" +
                           "serial=6789;companyprefixlength=7;schemes=SGTIN-64", false);
    assertEquals(expected, IDCodeTranslator.parse("SGTIN64", BINARY_64, null));
    IDCode fromList = new IDCode("SGTIN64");
    // parseToFieldList gives the same fields as a string, so adding it to an empty IDCode must
    // equal what parse returns.
    fromList.addParameters(IDCodeTranslator.parseToFieldList("SGTIN64", BINARY_64, null), false);
    assertEquals(expected, fromList);
  }

  @Test
  public void formatFromIDCodeAndFromFieldList() throws Exception {
    // The IDCode constructor parses PURE with the parameters, and format then writes it at the
    // BINARY level.
    assertEquals(BINARY_64, new IDCode("SGTIN64", PURE, PARAMS_64).format(null, "BINARY"));
    // This path formats from bare fields, with no input identifier to parse.
    assertEquals(BINARY_64, IDCodeTranslator.format("SGTIN64", "companyprefix=0614141;itemref=812345;serial=6789",
                                                    PARAMS_64, "BINARY"));
  }

  @Test
  public void refreshingAnotherCategoryLeavesTheFirst() throws Exception {
    refresh("FIRST", SGTIN_96);
    refresh("SECOND", SGTIN_64);
    // FIRST must still translate after SECOND is loaded, so a refresh replaces only its own
    // category.
    assertEquals(BINARY_96, translate("FIRST", TAG, null, "BINARY"));
  }

  @Test
  public void unknownCategoryOrIdentifier() {
    assertThrows(TDTCategoryNotFound.class, () -> translate("UNKNOWN", PURE, null, "BINARY"));
    // A GID identifier matches no level of the SGTIN-64 scheme.
    assertThrows(TDTLevelNotFound.class, () -> translate("SGTIN64", "urn:epc:id:gid:1.2.3", null, "BINARY"));
  }

  @Test
  public void formatFailures() throws Exception {
    // The same input with prefix 0614141 succeeds above, so this rule failure comes from the
    // prefix 1234567 alone.
    assertThrows(TDTRuleEvaluationFailed.class,
                 () -> translate("SGTIN64", "urn:epc:id:sgtin:1234567.812345.6789", PARAMS_64, "BINARY"));
    assertThrows(TDTFieldAboveMaximum.class,
                 () -> IDCodeTranslator.format("SGTIN64", "companyprefix=0614141;itemref=812345;serial=33554432",
                                               PARAMS_64, "BINARY"));
    refresh("BOTH", SGTIN_96, SGTIN_64);
    // With both schemes in one category and only filter=3 given, PURE fits a level of each, so the
    // choice is ambiguous.
    assertThrows(TDTTooManyMatchingLevels.class, () -> translate("BOTH", PURE, "filter=3", "BINARY"));
  }
}
