/*
 * Holds one level of a translation scheme: a prefix that decides whether an identifier belongs
 * here, comma-split parsing and formatting parameter names, and ordered lists of options and
 * rules. Options are picked by trying each one's pattern in insertion order and taking the first
 * match. Rules of a chosen type are then run in insertion order against an IDCode.
 */
package oracle.mgd.idcode;

import java.util.Map;
import java.util.Vector;

import oracle.mgd.idcode.exceptions.TDTRuleEvaluationFailed;

public class Level {

    // The type of this level.
    public String type;
    public String prefixMatch;  // May be null if no prefixMatch. See matches method.
    public String[] requiredParsingParameters, requiredFormattingParameters;
    private Vector options, rules;

    public Level(String type, String prefixMatch, String requiredParsingParameters, String requiredFormattingParameters) {
	this.type = type;
	this.prefixMatch = prefixMatch;
	// A null or blank string leaves the array null, not empty, so readers must check for null;
	// split does not trim, so "a, b" yields " b".
	if (requiredParsingParameters != null && requiredParsingParameters.trim().length() > 0) {
	    this.requiredParsingParameters = requiredParsingParameters.split(",");
	}
	if (requiredFormattingParameters != null && requiredFormattingParameters.trim().length() > 0) {
	    this.requiredFormattingParameters = requiredFormattingParameters.split(",");
	}
	options = new Vector();
	rules = new Vector();
    }

    /* 
     * Returns true if the identifer should be of this type based on prefixMatch string. 
     */
    public boolean matches(String identifier) {
	if (prefixMatch == null) {
	    return false;  // There is no prefix to match against.
	}
	return identifier.startsWith(prefixMatch);
    }

    /**
     * Returns the first option, in insertion order, whose pattern matches and whose key equals
     * optionKey, or null if none does.
     */
    public Option matchOption(String identifier, String optionKey) {
	for (int i = 0; i < optionCount(); i ++) {
	    Option option = getOption(i);
	    if (option.matches(identifier, optionKey)) {  // Try to match against patterns.
		return option;
	    }
	}
	return null;
    }
    
    public Option matchOption(String identifier) {
	for (int i = 0; i < optionCount(); i ++) {
	    Option option = getOption(i);
	    if (option.matches(identifier)) {  // Try to match against patterns.
		return option;
	    }
	}
	return null;
    }

    public void evaluateRules(IDCode idCode, String ruleType, boolean override, Map lookupTableContents, Map lookupTableUseLocals) throws TDTRuleEvaluationFailed {
	int totalCount = ruleCount();
	TDTRuleEvaluationFailed ex = null;
	// Every rule of the requested type runs even after one fails, so later rules still see fields
	// set by earlier ones; with rules A, B and C where A and C fail, all three run and C's
	// exception is thrown, while A's is dropped.
	for (int i = 0; i < totalCount; i ++) {
	    Rule rule = getRule(i);
	    if (rule.type.equals(ruleType)) {
		try {
		    rule.eval(idCode, override, lookupTableContents, lookupTableUseLocals);
		} catch (TDTRuleEvaluationFailed e) {
		    ex = e;
		}
	    }
	}
	if (ex != null) { // Throw the last exception that occured.
	    throw ex;
	}
    }

    /**
     * Names come only from option 0: its field names first, then each EXTRACT rule's newFieldName.
     * With 3 fields and 2 extract rules the result has 5 entries, and entries 3 and 4 come from
     * extractRules[0] and extractRules[1].
     */
    public String[] getObtainedParsingParameters() {
	if (options.size() == 0) {
	    return new String[0];
	}
	Rule[] extractRules = getRules(Rule.RULE_TYPE_EXTRACT);
	String[] obtainedParsingParameters = new String[getOption(0).fieldCount() + extractRules.length];
	int i = 0;
	for (int maxFields = getOption(0).fieldCount(); i < maxFields; i ++) {
	    obtainedParsingParameters[i] = getOption(0).getField(i).name;
	}
	for (int maxRules = obtainedParsingParameters.length; i < maxRules; i ++) {
	    obtainedParsingParameters[i] = extractRules[i - getOption(0).fieldCount()].newFieldName;
	}
	return obtainedParsingParameters;
    }

    /*
     * Option methods
     */
    public void addOption(Option option) {
	options.add(option);
    }
    public Option getOption(int i) {
	return (Option)options.get(i);
    }
    public Option getOption(String optionKey) {
	for (int i = 0; i < optionCount(); i++) {
	    Option option = (Option)options.get(i);
	    // An option with a null key is returned as soon as it is reached, even when a later
	    // option's key would equal optionKey.
	    if (option.optionKey == null) { // No option key means that there is only one option (or that all of the options map to the same field).
		return option;
	    } else if (option.optionKey.equals(optionKey)) {
		return option;
	    }
	}
	return null;
    }
    public int optionCount() {
	return options.size();
    }

    /*
     * Rule methods
     */
    public void addRule(Rule rule) {
	rules.add(rule);
    }
    public Rule getRule(int i) {
	return (Rule)rules.get(i);
    }
    /**
     * Keeps insertion order and returns an empty array when no rule has the type.
     */
    public Rule[] getRules(String type) {
	Vector ruleVec = new Vector();
	Rule rule;
	for (int i = 0; i < rules.size(); i++) {
	    rule = (Rule)rules.get(i);
	    if (rule.type.equals(type)) {
		ruleVec.add(rule);
	    }
	}
	Rule[] ruleArray = new Rule[ruleVec.size()];
	return (Rule[])ruleVec.toArray(ruleArray);
    }
    public int ruleCount() {
	return rules.size();
    }
}
