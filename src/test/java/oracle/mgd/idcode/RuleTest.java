/*
 * Runs single rule functions through a helper that loads the fields into a fresh IDCode, evaluates
 * one FORMAT rule writing to out, and returns out.
 */
package oracle.mgd.idcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import oracle.mgd.idcode.exceptions.TDTRuleEvaluationFailed;

import org.junit.Test;

public class RuleTest {
  private static String eval(String function, String fields) throws TDTRuleEvaluationFailed {
    IDCode code = new IDCode("RULES");
    code.addParameters(fields, false);
    new Rule("FORMAT", null, 1, "out", null, function, null, null, null).eval(code, true, null, null);
    return code.getField("out");
  }

  @Test
  public void substrTakesABeginAndALength() throws Exception {
    // SUBSTR counts from zero, so ABCDEFG from index 2 gives CDE for length 3 and CDEFG with no
    // length.
    assertEquals("CDE", eval("SUBSTR(f,2,3)", "f=ABCDEFG"));
    assertEquals("CDEFG", eval("SUBSTR(f,2)", "f=ABCDEFG"));
  }

  @Test
  public void gs1ChecksumWeighsTheRightmostDigitByThree() throws Exception {
    // Weights 3 and 1 alternate from the rightmost digit: 3x3, 9x1, 3x3 and so on sum to 89, and
    // 10 minus 9 gives check digit 1.
    assertEquals("1", eval("GS1CHECKSUM(f)", "f=400638133393"));
  }

  @Test
  public void failuresAreReportedUnlessTheFieldIsSet() throws Exception {
    assertThrows(TDTRuleEvaluationFailed.class, () -> eval("UPPER(f)", "f=a"));
    assertThrows(TDTRuleEvaluationFailed.class, () -> eval("SUBSTR(f)", "f=a"));
    assertThrows(TDTRuleEvaluationFailed.class, () -> eval("CONCAT(f,g)", "f=a"));
    assertThrows(TDTRuleEvaluationFailed.class, () -> eval("TABLELOOKUP(f,t)", "f=a"));
    // When out already holds a value, the failing CONCAT is not reported and out keeps its value.
    assertEquals("kept", eval("CONCAT(f,g)", "f=a;out=kept"));
  }
}
