package oracle.mgd.idcode;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.mgd.idcode.exceptions.TDTFieldValidationException;
import oracle.mgd.idcode.exceptions.TDTPatternMatchFailed;

/**
 * An option's fields are stored by their position: the field with seq n holds slot n-1, which is
 * pattern group n.
 */
public class Option {
    public String optionKey, grammar;
    public Pattern pattern;
    public Vector fields;
    
    /* 
     * An option defines a rule for parsing and the fields of an identifier.
     * 
     * pattern = the regex used to parse the identifier
     * grammar = space-separated field names and quoted literals used for formatting
     * fields = the field for each group of the pattern
     * optionKey = the key selecting this option
     */
    public Option(String optionKey, String pattern, String grammar) {
	this.optionKey = optionKey; 
	if (pattern != null) {
	    this.pattern = Pattern.compile(pattern);
	} else {
	    // Keeps the pattern null: no pattern means the option matches everything and parses no
	    // fields.
	    this.pattern = null; // If there is no pattern, the grammar is straight fields.
	}
	this.grammar = grammar;
	fields = new Vector();
    }
    
    public boolean matches(String identifier, String optionKey) {
	// Throws NullPointerException when this option has no key.
	return matches(identifier) && (this.optionKey.equals(optionKey));
    }

    public boolean matches(String identifier) {
	if (pattern == null) { // If there is no pattern, assume it matches.
	    return true;
	}
	Matcher matcher = pattern.matcher(identifier);
	if (!matcher.matches()) { 
	    return false;
	}
	return true;
    }

    public void addField(Field field) {
	// Fields must be added in an order where seq-1 is never larger than the current size, for
	// example seq 1, 2, 3. A gap throws IndexOutOfBoundsException.
	fields.add(field.seq - 1, field);
    }
    public Field getField(int i) {
	return (Field)fields.get(i);
    }
    public Field getField(String fieldName) {
	for (int i = 0; i < fieldCount(); i ++) {
	    if (getField(i).name.equals(fieldName)) {
		return getField(i);
	    }
	}
	return null;
    }
    public int fieldCount() {
	return fields.size();
    }
    
    /* Validates each field present in the IDCode. */
    public void validate(IDCode idCode, Scheme scheme) throws TDTFieldValidationException {
	for (int i = 0; i < fields.size(); i++) {
	    String fieldName = getField(i).name;
	    String epcFieldValue = idCode.getField(fieldName);
	    if (epcFieldValue != null) { // Only fields that are present are validated.
		// Requires the scheme to define a component for every field that is present, or this
		// throws NullPointerException.
		getField(i).validate(epcFieldValue, scheme.getComponent(fieldName).getType());
	    }
	}
    }

    /* 
     * Populates an IDCode with a field list from the string representation of the identifier using this option.
     */
    public IDCode parseFields(String categoryId, String identifier, Scheme scheme) throws TDTPatternMatchFailed {
	// Group i+1 of the pattern feeds the field in slot i. There must be at least as many groups as
	// fields.
	IDCode epc = new IDCode(categoryId);
	if (pattern == null) {
	    return epc;  // Return a valid EPC with no fields if there is no parsing involved.
	}
	Matcher matcher = pattern.matcher(identifier);
	if (!matcher.matches()) { // Throw an exception if the pattern does not match.
	    throw new TDTPatternMatchFailed(identifier, pattern.pattern());
	}
	for (int i = 0; i < fields.size(); i++) {
	    Field field = (Field)fields.get(i);
	    epc.addField(field.name, field.parseField(matcher.group(i+1), scheme.getComponent(field.name).getType()));
	}
	return epc;
    }

    /**
     * Adds every field of the option, passing a possibly null current value to field.pad.
     */
    public void pad(IDCode idCode) {
	for (int i = 0; i < fields.size(); i++) {
	    Field field = (Field)fields.get(i);
	    idCode.addField(field.name, field.pad(idCode.getField(field.name)));
	}
    }

    /*
     * Builds the identifier from the grammar of the Option and the individual
     * formatting of the fields.
     */
    public String concatFields(IDCode idCode, Scheme scheme) throws TDTFieldValidationException {
	// Grammar tokens are split on spaces. A token that names a field with a value emits that
	// value. Any other token is treated as a literal with its single quotes removed, so 'urn:epc'
	// gives urn:epc. Literals therefore cannot contain spaces.
	validate(idCode, scheme); // Validate all of the fields that exist.
	
	String identifier = "";
	StringTokenizer grammarTokens = new StringTokenizer(grammar, " ");
	while (grammarTokens.hasMoreTokens()) {
	    String grammarFieldName = grammarTokens.nextToken();
	    
	    /* Use the grammar to build the string from the field values. */
	    if (idCode.getField(grammarFieldName) != null) {
		Field field = getField(grammarFieldName);
		// A value with no matching field in this option is added as is, without formatting.
		if (field != null) { // If there is no field, use the straight field value
		    identifier += field.format(idCode.getField(grammarFieldName), scheme.getComponent(grammarFieldName).getType());
		} else {
		    identifier += idCode.getField(grammarFieldName);
		}
	    } else {
	    	identifier += grammarFieldName.replaceAll("'","");
	    }
	}
	return identifier;
    }
}
