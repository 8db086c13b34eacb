/*
 * Checks Field on its own: padding to a fixed length, binary text that round trips and must fit
 * its bit length, and validation of range and length. Every field comes from one helper with
 * bounds 10 and 99.
 */
package oracle.mgd.idcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import oracle.mgd.idcode.exceptions.TDTFieldAboveMaximum;
import oracle.mgd.idcode.exceptions.TDTFieldBelowMinimum;
import oracle.mgd.idcode.exceptions.TDTFieldLengthDoesNotMatch;

import org.junit.Test;

public class FieldTest {
  /**
   * A null pad char is passed when no pad direction is given; tests pass -1 for a bit length or
   * length that is not under test.
   */
  private static Field field(String characterSet, int bitLength, int length, String padDir) {
    return new Field(1, 10, 99, characterSet, bitLength, length, padDir == null ? null : "0", padDir, "f");
  }

  @Test
  public void padAddsOrStripsPadCharsOnItsSide() {
    assertEquals("0012", field("[0-9]*", -1, 4, "LEFT").pad("12"));
    assertEquals("1200", field("[0-9]*", -1, 4, "RIGHT").pad("12"));
    // With length 3, one leading pad zero is stripped from 0012, but 1012 starts with a non-pad 1
    // and comes back unchanged at four characters.
    assertEquals("012", field("[0-9]*", -1, 3, "LEFT").pad("0012"));
    assertEquals("1012", field("[0-9]*", -1, 3, "LEFT").pad("1012"));
  }

  @Test
  public void binaryTextRoundTripsAndMustFitItsBits() throws Exception {
    Field binary = field("[01]*", 16, -1, null);
    // Each character becomes its 8-bit code, A as 01000001 and B as 01000010, filling 16 bits
    // exactly, so ABC needs 24 and is too long.
    String bits = binary.format("AB", Component.Type.STRING);
    assertEquals("0100000101000010", bits);
    assertEquals("AB", binary.parseField(bits, Component.Type.STRING));
    assertThrows(TDTFieldAboveMaximum.class, () -> binary.format("ABC", Component.Type.STRING));
  }

  @Test
  public void validateChecksRangeAndLength() {
    Field field = field("[0-9]*", -1, 2, null);
    assertThrows(TDTFieldBelowMinimum.class, () -> field.validate("9", Component.Type.NUMBER));
    assertThrows(TDTFieldAboveMaximum.class, () -> field.validate("100", Component.Type.NUMBER));
    // 123 has three characters where the field requires exactly two.
    assertThrows(TDTFieldLengthDoesNotMatch.class, () -> field.validate("123", Component.Type.STRING));
  }
}
