package com.melnenix.spendmanager.components.cube.cmdd.template;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * This is a version for Template class that does not perform any validations
 * and checks against variables present in template and missing in variable set.
 * The template engine is very simplified and has little features to suite very
 * limited cmdd template evaluation needs.
 *
 */
class CmddTemplate {
	private String template;
	
	private Map<String,String> attributeValues = new HashMap<String,String>();
	
    /**
     * No variable names are checked, and placeholders without a value stay in the output
     * untouched.
     */
    public CmddTemplate(final String template)
    {
        this.template = template;	
    }
    
    public void setAttributeValue(final String name, final String value) {
        attributeValues.put(name, value);
    }

    public String evaluate() {
        // Each call starts from the original template, so evaluate can be repeated after more
        // values are set.
        return applyVariables(template, attributeValues);
    }

    /**
     * Applies variables to the template.
     */
    private String applyVariables(final String text, final Map<String,String> variables) {
        String modifiedText = text;
        // Values are applied in hash order, so a value that itself contains a {$name} placeholder
        // may or may not be replaced later.
        for (Map.Entry<String,String> e : variables.entrySet()) {
            modifiedText = applyVariable(modifiedText, e.getKey(), e.getValue());
        }
        return modifiedText;
    }

    /** 
     * Replaces template variables delimited with {$} expressions with actual values.
     *  
     * @param text - text template holding variables in format {$varName}
     * @param var - a name of the variable
     * @param value - a value to be inserted in the template replacing {$varName}
     * @return - the template with all occurrences of {$varName} replaced
     */
    private String applyVariable(final String text, final String var, final String value) {
        String regex = createRegExpForVariableName(var);
        // The value is quoted, so '$' and '\' in it are inserted literally. A null value throws
        // here.
        return text.replaceAll(regex, Matcher.quoteReplacement(value));
    }

    /**  
     * Creates regular expression used to isolate variable occurence in the 
     * template. Variable identification pattern - variable name should be
     * prefixed with $ and delimited by curly braces, 
     * for ex: {$feed.directory}
     *  
     * @param variableName
     * @return RegExp to identify variable in template string  
     */
    private String createRegExpForVariableName(String variableName) {
        // Only dots are escaped. For "feed.directory" the pattern is \{\$feed\.directory\}. Other
        // regex characters in a name keep their regex meaning.
        return "\\{\\$"+variableName.replaceAll("\\.", "\\\\.")+"\\}";
    }
    
}
