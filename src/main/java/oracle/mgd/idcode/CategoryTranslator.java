package oracle.mgd.idcode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.mgd.idcode.exceptions.TDTFieldValidationException;
import oracle.mgd.idcode.exceptions.TDTLevelNotFound;
import oracle.mgd.idcode.exceptions.TDTOptionNotFound;
import oracle.mgd.idcode.exceptions.TDTPatternMatchFailed;
import oracle.mgd.idcode.exceptions.TDTRuleEvaluationFailed;
import oracle.mgd.idcode.exceptions.TDTSchemeNotFound;
import oracle.mgd.idcode.exceptions.TDTTooManyMatchingLevels;
import oracle.mgd.idcode.exceptions.TDTUndefinedField;
import oracle.sql.ARRAY;
import oracle.sql.CLOB;
import oracle.xml.parser.schema.XMLSchema;

import org.xml.sax.SAXException;

/**
 * Translates identifiers of one category between levels by routing them to schemes through level
 * prefixes. Each instance keeps its own schemes. The lookup-table maps are static, so every
 * instance shares them and the last refresh of any instance wins.
 */
public class CategoryTranslator {
	
	// list of Scheme objects, accessed using their Names as keys
	private HashMap schemes = new HashMap();
	private static Map lookupTableContents = null;
	private static Map lookupTableUseLocals = null;
	
	// CategoryId (e.g. "EPC-64")
	private String categoryId;
	
	// mapping between a digit sequence and those schemes whose levels can
	// be matched using it as a prefix.
	private HashMap prefixToMatchingSchemes = new HashMap();// Map<String, Vector<Scheme>>

	public CategoryTranslator(String categoryId){
		this.categoryId = categoryId;
	}
	
