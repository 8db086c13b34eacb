/*
 * Checked exception with no message or cause, so only its type tells callers what went wrong.
 */
package oracle.mgd.idcode.exceptions;

public class TDTUndefinedField extends Exception {
}
