package oracle.mgd.idcode;

import oracle.mgd.idcode.exceptions.TDTFieldAboveMaximum;
import oracle.mgd.idcode.exceptions.TDTFieldBelowMinimum;
import oracle.mgd.idcode.exceptions.TDTFieldLengthDoesNotMatch;
import oracle.mgd.idcode.exceptions.TDTFieldValidationException;

/**
 * A definition of a general field that consists of 0 or more components
 * 
 *
 */
public class Field {

	// field sequence
	public int seq;
	
	// fields defined by arbitrary name
	public String name;
	
	// minimum allowed value in decimal form
	public long decimalMinimum;
	
	// maximum allowed value in decimal form
	public long decimalMaximum;
	
	// size of the field in bits (only specified if the field consists of bits)
	public int bitLength;
	
	// Length of characters
	public int length;
	
	// allowed characters or bits at any position in the field
	public String characterSet;
	
	// character used to pad fields which do not have full length/bits
	public String padChar;
	
	// direction ("LEFT" or "RIGHT") used to pad fields which do not
	// have full length/bits
	public String padDir;
	
	// string constants
	public String PAD_DIR_LEFT = "LEFT";
	public String PAD_DIR_RIGHT = "RIGHT";
	
	public Field(int seq, long decimalMinimum, long decimalMaximum,
				 String characterSet, int bitLength, int length,
				 String padChar, String padDir, String name){
		this.seq = seq;
		this.decimalMinimum = decimalMinimum;
		this.decimalMaximum = decimalMaximum;
		this.bitLength = bitLength;
		this.length = length;
		this.characterSet = characterSet;
		this.padChar = padChar;
		this.padDir = padDir;
		this.name = name;
	}
	
	/**
	 * Binary numbers are converted to decimal and then padded; other binary content is decoded 8
	 * bits per character. Non-binary matches are returned unchanged.
	 */
	public String parseField(String match, Component.Type fieldType){
		if(isBinary()){			
			if(fieldType.equals(Component.Type.NUMBER)){
				long longVal = Long.parseLong(match, 2);
				return pad(""+longVal);
			}
			else {
				return binToAscii(match);
			}
		}
		return match;
	}
	
	private String binToAscii(String bin){
		StringBuffer sb = new StringBuffer();
		int len = bin.length();
		// Walks backwards in 8-bit groups, so a short leading group is read alone. For example, 10
		// bits decode as chars from bits 0..1 and 2..9.
		for(int i = len-8; i > -8; i = i-8){
			int code = Integer.parseInt(bin.substring(i>0? i : 0, i+8), 2);
			char ch = (char)code;
			sb.insert(0, ch);
		}
		return sb.toString();
	}
	
	/**
	 * Pads up to length with padChar. For a longer value, strips the excess only if every excess
	 * position holds the pad char. For example, length 3, pad '0' LEFT: "0012" becomes "012", and
	 * "1012" is returned unchanged. Any padDir other than "LEFT" pads on the right.
	 */
	public String pad(String value){
		if(value != null && isPadable()){
			int valLength = value.length();
			int diffLength = length - valLength;
			if(diffLength > 0){				
				String padChars = "";
				for(int i = 0; i <  length - valLength; i++){
					padChars = padChars + padChar;
				}
				if(padDir.equals(PAD_DIR_LEFT)){
					return padChars + value;
				}
				else {
					return value + padChars;
				}
			}
			else {
				diffLength = -diffLength;
				boolean prefixMatch = true;
				char cPadChar = padChar.charAt(0);
				for(int i = 0; i < diffLength; i++){
					// any prefix character that doesn't match pad character
					// indicates no pad character present
					if((padDir.equals(PAD_DIR_LEFT)
						&& cPadChar != value.charAt(i))
					   || (padDir.equals(PAD_DIR_RIGHT)
						&& cPadChar != value.charAt(valLength - 1 - i))){
						prefixMatch = false;
					}
				}
				if(prefixMatch){
					if(padDir.equals(PAD_DIR_LEFT)){
						return value.substring(diffLength);
					}
					else return value.substring(0, length);
				}
				else {
					// do nothing - there is no match for the pad sequence
					return value;
				}
			}
		}
		return value;
	}
	
