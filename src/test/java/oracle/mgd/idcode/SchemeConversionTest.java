/*
 * Checks the conversion of an EPC scheme file to the translator's scheme format, and the summary
 * that validateScheme gives for a scheme. The converted text is inspected, then loaded and used
 * for translation, so it must work as a scheme.
 */
package oracle.mgd.idcode;

import static oracle.mgd.idcode.TestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.sql.ARRAY;
import oracle.sql.CLOB;

import org.junit.Test;

public class SchemeConversionTest {
  @Test
  public void convertedEpcSchemeLoadsAndTranslates() throws Exception {
    CLOB converted = IDCodeTranslator.epcToOracleScheme(clob(EPC_SGTIN_96), new CLOB(""));
    String text = text(converted);
    assertFalse(text.contains("tagLength"));
    assertFalse(text.contains("99999999999999999999"));
    // Three parts after the split mean the attribute appears exactly twice in the converted text.
    assertEquals(3, text.split("requiredFormattingParameters=\"filter\"").length);
    IDCodeTranslator.refreshCategory("CONVERTED", clob(SCHEMA), new ARRAY(new CLOB[] { converted }),
                                     null, null, null);
    assertEquals(BINARY_96, IDCodeTranslator.translate("CONVERTED", TAG, null, "BINARY"));
  }

  @Test
  public void otherVersionWritesNothing() throws Exception {
    // With the version changed from 0.04 to 1.0, the converter leaves its output CLOB as it was
    // given.
    String epc = Files.readString(Paths.get(EPC_SGTIN_96)).replace("\"0.04\"", "\"1.0\"");
    CLOB result = IDCodeTranslator.epcToOracleScheme(new CLOB(epc), new CLOB("unchanged"));
    assertEquals("unchanged", text(result));
  }

  @Test
  public void validateSchemeNamesLevelsAndComponents() throws Exception {
    // The result holds the scheme name, the level types and the component names, separated by
    // semicolons, with commas inside each list.
    String[] parts = IDCodeTranslator.validateScheme(clob(SCHEMA), clob(SGTIN_96), null, null, null).split(";");
    assertEquals("SGTIN-96", parts[0]);
    Set<String> levels = new HashSet<>(Arrays.asList("BINARY", "TAG_ENCODING", "PURE_IDENTITY", "LEGACY"));
    assertEquals(levels, new HashSet<>(Arrays.asList(parts[1].split(","))));
    // The components are compared as one string, so their order matters; here it is alphabetical.
    assertEquals("companyprefix,filter,indicatordigit,itemref,itemrefremainder,serial", parts[2]);
    // A document that is not a scheme gives null rather than an exception.
    assertNull(IDCodeTranslator.validateScheme(clob(SCHEMA), new CLOB("<notAScheme/>"), null, null, null));
  }
}
