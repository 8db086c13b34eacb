/*
 * Holds an identifier as a category id plus a map from field names to string values, and passes
 * parsing, formatting and translation on to the static methods of IDCodeTranslator. The parsing
 * constructor keeps only the field map of the parsed result, taking its category id from its own
 * argument. Equality and hash codes depend on the field map alone, so codes of different
 * categories with the same fields compare equal. Parameters arrive as "name=value;" text and are
 * merged into the map by addParameters.
 */
package oracle.mgd.idcode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import oracle.mgd.idcode.exceptions.TDTCategoryNotFound;
import oracle.mgd.idcode.exceptions.TDTFieldValidationException;
import oracle.mgd.idcode.exceptions.TDTLevelNotFound;
import oracle.mgd.idcode.exceptions.TDTOptionNotFound;
import oracle.mgd.idcode.exceptions.TDTRuleEvaluationFailed;
import oracle.mgd.idcode.exceptions.TDTSchemeNotFound;
import oracle.mgd.idcode.exceptions.TDTTooManyMatchingLevels;
import oracle.mgd.idcode.exceptions.TDTUndefinedField;

/**
 * Represents an object identifier, denotes as a list of components (a collection
 * of named fields)
 * 
 *
 */
public class IDCode {
	public String categoryId;
	private HashMap fieldNamesToValues;
	
	public IDCode(String categoryId){
		this.categoryId = categoryId;
		fieldNamesToValues = new HashMap();
	}
	
	public IDCode(String categoryId, String identifier, String parameterList)
	throws TDTCategoryNotFound, TDTOptionNotFound,
	TDTLevelNotFound, TDTUndefinedField, TDTRuleEvaluationFailed,
	TDTTooManyMatchingLevels, TDTFieldValidationException{
		this.categoryId = categoryId;
		// Any category id stored in the parsed result is dropped; only its fields are taken.
		fieldNamesToValues = IDCodeTranslator.parse(categoryId, identifier, parameterList).fieldNamesToValues;
	}
	
	public String format(String parameterList, String outputFormat)
	throws TDTCategoryNotFound, TDTSchemeNotFound, TDTOptionNotFound,
		TDTTooManyMatchingLevels, TDTLevelNotFound, TDTUndefinedField,
		TDTRuleEvaluationFailed, TDTFieldValidationException{
		return IDCodeTranslator.format(this, parameterList, outputFormat);
	}

	public static String translate(String categoryId, String identifier, String parameterList, String outputFormat)
	throws TDTCategoryNotFound, TDTSchemeNotFound, TDTOptionNotFound,
		TDTLevelNotFound, TDTUndefinedField, TDTTooManyMatchingLevels,
		TDTRuleEvaluationFailed, TDTFieldValidationException {
		return IDCodeTranslator.translate(categoryId, identifier, parameterList, outputFormat);
	}
	
	public void addField(String name, String value){
		fieldNamesToValues.put(name, value);
	}
	
	public String getField(String name){
		return (String)fieldNamesToValues.get(name);
	}
	
	public String[] getFieldNames(){
		Iterator i = fieldNamesToValues.keySet().iterator();
		// The array is sized from the map before iterating, and names come out in HashMap
		// iteration order, which is unspecified.
		String[] fieldNames = new String[fieldNamesToValues.size()];
		int j = 0;
		while(i.hasNext()){
			fieldNames[j++] = (String)i.next();
		}
		return fieldNames;
	}
	
	public boolean equals(Object o){
		if(!(o instanceof IDCode)) return false;
		return fieldNamesToValues.equals(((IDCode)o).fieldNamesToValues);
	}
	
	public String toString(){
		return categoryId + " " + toFieldList();
	}
	
	public String toFieldList(){
		// Fields a=1 and b=2 give "a=1;b=2;" in map iteration order, and an empty map gives "".
		String ret = "";
		Iterator fieldNames = fieldNamesToValues.keySet().iterator();
		while(fieldNames.hasNext()){
			String fieldName = (String)fieldNames.next();
			ret = ret + fieldName + "=" + getField(fieldName) + ";";
		}
		return ret;
	}
	
	public int hashCode(){
		return fieldNamesToValues.hashCode();
	}
	
	public Object clone(){
		IDCode idCode = new IDCode(this.categoryId);
		// The map is cloned so fields added to the copy, as format does with parameters, do not
		// reach this code.
		idCode.fieldNamesToValues = (HashMap)fieldNamesToValues.clone();
		return idCode;
	}
	
	/**
	 * Add fields from the parameter list into this object,
	 * only when they are not already present, unless override is set
	 */
	public void addParameters(String parameterList, boolean override) {
		HashMap map = parseParameters(parameterList);
		Iterator i = map.keySet().iterator();
		while(i.hasNext()){
			String name = (String)i.next();
			String val = (String)map.get(name);
			// Existing fields win unless override is set, so a parameter cannot replace a parsed
			// value by default.
			if(getField(name) == null || override){
				addField(name, val);
			}
		}
	}
	
	// format: (fieldName=fieldValue;)*
	public static HashMap parseParameters(String parameterList) {
		HashMap map = new HashMap();
		// A null list yields an empty map, so callers such as addParameters then add nothing.
		if(parameterList == null) return map;
		StringTokenizer params = new StringTokenizer(parameterList, ";");
		while(params.hasMoreTokens()){
			StringTokenizer nameAndVal = new StringTokenizer(params.nextToken(),
					"=");
			// For the segment "a=b=c" the name is "a" and the value is "b=c"; for a segment "a"
			// the value is "".
			String name = nameAndVal.nextToken();
			// The value is the rest after the first "=", and empty when there is none.
			String val = nameAndVal.hasMoreTokens() ? nameAndVal.nextToken("").substring(1) : "";
			// A repeated name overwrites the earlier entry, so the last occurrence in the list
			// wins.
			map.put(name, val);
		}
		return map;
	}
}