	public String format(String fieldValue, Component.Type fieldType)
	throws TDTFieldValidationException {
		String result = fieldValue;
		long longVal = -1;
		if(isBinary()){
			if(fieldType.equals(Component.Type.NUMBER)){
				longVal = Long.parseLong(fieldValue);
				result = padToBin(longVal);
			}
			else {
				result = padToBin(fieldValue);
			}
		}
		return isBinary() ? result : pad(result);
	}
		
	private String padToBin(String asciiVal)
	throws TDTFieldValidationException {
		char[] chars = asciiVal.trim().toCharArray();
		
		// convert each character to its bit sequence
		String binVal = "";
		for(int i = 0; i < chars.length; i++){
			int charCode = chars[i];
			String bits = Integer.toBinaryString(charCode);
			while(bits.length() < 8){
				bits = "0" + bits;
			}
			binVal = binVal + bits;
		}
		
		// truncate or pad binVal
		int diff = binVal.length() - bitLength;
		// Extra high bits may be dropped only if they are all zero; otherwise the value does not
		// fit in bitLength.
		if(diff > 0){
			char[] prefix = new char[diff];
			for(int i = 0; i < diff; i++){
				prefix[i] = '0';
			}
			if(!binVal.startsWith(String.valueOf(prefix))){
				throw new TDTFieldAboveMaximum("Binary value length exceeds maximum allowe value. " +
						"\nBinary value of " + asciiVal + " is " + binVal + "," +
						"\nWhile required bit length is " + bitLength);
			}
			else{
				binVal = binVal.substring(diff);
			}
		}
		else {
			while(binVal.length() < bitLength){
				binVal = "0" + binVal;
			}
		}
		return binVal;
	}
	
	private String padToBin(long longVal){
		String binVal = Long.toBinaryString(longVal);
		
		// left-pad with zeros up to bitLength
		String zeroPadding = "";
		// Never truncates: a value wider than bitLength is returned in full. A negative long gives
		// 64 bits.
		for(int i = 0; i < bitLength - binVal.length(); i++){
			zeroPadding += "0";
		}
		return zeroPadding + binVal;
	}

	/**
	 * -1 for length, minimum or maximum means no limit. A numeric value that is not a valid long
	 * throws NumberFormatException.
	 */
	public void validate(String value, Component.Type type)
	throws TDTFieldAboveMaximum, TDTFieldBelowMinimum, TDTFieldLengthDoesNotMatch {
		if(Component.Type.NUMBER.equals(type)){
			long longVal = Long.parseLong(value);
			validate(longVal);
		}
		else {
			if(length == -1){
				return;
			}
			else if(value.length() != length){
				throw new TDTFieldLengthDoesNotMatch(name, value, length);
			}
		}
	}
	
	public void validate(long longVal)
	throws TDTFieldAboveMaximum, TDTFieldBelowMinimum {
		if(decimalMinimum != -1 && longVal < decimalMinimum){
			throw new TDTFieldBelowMinimum(name + " (" + longVal + ") is below field minimum " +
										   decimalMinimum);
		}
		if(decimalMaximum != -1 && longVal > decimalMaximum){
			throw new TDTFieldAboveMaximum(name + " (" + longVal + ") is above field maxiumu " +
										   decimalMaximum);
		}
	}
	
	private boolean isBinary(){
		// Only the exact sets "[01]*" and "[01]" count as binary.
		return characterSet.equals("[01]*") || characterSet.equals("[01]");
	}
	
	private boolean isPadable(){
		return padChar != null;
	}
	
	/**
	 * True only if the pattern uses digits, brackets, '*', ' ', '-' or '\\'; for example, "[0-9]*"
	 * qualifies.
	 */
	public boolean isNumerical(){
		for(int i = 0; i < characterSet.length(); i++){
			char c = characterSet.charAt(i);
			if(!(c == '['
					|| c == ']'
					|| c == '*'
					|| c == ' '
					|| c == '-'
					|| c == '\\'
					|| (c >= '0' && c <= '9'))){
				return false;				
			}
		}
		return true;
	}
}
