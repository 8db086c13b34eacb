/*
 * Checks translator categories: one refreshed by name alone, one loaded from scheme file paths,
 * one removed after loading, and a round trip where a small item reference keeps its full width.
 * Each test uses its own category name, so the tests do not depend on one another.
 */
package oracle.mgd.idcode;

import static oracle.mgd.idcode.IDCodeTranslator.translate;
import static oracle.mgd.idcode.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import oracle.mgd.idcode.exceptions.TDTCategoryNotFound;

import org.junit.Test;

public class ConfiguredCategoryTest {
  @Test
  public void refreshCategoriesTranslatesThroughEveryLevel() throws Exception {
    // refreshCategories takes only the category name, so the schemes it loads are not passed in by
    // this test.
    IDCodeTranslator.refreshCategories("CONFIGURED");
    assertEquals(BINARY_96, translate("CONFIGURED", TAG, null, "BINARY"));
    assertEquals(PURE, translate("CONFIGURED", BINARY_96, null, "PURE_IDENTITY"));
    assertEquals(LEGACY, translate("CONFIGURED", PURE, null, "LEGACY"));
    // LEGACY carries no filter value, so filter=3 must be given as a parameter to rebuild TAG,
    // whose first field is 3.
    assertEquals(TAG, translate("CONFIGURED", LEGACY, "filter=3", "TAG_ENCODING"));
  }

  @Test
  public void refreshCategoryLoadsSchemeFiles() throws Exception {
    // This overload takes the schema and scheme files as path strings instead of CLOBs.
    IDCodeTranslator.refreshCategory("FILES", SCHEMA, new String[] { SGTIN_96 });
    assertEquals(PURE, translate("FILES", LEGACY, null, "PURE_IDENTITY"));
  }

  @Test
  public void removedCategoryIsNotFound() throws Exception {
    IDCodeTranslator.refreshCategory("REMOVED", SCHEMA, new String[] { SGTIN_96 });
    IDCodeTranslator.removeCategory("REMOVED");
    assertThrows(TDTCategoryNotFound.class, () -> translate("REMOVED", TAG, null, "BINARY"));
  }

  @Test
  public void smallItemReferenceKeeps96Bits() throws Exception {
    IDCodeTranslator.refreshCategory("SMALL", SCHEMA, new String[] { SGTIN_96 });
    String tag = "urn:epc:tag:sgtin-96:3.0614141.000049.1";
    String binary = translate("SMALL", tag, null, "BINARY");
    // Item reference 000049 is written at its full field width, so formatting the binary back to a
    // tag restores the leading zeros.
    assertEquals("001100000111010000100101011110111111010000000000000011000100000000000000000000000000000000000001",
                 binary);
    assertEquals(tag, translate("SMALL", binary, null, "TAG_ENCODING"));
  }
}