	/**
	 * Rebuilds both maps from scratch, so schemes from an earlier refresh are dropped. Any
	 * exception while reading or parsing is printed and swallowed, which leaves the maps holding
	 * only the schemes read before the failure.
	 */
	public void refreshCategory(XMLSchema xmlSchema, ARRAY xmlSchemes,
								Map lookupTabContentMap, Map lookupTabUseLocalMap){
		lookupTableContents = lookupTabContentMap;
		lookupTableUseLocals = lookupTabUseLocalMap;
		schemes = new HashMap();
		prefixToMatchingSchemes = new HashMap();
		
		try{	
			// Each array element is expected to be a CLOB holding one scheme document; any other
			// element type ends the loop through the catch below.
			CLOB[] clobs = (CLOB[])xmlSchemes.getArray();
			for(int i = 0; i < clobs.length; i++){
				Scheme scheme = Parser.parseScheme(clobs[i].getAsciiStream(), xmlSchema,
											lookupTableContents,
											lookupTableUseLocals);
				if(scheme != null){
					// A scheme with the same name as an earlier one replaces it in this map, but
					// the earlier one stays in its prefix vectors.
					schemes.put(scheme.name, scheme);
					
					// add to prefixToMatchingSchemes mapping
					Iterator levels = scheme.getLevels();
					while(levels.hasNext()){
						Level level = (Level)levels.next();
						if(level.prefixMatch != null){
							// create a Vector of schemes whose levels can be matched by this digit
							// sequence, on condition there isn't already one
							if(prefixToMatchingSchemes.get(level.prefixMatch) == null){
								prefixToMatchingSchemes.put(level.prefixMatch, new Vector());
							}
							((Vector)prefixToMatchingSchemes.get(level.prefixMatch)).add(scheme);
						}		
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * File-based variant: lookup tables are passed as null, and unlike the CLOB variant, I/O and
	 * parse errors propagate to the caller.
	 */
	public void refreshCategory(XMLSchema xmlSchema, File[] xmlSchemes)
		throws IOException, SAXException {
		
		schemes = new HashMap();
		prefixToMatchingSchemes = new HashMap();
		for(int i = 0; i < xmlSchemes.length; i++){
			FileInputStream schemeFIS = new FileInputStream(xmlSchemes[i]);
			Scheme scheme = Parser.parseScheme(schemeFIS, xmlSchema, null, null);
			if(scheme != null){
				schemes.put(scheme.name, scheme);
				
				// add to prefixToMatchingSchemes mapping
				Iterator levels = scheme.getLevels();
				while(levels.hasNext()){
					Level level = (Level)levels.next();
					if(level.prefixMatch != null){
						// create a Vector of schemes whose levels can be matched by this digit
						// sequence, on condition there isn't already one
						if(prefixToMatchingSchemes.get(level.prefixMatch) == null){
							prefixToMatchingSchemes.put(level.prefixMatch, new Vector());
						}
						((Vector)prefixToMatchingSchemes.get(level.prefixMatch)).add(scheme);
					}		
				}
			}
		}
	}
	
	/**
	 * Prefixes are tried in HashMap order, so when several prefixes match the identifier, which
	 * one is used is unspecified. A prefix whose schemes all fail still returns or throws at once;
	 * later prefixes are tried only when a named scheme is outside this prefix's vector.
	 */
	public IDCode parse(String identifier, String parameterList)
	throws TDTOptionNotFound, TDTLevelNotFound, TDTUndefinedField,
	TDTRuleEvaluationFailed, TDTTooManyMatchingLevels, TDTFieldValidationException {
		 
		// find a Level in some scheme which matches this identifier
		Iterator prefixes = prefixToMatchingSchemes.keySet().iterator();
		while(prefixes.hasNext()){
			String prefix = (String)prefixes.next();
			if(identifier.startsWith(prefix)){
				Vector schemeVector = (Vector)prefixToMatchingSchemes.get(prefix);
				if(schemeVector.size() == 1){
					return tryParseSchemes(schemeVector, identifier, parameterList);
				}
				else if(schemeVector.size() > 1){
					// With several candidate schemes, a "scheme" parameter selects one; it only
					// counts if that scheme is registered under this prefix.
					String schemeName = (String)IDCode.parseParameters(parameterList).get("scheme");
					if(schemeName != null && schemeVector.contains(schemes.get(schemeName))){
						IDCode idCode = tryParseScheme((Scheme)schemes.get(schemeName),
													   identifier, parameterList);
						// Records the chosen scheme under "schemes" so that format can restrict
						// itself to it later.
						idCode.addField("schemes", schemeName);
						return idCode;
					}
					else if (schemeName == null){
						return tryParseSchemes(schemeVector, identifier, parameterList);
					}
					// else a scheme is indicated but doesn't match the given prefix
				}
			}
		}
		
		// no matching level was found
		throw new TDTLevelNotFound("Matching level not found for any configured scheme");
		
	}
	
	/**
	 * Parse the identifier using the given scheme.
	 */
	private IDCode tryParseScheme(Scheme scheme, String identifier, String parameterList)
	throws TDTLevelNotFound, TDTOptionNotFound, TDTRuleEvaluationFailed,
	TDTFieldValidationException{
		
		// Level, then option, must both match; pattern failures while parsing are reported as a
		// missing option.
		Level level = scheme.matchLevel(identifier, parameterList);
		if(level == null){
			throw new TDTLevelNotFound("Level not found");
		}
		
		Option option = level.matchOption(identifier);
		if(option == null){
			throw new TDTOptionNotFound(identifier, scheme, level);
		}
		
		try {
			return parse(scheme, level, option, identifier, parameterList);
		}
		catch(TDTPatternMatchFailed e){
			throw new TDTOptionNotFound(identifier, scheme, level);
		}
	}
	
	/**
	 * Try multiple Schemes and return the generated EPC if the generated EPCs
	 * are all the same. Otherwise throw TDTTooManyMatchingLevels exception.
	 */
	private IDCode tryParseSchemes(Vector schemesVector, String identifier, String parameterList)
	throws TDTLevelNotFound, TDTTooManyMatchingLevels {
		// Every candidate is parsed. Schemes that fail with a level, option, rule or validation
		// error are skipped. Two successes with unequal field maps abort with
		// TDTTooManyMatchingLevels. The result carries a comma-separated list of the agreeing
		// scheme names, e.g. "a,b".
		IDCode idCode = null;
		String matchedSchemes = "";
		for(int i = 0; i < schemesVector.size(); i++){
			Scheme scheme = (Scheme)schemesVector.get(i);
			try {
				if(idCode == null){
					idCode = tryParseScheme(scheme, identifier, parameterList);
					matchedSchemes += scheme.name;
				}
				else if(!idCode.equals(tryParseScheme(scheme, identifier, parameterList))){
					throw new TDTTooManyMatchingLevels("Too many levels match and result in " +
							"different parsed fields values. Indicate a scheme name to use.");
				}
				else {
					matchedSchemes += ("," + scheme.name);
				}
			}
			catch(TDTLevelNotFound e){
			}
			catch(TDTOptionNotFound e){
			}
			catch(TDTRuleEvaluationFailed e){
			}
			catch(TDTFieldValidationException e){
			}
		}
		
		if(idCode == null){
			throw new TDTLevelNotFound("Could not find matching level in any configured scheme");
		}
		
		// This list is what format later splits on "," to choose the output schemes.
		idCode.addField("schemes", matchedSchemes);
		return idCode;
	}

	/**
	 * Format an EPC into an output identifier.
	 * If the EPC does define a scheme name, it will be used.
	 * Otherwise, if the EPC does not define a scheme name and is not
	 * recognized by any scheme, an Exception will occur.
	 * If the EPC does not define a scheme name and is recognized by
	 * multiple schemes, and all of the recognizing schemes can be used
	 * to generate the output identifier, then all of the outputs must
	 * be the same. If the EPC does not define a scheme name and is recognized by
	 * multiple schemes whose outputs differ, then a TDTTooManyMatchingLevels
	 * is thrown.
	 */
	public String format(IDCode idCode, String parameterList, String outputFormat)
	throws TDTSchemeNotFound, TDTOptionNotFound, TDTLevelNotFound, TDTUndefinedField,
	TDTRuleEvaluationFailed, TDTTooManyMatchingLevels, TDTFieldValidationException {
		// Works on a copy so parameters and rule output do not change the caller's IDCode.
		// Parameters never overwrite existing fields.
		IDCode epcComplete = (IDCode)idCode.clone();
		epcComplete.addParameters(parameterList, false);
		
		String schemeName = epcComplete.getField("scheme");
		String schemeList = idCode.getField("schemes");
		
		// The name must be one of the comma-separated "schemes" entries. A name that is not
		// registered yields a null scheme here.
		if(schemeName != null // specified in the EPC Code itself or as parameter
				&& (schemeList == null || ("," + schemeList + ",").indexOf("," + schemeName + ",") != -1)) {
			// schemeName corresponds to a scheme which matches the EPC's
			// pattern and can be used.		
			Scheme scheme = (Scheme)schemes.get(schemeName);
			return formatIntoScheme(scheme, epcComplete, outputFormat);
		}
		else if(schemeList != null){
			String[] schemeNames = schemeList.split(",");
			String formattedIDCode = null;
			for(int i = 0; i < schemeNames.length; i++){
				Scheme scheme = (Scheme)schemes.get(schemeNames[i]);
				try {
					if(formattedIDCode == null){
						formattedIDCode = formatIntoScheme(scheme, epcComplete, outputFormat);
					}
					else if(!formattedIDCode.equals(formatIntoScheme(scheme, epcComplete, outputFormat))){
						throw new TDTTooManyMatchingLevels("Too many levels match and result in different formatted" +
								" results. Indicate a scheme name to use.");
					}
				}
				catch(TDTOptionNotFound e){
				}
				catch(TDTRuleEvaluationFailed e){
				}
				catch(TDTFieldValidationException e){
				}
			}
			if(formattedIDCode == null){
				throw new TDTLevelNotFound("All schemes set in ID code failed to format");
			}
			else {
				return formattedIDCode;
			}
		}
		else {
			throw new TDTSchemeNotFound("No matching scheme can be found for "+
								idCode.toFieldList());
		}
	}
	
	private String formatIntoScheme(Scheme scheme, IDCode idCode, String outputFormat)
	throws TDTRuleEvaluationFailed, TDTOptionNotFound, TDTFieldValidationException {
		Level level = scheme.getLevel(outputFormat);
		String optionKeyValue = null;
		Option option = null;
		
		try {
			// Extract rules run first on a best-effort basis; any failure is ignored so the format
			// rules can still run.
			level.evaluateRules(idCode, Rule.RULE_TYPE_EXTRACT, false,
					lookupTableContents, lookupTableUseLocals);
		} catch (Exception e) {
		}
		
		// compute option fields, set into the EPC object
		level.evaluateRules(idCode, Rule.RULE_TYPE_FORMAT, true,
				lookupTableContents, lookupTableUseLocals);
		
		// When no field carries the option key, the key's own name is used to look up the option.
		optionKeyValue = idCode.getField(scheme.optionKey);
		if(optionKeyValue == null){
			optionKeyValue = scheme.optionKey;
		}
		option = level.getOption(optionKeyValue);
		
		if(option != null){
			option.pad(idCode);			
			return option.concatFields(idCode, scheme);
		}
		else {
			throw new TDTOptionNotFound(idCode, scheme, level);
		}
	}

	public String translate(String identifier, String parameterList, String outputFormat)
	throws TDTSchemeNotFound, TDTOptionNotFound, TDTLevelNotFound, TDTUndefinedField,
	TDTRuleEvaluationFailed, TDTTooManyMatchingLevels, TDTFieldValidationException {
		
		// Parameters are applied during parse, so format gets none of its own.
		return format(parse(identifier, parameterList), null, outputFormat);
	}
	
	private IDCode parse(Scheme scheme, Level level, Option option, String identifier,
			String parameterList) throws TDTPatternMatchFailed, TDTRuleEvaluationFailed,
			TDTFieldValidationException{
		// Order matters: parameters only fill gaps left by the pattern fields. The option key is
		// written so the extract rules can see it. The option is then looked up again from the
		// field, because rules may have changed the key.
		IDCode epc = option.parseFields(categoryId, identifier, scheme);
		epc.addParameters(parameterList, false);
		if(scheme.optionKey != null){
			epc.addField(scheme.optionKey, option.optionKey);
		}

		level.evaluateRules(epc, Rule.RULE_TYPE_EXTRACT, true,
							lookupTableContents, lookupTableUseLocals);
		
		option = level.getOption(epc.getField(scheme.optionKey));
		option.pad(epc);
		option.validate(epc, scheme);
		return epc;
	}
}
