/*
 * Binds HTML form requests to in-memory Form objects and back to model objects, using per-form
 * metadata (property types, tags, actions, formats) loaded from an XML resource into a shared
 * factory. A request reaches defaultProcess, which builds or reuses a request-scoped
 * FormCollection, fills each form with updateFormFromRequest, runs the handler for any triggered
 * action through a FormProcessorRunner, then refreshes forms from the model and translates them
 * for the locale. updateObjectFromForm and updateFormFromObject copy values between forms and
 * beans by reflection, with convertToObj and convertToString handling the string conversions.
 * Static helpers manage tag-driven visibility and editability and fill CollectionPropertyValue
 * lists while keeping selections.
 */
package com.dorsavik.web;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.Util;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.ejb.FormProcessorRunner;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;

public class FormUtil
{
    /**
     * Single shared instance, built once when the class loads; every call to getUtil returns it.
     */
    private static FormUtil ivInst = null;
    private static ClassLogger logger = ClassLogger.getInstance(FormUtil.class);

    static {
        // Set up forms
        ivInst = new FormUtil();
        // Form definitions must be in the factory before any defaultProcess call asks for a form
        // by name; the static block makes this happen once when the class loads.
        ivInst.getFormFactory().addXMLResource("/com/dorsavik/web/forms.xml");
    }

    public static FormUtil getUtil()
    {
        return ivInst;
    }

  /**
   * Scans only this form's own property metadata, without descending into FormCollection children,
   * and returns property names in metadata order whose tag list contains the tag.
   */
  public static String[] getPropertiesWithTag(Form f, String tag){
          FormMetadata formMeta = f.getMetadata();
          List<String> res = new ArrayList<>();
          for (int index = 0; index < formMeta.getPropertyCount(); index++)
          {
              FormPropertyMetadata propMeta = formMeta.getPropertyMetaAt(index);
              if (Util.contains(propMeta.getTags(), tag)){
                  res.add(propMeta.getName());
              }
          }
          return res.toArray( new String[res.size()]);
  }
    /**
     * Same scan as getPropertiesWithTag but over the form-level actions, returning action names in
     * metadata order.
     */
    public static String[] getActionsWithTag(Form f, String tag){
            FormMetadata formMeta = f.getMetadata();
            List<String> res = new ArrayList<>();
            for (int index = 0; index < formMeta.getActionCount(); index++)
            {
                Action propMeta = formMeta.getActionAt(index);
                if (Util.contains(propMeta.getTags(), tag)){
                    res.add(propMeta.getName());
                }
            }
            return res.toArray( new String[res.size()]);
    }

	/**
	 * A property is kept only if it carries every tag in the array; with an empty array the inner
	 * loop never runs, so every property is returned.
	 */
	public static String[] getPropertiesWithAllTags(Form f, String[] tag){
	        FormMetadata formMeta = f.getMetadata();
	        List<String> res = new ArrayList<>();
	        for (int index = 0; index < formMeta.getPropertyCount(); index++)
	        {
	            FormPropertyMetadata propMeta = formMeta.getPropertyMetaAt(index);
	            boolean include = true;
	            // Stops at the first missing tag; for tags {"a","b"} and a property tagged only
	            // "b", "a" fails and "b" is never checked.
	            for (int i = 0; i < tag.length; i++) {
                    include = include && Util.contains(propMeta.getTags(), tag[i]);
                    if (!include) break;
                }
	            if (include){
	                res.add(propMeta.getName());
                }
            }
	        return res.toArray( new String[res.size()]);
	}

  /**
   * Makes exactly the tagged properties and form-level actions visible and hides all others,
   * recursing into each nested form held by a FormCollection property; actions attached to
   * individual properties are left unchanged.
   */
  public static void setVisibleOnly(Form f, String tag)
  {
   FormMetadata fMeta = f.getMetadata();
    for (int index = 0; index < fMeta.getPropertyCount(); index++)
      {
        FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
        if (Util.contains(propMeta.getTags(), tag)){
            propMeta.setVisible(true);
        }else{
            propMeta.setVisible(false);
        }
        // Recursion happens whatever the collection property's own visibility, so children are
        // filtered by the same tag independently of their parent.
        if (propMeta.getType().equals("FormCollection")){
            FormCollection col = (FormCollection) f.getPropertyValue(propMeta.getName());
            for (int findex = 0; findex < col.size(); findex++){
                Form child = col.getAt(findex);
                setVisibleOnly(child, tag);
            }
        }
      }
      for (int index = 0; index < fMeta.getActionCount(); index++)
      {
        Action act = fMeta.getActionAt(index);
        if (Util.contains(act.getTags(), tag))
            act.setVisible(true);
        else
            act.setVisible(false);
      }
  }

  /**
   * Only touches tagged properties of this form, leaving untagged ones and nested FormCollection
   * forms unchanged; the overload taking (Form, boolean, String) also recurses into children.
   */
  public static void setEditable(Form f, String tag, boolean val)
  {
     FormMetadata fMeta = f.getMetadata();
     for (int index = 0; index < fMeta.getPropertyCount(); index++)
       {
         FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
         if (Util.contains(propMeta.getTags(), tag)){
            propMeta.setEditable(val);
        }
    }
  }

    /**
     * Each FormUtil owns one factory; with the singleton this is the one factory that holds the
     * forms loaded from the XML resource.
     */
    private FormFactory ivFormFactory = new DefaultFormFactory();
    private FormUtil()
    {

    }

    public FormFactory getFormFactory()
    {
        return ivFormFactory;
    }



    /**
     * Copies request parameters into the form's properties by each property's encoded name and
     * records any triggered action, returning true when at least one value-bearing parameter was
     * found. Scalar types are set only when their parameter is present, booleans follow checkbox
     * rules, FormCollection properties are rebuilt recursively and list properties get options and
     * selections merged in. Any other property type raises a RuntimeException.
     */
    public boolean updateFormFromRequest(Form form, HttpServletRequest req, Locale locale)
    {
        FormMetadata fMeta = form.getMetadata();
        // Unless we find at least one value in the request indicate that
        // we couldn't find any values (null params)
        boolean valuesFound = false;
        // The encoding is used only for URL-decoding list option strings; UTF-8 applies when
        // WebUtil has none configured.
        String charSet = WebUtil.getEncoding();
        String encoding = null == charSet ? "UTF-8" : charSet;
        // Parameter names go into a table so presence can be tested per property and per action
        // without scanning the request each time.
        Enumeration piter = req.getParameterNames();
        Hashtable<String, String> paramNames = new Hashtable<String, String>();
        while (piter.hasMoreElements())
        {
            String val = (String) piter.nextElement();
            paramNames.put(val, val);
        }
        // Form-level actions are checked first; a later match on a property's action in the loop
        // below replaces this one, so the last matching action in property order wins.
        checkActions(form, form.getMetadata(), paramNames);
        for (int index = 0; index < fMeta.getPropertyCount(); index++)
        {
            FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
            String propName = propMeta.getEncodeName();
            // Scalar properties are stored as raw strings here; conversion to typed values happens
            // later in convertToObj.
            if (propMeta.getType().equals("String")
                || propMeta.getType().equals("Date")
                || propMeta.getType().equals("Timestamp")
                || propMeta.getType().equals("Long")
                || propMeta.getType().equals("int")
                || propMeta.getType().equals("Password"))
            {
                // A property with no parameter keeps its current value, so fields not drawn on the
                // page are not wiped.
                if(paramNames.get(propName)!=null){
                    String value = req.getParameter(propName);
                    // Whitespace-only input is stored as null, so "  " and an empty field both
                    // mean no value.
                    if (value != null && value.trim().length() == 0)
                    {
                        value = null;
                    }
                    valuesFound = true;
                    form.setPropertyValueAt(value, index);
                }
            }
            else if (propMeta.getType().equals("boolean"))
            {
                // A checkbox sends its parameter only when ticked, so absence means false; an
                // unticked box does not count toward valuesFound.
                String value = req.getParameter(propName);
                if (value != null)
                {
                    valuesFound = true;
                    form.setPropertyValueAt("true", index);
                }
                else
                {
                    form.setPropertyValueAt("false", index);
                }
            }
            else if (propMeta.getType().equals("FormCollection"))
            {
                // Every item form in the collection is cloned from one template looked up by the
                // item type in the current locale.
                String formType = propMeta.getItemType();
                Form formTemplate = ivFormFactory.getForm(formType, locale);
                if (formTemplate == null)
                {
                    throw new RuntimeException("Form specified in form collection not found:"
                            + formType);
                }

                // New child forms are appended to the existing collection object held by the
                // property, not to a fresh one.
                FormCollection col = (FormCollection) form.getPropertyValue(propMeta.getName());
                // The parameter named after the collection itself carries how many item forms the
                // page drew; without it the collection is left as is, and a non-numeric count
                // makes Integer.parseInt throw NumberFormatException.
                String numFormsStr = req.getParameter(propMeta.getEncodeName());
                if (numFormsStr != null)
                {
                    // The page sends a parameter or more for each form it drew, so no more forms
                    // than parameters are made, whatever count comes with them.
                    int numForms = Math.min(Integer.parseInt(numFormsStr), paramNames.size());
                    for (int sindex = 0; sindex < numForms; sindex++)
                    {
                        // Each child gets a distinct instance ID from its index, and the recursive
                        // call then reads its own fields from the same request.
                        Form f = formTemplate.duplicate();
                        f.getMetadata().setInstanceID(sindex);
                        updateFormFromRequest(f, req, locale);
                        col.add(f);
                    }
                }
            }
            else if (propMeta.getType().equals("CollectionPropertyValue"))
            {
                // For list properties the request can both define options and mark selections;
                // everything is first deselected so only values sent now end up selected.
                CollectionPropertyValue propValue = (CollectionPropertyValue) form
                        .getPropertyValue(propMeta.getName());
                propValue.setAllSelected(false);
                // Options arrive as "<encodedName>_option" values of the form name=display, each
                // part URL-encoded, letting the page send options it built itself.
                String[] possibleValues = req.getParameterValues(propMeta.getEncodeName() + "_option");
                if (possibleValues != null)
                {
                    for (int pvIndex = 0; pvIndex < possibleValues.length; pvIndex++)
                    {
                        String it = possibleValues[pvIndex];
                        // The split is at the first '=', so "a%20b=x=y" gives name "a b" and
                        // display "x=y"; a raw '=' in the name must be sent encoded.
                        int eqIndex = it.indexOf("=");
                        if (eqIndex < 0)
                        {
                            throw new RuntimeException("Unexpected option format. Missing '=' :" + it);
                        }
                        try
                        {
                            String name = URLDecoder.decode(it.substring(0, eqIndex), encoding);
                            String display = URLDecoder.decode(it.substring(eqIndex + 1), encoding);
                            // An option already in the list keeps its identity and selection state
                            // and only has its display name updated.
                            ListItem item = propValue.get(name);
                            if (item == null)
                            {
								item =new DefaultListItem(name, display);
                                propValue.add(item);
                            }
                            else
                            {
                                item.setDisplayName(display);
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            throw new EmSystemException("errkey.encodingexception.10001", "Encoding failed", e);
                        }
                    }
                }
                // Selected keys come as plain values of the property's own encoded name, one per
                // selected entry.
                String[] values = req.getParameterValues(propMeta.getEncodeName());
                if (values != null)
                {
                    valuesFound = true;
                    for (int vindex = 0; vindex < values.length; vindex++)
                    {
                        String key = values[vindex];
                        ListItem item = propValue.get(key);
                        if (item != null)
                        {
                            item.setSelected(true);
                        }
                        else
                        {
                            // A selected key not in the list is kept as a selected placeholder
                            // with display "?", which clearNonRestored can later remove.
                            propValue.add(new DefaultListItem(key, "?", true));
                        }
                    }
                }
            }
            else
            {
                throw new RuntimeException("Property type not handled:" + propMeta.getType());
            }
            // Actions attached to this property are checked after its value is read, so a matching
            // property action replaces any earlier triggered action.
            checkActions(form, propMeta, paramNames);
        }
        return valuesFound;
    }

    /**
     * Marks the first action in the list whose encoded name is present in the request as the
     * form's triggered action and stops; actions with a blank encoded name can never match.
     */
    private void checkActions(Form f, FormPropertyMetadata actionCol,
                              Hashtable<String, String> paramNames)
    {
        for (int index = 0; index < actionCol.getActionCount(); index++)
        {
            Action act = actionCol.getActionAt(index);
            String encodeName = act.getEncodeName();
            // The ".y" check catches image submit buttons, which send name.x and name.y
            // coordinates instead of the plain name.
            if (StringUtils.isNotBlank(encodeName) && (paramNames.get(encodeName) != null
                    || paramNames.get(encodeName + ".y") != null))
            {
                f.setTriggeredAction(act);
                return;
            }
        }
    }

    /**
     * Builds a new SimpleDateFormat per call; a ParseException becomes a TypeConvertException that
     * names the format.
     */
    private Date parseDate(String in, String format, Locale locale)
            throws TypeConvertException
    {
        try
        {
            SimpleDateFormat f = new SimpleDateFormat(format, locale);
            // The default lenient parsing rolls out-of-range fields over and ignores text after
            // the matched part.
            Date dt = f.parse(in);
            return dt;
        }
        catch (ParseException e)
        {
            throw new TypeConvertException("Could not parse using format:" + format);
        }
    }

    /**
     * Turns a form's stored value into an object of the setter's parameter type. Null input gives
     * 0 for primitive long, int and double, false for primitive boolean and null for anything
     * else, so primitive setters never get null. Date types need the property's format; numbers go
     * through the wrapper constructors, so malformed text throws NumberFormatException.
     */
    public Object convertToObj(Object in, Class destination, FormPropertyMetadata propMeta) throws TypeConvertException
    {
        // The primitive checks compare class names, so the wrapper classes Long and Integer do not
        // match here and receive null.
        if (in == null)
        {
            if (destination.getName().equals(long.class.getName()))
                return new Long(0);
            else if (destination.getName().equals(int.class.getName()))
                return new Integer(0);
            else if (destination.getName().equals("double"))
                return new Double(0);
            else if (destination.getName().equals("boolean"))
                return new Boolean(false);
            return in;
        }
        // Only String input is read; any other input type leaves strIn null for the branches
        // below.
        String strIn = null;
        if (in instanceof String)
            strIn = (String) in;
        byte[] ar = new byte[0];
        String format = propMeta.getFormat();
        // String targets get the input back unchanged, including an empty string.
        if (destination.equals(String.class))
        {
            return strIn;
        }
        else if (destination.equals(Timestamp.class))
        {
            // Both Timestamp and java.sql.Date are built from the milliseconds of the parsed date,
            // using the format and locale from the property metadata.
            if (format == null)
                throw new RuntimeException("Date format is null:" + propMeta.getName());
            return new Timestamp(parseDate(strIn, format, propMeta.getLocale()).getTime());
        }
        else if (destination.equals(java.sql.Date.class))
        {
            if (format == null)
                throw new RuntimeException("Date format is null:" + propMeta.getName());

            return new java.sql.Date(parseDate(strIn, format, propMeta.getLocale()).getTime());
        }
        else if (destination.getName().equals(Long.class.getName()) || destination.getName().equals(long.class.getName()))
        {
            // Accepts both the wrapper and the primitive class, since the setter's property type
            // can be either.
            return new Long(strIn);
        }
        else if (destination.getName().equals(Integer.class.getName()) || destination.getName().equals(int.class.getName()))
        {
            return new Integer(strIn);
        }
        else if (destination.getName().equals(Double.class.getName()) || destination.getName().equals(double.class.getName()))
        {
            return new Double(strIn);
        }
        else if (destination.getName().equals(Boolean.class.getName()) || destination.getName().equals(boolean.class.getName()))
        {
            // Only the exact string "true" gives true; "TRUE", "yes" or null give false.
            if (strIn != null && strIn.equals("true"))
                return new Boolean(true);
            return new Boolean(false);
        }
        else
        {
            throw new RuntimeException("Dont know how to convert to type:"
                    + destination.getName());
        }
    }

    /**
     * Turns a model value into the string a form holds. Blobs are read fully through Util.read,
     * numbers use their default string form and dates use the property's format pattern in the
     * property's locale. Unknown types raise IllegalArgumentException.
     */
    public String convertToString(Object in, FormPropertyMetadata propMeta)
    {
        if (in == null)
            return (String) in;
        if (in instanceof String)
        {
            return (String) in;
        }
        else if (in instanceof byte[])
        {
            // Decodes with the platform default charset.
            return new String((byte[]) in);
        }
        else if (in instanceof Blob)
        {
            try
            {
                Blob bin = (Blob) in;
                // Blob read failures of either kind surface as a RuntimeException carrying the
                // original message.
                return Util.read(bin.getBinaryStream());
            }
            catch (IOException e)
            {
                throw new RuntimeException("Error getting blob field:" + e.getMessage());
            }
            catch (SQLException e)
            {
                throw new RuntimeException("Error getting blob field:" + e.getMessage());
            }
        }
        else if (in instanceof Long
                || in instanceof Integer
                || in instanceof Double)
        {
            // Numbers use their default text, so a Double 2.5 becomes "2.5" and 1.0 becomes "1.0",
            // with no locale formatting.
            return "" + in;
        }
        else if (in instanceof Boolean)
        {
            if (((Boolean) in).booleanValue())
                return "true";
            else
                return "false";
        }
        else if (in instanceof java.util.Date)
        {
            // The pattern comes from metadata here, unlike the context overload, which uses a
            // locale style.
            String format = propMeta.getFormat();

            SimpleDateFormat f = new SimpleDateFormat(format, propMeta.getLocale());
            return f.format((java.util.Date) in);
        }
        else
        {
            throw new IllegalArgumentException("Type not handled:"
                    + in.getClass().getName());
        }
    }

    // TODO - collapse this with the one above
    public String convertToString(Object in, FormPropertyMetadata propMeta, FormContext context)
    {
        // Variant used when loading forms from the model: dates are formatted with a medium date
        // and short time style in the context's locale rather than the property's pattern, and
        // unknown types fall back to toString instead of throwing.
        if (in == null)
            return (String) in;
        if (in instanceof String)
        {
            return (String) in;
        }
        else if (in instanceof byte[])
        {
            return new String((byte[]) in);
        }
        else if (in instanceof Blob)
        {
            try
            {
                Blob bin = (Blob) in;
                return Util.read(bin.getBinaryStream());
            }
            catch (IOException e)
            {
                throw new RuntimeException("Error getting blob field:" + e.getMessage());
            }
            catch (SQLException e)
            {
                throw new RuntimeException("Error getting blob field:" + e.getMessage());
            }
        }
        else if (in instanceof Long
                || in instanceof Integer
                || in instanceof Double)
        {
            return "" + in;
        }
        else if (in instanceof Boolean)
        {
            if (((Boolean) in).booleanValue())
                return "true";
            else
                return "false";
        }
        else if (in instanceof java.util.Date)
        {
            // Formatting here follows the context locale, so the same instant can read differently
            // for users with different locales.
            DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.SHORT, context.getLocale());
            return f.format((java.util.Date) in);
        }
        else
        {
            // Any other object, such as an enum or a custom type, is shown through its toString.
            return in.toString();
        }
    }

    /**
     * Copies the named form properties into a bean through its setters, converting each value with
     * convertToObj. A conversion failure is added to that property's error list and the loop moves
     * on, so one bad field does not stop the others; reflection failures stop the copy and raise a
     * RuntimeException naming the property being set.
     */
    public void updateObjectFromForm(Object obj, Form form, String[] props)
    {
        String propBeingSet = null;
        try
        {
            for (int index = 0; index < props.length; index++)
            {
                String propName = props[index];
                propBeingSet = propName;
                // Metadata is looked up by the plain property name, which is also used to build
                // the bean property and setter names.
                FormPropertyMetadata propMeta = form.getMetadata().getPropertyMeta(propName);
                Object value = form.getPropertyValue(propName);
                // The bean property name is the form name with its first letter raised, e.g.
                // "amount" becomes "Amount" and the setter "setAmount".
                PropertyDescriptor propDesc = Util.getPropertyDescriptor(obj, Util
                        .startUpperCase(propName));
                if (propDesc == null)
                {
                    throw new RuntimeException("Property not found:" + propName);
                }
                Method setMeth = propDesc.getWriteMethod();
                propDesc.getReadMethod();
                Class propType = propDesc.getPropertyType();
                try
                {
                    boolean transferIt = true;
                    // A list property transfers the key of its first selected item; with nothing
                    // selected the list object itself is passed on to conversion.
                    if (propMeta.getType().equals("CollectionPropertyValue"))
                    {
                        CollectionPropertyValue colProp = (CollectionPropertyValue) value;
                        ListItem item = colProp.findFirstSelected();
                        if (item != null)
                            value = item.getName();
                    }
                    if (transferIt)
                    {
                        // Conversion happens before the setter check, so a type error is recorded
                        // even when the setter is missing.
                        Object setValue = convertToObj(value, propType, propMeta);
                        if (setMeth == null)
                        {
                            throw new RuntimeException("Set method not available for property:"
                                    + propName);
                        }
                        // The setter is called by name with the descriptor's property type, so it
                        // must take exactly that type.
                        Util.invokeMethod(obj, "set" + Util.startUpperCase(propName),
                                new Class[]{propType},
                                new Object[]{setValue});
                    }
                }
                catch (TypeConvertException e)
                {
                    // Only date parse failures reach here as TypeConvertException; the message
                    // goes to that property's error list.
                    form.getPropertyErrors(propName).add(e.getMessage());
                }
            }
        }
        catch (IllegalAccessException e)
        {
            // propBeingSet tells which property failed, since the reflection exceptions are raised
            // outside the per-property try.
            throw new RuntimeException("Failed to set property:" + propBeingSet
                    + " ex:" + e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            throw new RuntimeException("Failed to set property:" + propBeingSet
                    + " ex:" + e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException("Failed to set property:" + propBeingSet
                    + " ex:" + e.getMessage());
        }
    }

    /**
     * Resets every property: scalars become null, nested form collections are emptied and list
     * properties keep their items but lose all selections.
     */
    public void clearForm(Form f)
    {
        for (int index = 0; index < f.getMetadata().getPropertyCount(); index++)
        {
            FormPropertyMetadata propMeta = f.getMetadata().getPropertyMetaAt(index);
            // A "File" property enters this branch but matches neither inner case, so it reaches
            // the RuntimeException below.
            if (propMeta.getType().equals("CollectionPropertyValue")
                    || propMeta.getType().equals("File")
                    || propMeta.getType().equals("FormCollection"))
            {
                if (propMeta.getType().equals("FormCollection"))
                {
                    ((FormCollection) f.getPropertyValueAt(index)).clear();
                }
                else if (propMeta.getType().equals("CollectionPropertyValue"))
                {
                    CollectionPropertyValue propValue = (CollectionPropertyValue)
                            f.getPropertyValueAt(index);
                    propValue.setAllSelected(false);
                }
                else
                {
                    throw new RuntimeException("Property type not handled:" + propMeta.getType());
                }
            }
            else
            {
                // Scalar properties, booleans included, are set to null rather than a type
                // default.
                f.setPropertyValueAt(null, index);
            }
        }
    }

    /**
     * Reads each named bean property through its getter and stores it in the form as text,
     * converting with the context-aware convertToString. List properties get matching items
     * selected, with placeholders added for unknown keys, and existing selections are not cleared
     * first. A name missing from the form metadata or a reflection failure raises a
     * RuntimeException.
     */
    public void updateFormFromObject(Form form, Object obj, String[] props, FormContext context)
    {
        String propBeingSet = null;
        try
        {
            for (int index = 0; index < props.length; index++)
            {
                String propName = props[index];
                FormPropertyMetadata propMeta = form.getMetadata().getPropertyMeta(propName);
                if (propMeta == null)
                    throw new RuntimeException("Form Property not found:" + propName + " form:" + form.getMetadata().getName());
                propBeingSet = propName;
                String methodName = null;
                // Boolean properties, matched case-insensitively on the type name, use the "is"
                // getter and all others the "get" getter, so "active" reads isActive and "name"
                // reads getName.
                if (propMeta.getType().equalsIgnoreCase("boolean"))
                {
                    methodName = "is" + Util.startUpperCase(propName);
                }
                else
                {
                    methodName = "get" + Util.startUpperCase(propName);
                }
                // The getter is called with no arguments; its return value may be null, which
                // convertToString passes through as null.
                Object value = Util.invokeMethod(obj, methodName, new Class[0], new Object[0]);
                if (propMeta.getType().equals("CollectionPropertyValue"))
                {
                    String[] setValues = null;
                    // A collection value selects one item per element, keyed by each element's
                    // "Id" property, which must be a String for the cast to succeed.
                    if (value instanceof Collection)
                    {
                        Collection collection = (Collection) value;
                        setValues = new String[collection.size()];
                        int index1 = 0;
                        for (Iterator iter = collection.iterator(); iter.hasNext(); index1++)
                        {
                            Object elem = iter.next();
                            // index1 advances in the for header, so element n fills slot n.
                            setValues[index1] = (String) Util.getPropValue(elem, "Id");
                        }
                    }
                    else
                    {
                        setValues = new String[]{convertToString(value, propMeta, context)};
                    }
                    CollectionPropertyValue colProp =
                            (CollectionPropertyValue) form.getPropertyValue(propMeta.getName());
                    // Null or empty keys are skipped, so a null single value selects nothing.
                    for (int vindex = 0; vindex < setValues.length; vindex++)
                    {
                        String val = setValues[vindex];
                        if (val != null && val.length() > 0)
                        {
                            ListItem item = colProp.get(val);
                            if (item != null)
                            {
                                // The item is in the list. Select it
                                item.setSelected(true);
                            }
                            else
                            {
                                // The item is not in the list, but we want to select the item
                                // Set up the item anyway and use the "?" to indicate we don't know
                                // the display name.
                                item = new DefaultListItem(val, "?", true);
                                colProp.add(item);
                            }
                        }
                    }
                }
                else
                {
                    // Scalar values are stored as strings; the form keeps text and conversion back
                    // happens in convertToObj.
                    String setValue = convertToString(value, propMeta, context);
                    form.setPropertyValue(propName, setValue);
                }
            }
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("Failed to set property:" + propBeingSet
                    + " ex:" + e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            throw new RuntimeException("Failed to set property:" + propBeingSet
                    + " ex:" + e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException("Failed to set property:" + propBeingSet
                    + " ex:" + e.getMessage());
        }
    }

    /**
     * Runs processTriggeredForm with transactional set to false.
     */
    public void processTriggeredForm(PageContext pageContext) throws Exception
    {
    	processTriggeredForm(pageContext, false);
    }

    /**
     * Finds every form the request submitted by scanning for parameters named
     * "frm_<form>_<count>_<instance>" and runs defaultProcess once per form and instance name,
     * without loading from the model. The highest count seen per form and instance is kept, and
     * that plus one forms are built, so counts are zero-based.
     */
    public void processTriggeredForm(PageContext pageContext, boolean transactional) throws Exception
    {
        ServletRequest request = pageContext.getRequest();
        Enumeration iter = request.getParameterNames();
        HashMap<String, Integer> visited = new HashMap<>();
        while (iter.hasMoreElements())
        {
            String name = (String) iter.nextElement();
            //  Triggered forms will have the name "frm_<Form Name>_<Instance
            // Count>_<Instance Name>"
            if (name.startsWith("frm_"))
            {
                // Underscore is the separator, so the form name and instance name cannot
                // themselves contain underscores; a name with fewer than four parts makes
                // nextToken throw NoSuchElementException, and parts after the fourth are ignored.
                StringTokenizer tokenizer = new StringTokenizer(name, "_");
                tokenizer.nextToken(); // frm_
                String formName = tokenizer.nextToken();
                // Dots in a form name are sent as "zzz", so "frm_apzzzOrderForm_2_main" names form
                // "ap.OrderForm", count 2, instance "main".
                formName = Util.replace(formName, "zzz", ".");
                String instanceNumStr = tokenizer.nextToken();
                String instanceName = tokenizer.nextToken();
                // A non-numeric count part makes the Integer constructor throw
                // NumberFormatException.
                Integer instance = new Integer(instanceNumStr);
                String uniqueName = formName + "_" + instanceName;
                // Parameters arrive in no set order, so only a larger count replaces the stored
                // one; counts 0 and 2 for "ap.OrderForm_main" leave 2.
                Integer cur = visited.get(uniqueName);
                if (cur != null
                        && cur.intValue() >= instance.intValue())
                    continue;
                visited.put(uniqueName, instance);
            }
        }
        // Each key is processed once however many parameters mentioned it.
        Iterator<String> keys = visited.keySet().iterator();
        while (keys.hasNext())
        {
            String key = keys.next();
            // The split at the first underscore recovers form and instance name, which is sound
            // because the form name part holds no underscore after tokenizing.
            int lineIndex = key.indexOf("_");
            String formName = key.substring(0, lineIndex);
            String instanceName = key.substring(lineIndex + 1);
            Integer instances = visited.get(key);
            // A stored count of 2 makes defaultProcess build 3 forms, for instances 0 to 2.
            defaultProcess(formName, pageContext,
                    (HttpServletRequest) pageContext.getRequest(),
                    (HttpServletResponse) pageContext.getResponse(), null, instances.intValue() + 1, instanceName, false, null, transactional);
        }
    }

    // Sets up and binds the form collection and process the triggered form
    // With and without parameters
    public Form defaultProcess(String formName, PageContext pageContext, Object params, boolean transactional) throws Exception
    {
        // Uses the "def" instance name, loads from the model and returns only the first form of
        // the collection.
        return defaultProcess(formName, pageContext,
                (HttpServletRequest) pageContext.getRequest(),
                (HttpServletResponse) pageContext.getResponse(), params, 1, "def", true, null, transactional).getAt(0);
    }

    /**
     * Goes through the explicit request and response overload with a single form.
     */
    public Form defaultProcess(String formName, PageContext pageContext, Object params) throws Exception
    {
        return defaultProcess(formName, pageContext,
                (HttpServletRequest) pageContext.getRequest(),
                (HttpServletResponse) pageContext.getResponse(),
                params);
    }

    /**
     * Single form under a caller-chosen instance name, so several copies of one form type can
     * coexist in a request.
     */
    public Form defaultProcess(String formName, PageContext pageContext, Object params, String instanceName) throws Exception
    {
        return defaultProcess(formName, pageContext,
                (HttpServletRequest) pageContext.getRequest(),
                (HttpServletResponse) pageContext.getResponse(), params, 1, instanceName, true).getAt(0);
    }

    /**
     * Builds instances forms but returns only the first; the full collection stays reachable in
     * the request scope attribute.
     */
    public Form defaultProcess(String formName, PageContext pageContext, Object params, int instances) throws Exception
    {
        return defaultProcess(formName, pageContext,
                (HttpServletRequest) pageContext.getRequest(),
                (HttpServletResponse) pageContext.getResponse(), params, instances).getAt(0);
    }

    /**
     * The request and response arguments are not passed on; the three-argument overload reads them
     * again from pageContext.
     */
    public Form defaultProcess(String formName, PageContext pageContext, HttpServletRequest request,
                               HttpServletResponse response) throws Exception
    {
        return defaultProcess(formName, pageContext, null);
    }

    /**
     * Single form, "def" instance, loaded from the model.
     */
    public Form defaultProcess(String formName, PageContext pageContext, HttpServletRequest request,
                               HttpServletResponse response, Object params)
            throws Exception
    {
        return defaultProcess(formName, pageContext, request, response, params, 1).getAt(0);
    }

    /**
     * Builds a new handler on each call by class name through FormProcessor's class loader, so the
     * named class needs a public no-argument constructor.
     */
    private FormProcessor getProcessor(String name) throws Exception
    {
        FormProcessor handler = (FormProcessor) FormProcessor.class.getClassLoader().loadClass(name).newInstance();
        return handler;
    }

    /**
     * Defaults to the "def" instance, loading from the model and the factory template.
     */
    public FormCollection defaultProcess(String formName, PageContext pageContext,
                                         HttpServletRequest request,
                                         HttpServletResponse response,
                                         Object params, int numForms)
            throws Exception
    {
        return defaultProcess(formName, pageContext, request, response, params, numForms, "def", true, null);
    }

    /**
     * Uses the factory template for the form name.
     */
    public FormCollection defaultProcess(String formName, PageContext pageContext,
                                         HttpServletRequest request,
                                         HttpServletResponse response,
                                         Object params, int numForms, String instanceName, boolean updateFromModel)
            throws Exception
    {
        return defaultProcess(formName, pageContext, request, response, params,
                numForms, instanceName, updateFromModel, null);
    }

    /**
     * Defaults transactional to true.
     */
    public FormCollection defaultProcess(String formName, PageContext pageContext,
                                         HttpServletRequest request,
                                         HttpServletResponse response,
                                         Object params, int numForms, String instanceName,
                                         boolean updateFromModel, Form formTemplate)
            throws Exception
    {
        return defaultProcess(formName, pageContext, request, response, params, numForms, instanceName, updateFromModel, formTemplate, true);
    }

        /**
         * Builds or reuses the request's FormCollection for a form and instance and runs its
         * triggered action once. The collection is cached as a request attribute
         * "form.<name>.<instance>", so later calls in the same request reuse it, skip rebuilding
         * and never run the action again. After the action, a terminate result or a redirect ends
         * the page with FinishPageException, a forward clears the action and forwards, and
         * otherwise the handler reloads from the model when asked and no errors were recorded. All
         * forms are then translated for the locale.
         */
        public FormCollection defaultProcess(String formName, PageContext pageContext,
                HttpServletRequest request,
                HttpServletResponse response,
                Object params, int numForms, String instanceName,
                boolean updateFromModel, Form formTemplate, boolean transactional)throws Exception
    {
        // The runner comes from the application context under the bean name "formProcessor"; the
        // handler is run through it rather than called directly.
        FormProcessorRunner runner = ApplicationContextLocator.getBean("formProcessor",FormProcessorRunner.class);
        Locale locale = WebUtil.getAppLocale(pageContext);
        if (formTemplate == null)
        {
            // A caller-supplied template skips the factory lookup; otherwise the form must have
            // been registered under this name.
            formTemplate = ivFormFactory.getForm(formName, locale);
        }
        // Names need a dot, e.g. "ap.OrderForm"; a plain "OrderForm" is rejected before any form
        // is built.
        int lastDotIndex = formName.lastIndexOf(".");

        String formKey = formName;
        if (lastDotIndex < 0)
            throw new RuntimeException("Form name must be fully qualified:" + formName + " Use XXXForm.FORM_NAME or XXForm.class.getName()");
        // Check if the form collection is already created
        String formAtrKey = "form." + formKey + "." + instanceName;
        // A second call with the same form and instance name finds this attribute and reuses the
        // collection the first call built.
        FormCollection fcol = (FormCollection) pageContext.getAttribute(formAtrKey, PageContext.REQUEST_SCOPE);
        boolean inScope = false;
        // inScope keeps a reused collection from running its triggered action a second time in the
        // same request.
        if (fcol != null)
        {
            inScope = true;
        }
        // Built on every call, including for reused collections, and handed to the handler through
        // the form context.
        ApplicationSession appSession = new DefaultApplicationSession(pageContext);
        // Creates new form and refresh it from the request
        if (fcol == null)
        {
            // The collection shares the template's metadata, so its triggered action and error
            // state reflect the forms added to it.
            fcol = new DefaultFormCollection(formTemplate.getMetadata());
            for (int index = 0; index < numForms; index++)
            {
                Form f = formTemplate.duplicate();
                // Adds to form collection and sets the instance name
                fcol.add(f);
                // The instance name is set before the request is read, since each form's request
                // lookups are made through its own metadata.
                f.getMetadata().setInstanceName(instanceName);
                updateFormFromRequest(f, request, locale);
            }
            pageContext.setAttribute(formAtrKey, fcol, PageContext.REQUEST_SCOPE);
        }
        // The handler class is taken from the first form, so numForms must be at least one.
        FormProcessor handler = getProcessor(fcol.getAt(0).getHandlerClassName());
        RequestSession reqSession = new DefaultRequestSession(request);
        FormContext context = new DefaultFormContext(fcol, appSession, reqSession, params, pageContext, locale);
        // Only a freshly built collection with a triggered action runs the handler; otherwise the
        // code only reloads from the model.
        if ((fcol.getTriggeredAction() != null) && (!inScope))
        {
            logger.debug("FormUtil.defaultProcess()", "Processing Triggered Action:" + fcol.getTriggeredAction().getName());
            ActionResult actResult = null;
            // The runner carries out the triggered action with this context and handler and
            // returns what the page should do next.
            actResult = runner.process(context, handler);
            if (fcol.hasErrors())
            {
                System.out.println("**Form has errors from processing");
            }
            else
            {
                System.out.println("**No form errors after processing");
            }
            // A terminate result ends the page through FinishPageException, which callers must let
            // through.
            if (actResult instanceof TerminatePageActionResult)
            {
                throw new FinishPageException();
            }
            // A forward clears the triggered action first so the target page does not run it
            // again; after the forward the method goes on to translate and return.
            if (actResult instanceof ForwardActionResult)
            {
                logger.debug("FormUtil.defaultProcess()", "Forwarding");
                fcol.clearTriggeredAction();
                pageContext.forward(((ForwardActionResult) actResult).getLocation());
            }
            else if (actResult instanceof RedirectActionResult)
            {
                // The redirect is sent and then FinishPageException stops the rest of the page
                // from rendering.
                logger.debug("FormUtil.defaultProcess()", "Redirecting");
                response.sendRedirect(((RedirectActionResult) actResult).getLocation());
                throw new FinishPageException();
            }
            else
            {
                // An action result with no navigation reloads from the model only when processing
                // left no errors, so the user's input and messages stay visible otherwise.
                if (updateFromModel && !fcol.hasErrors())
                {
                    handler.populateFromModel(context);
                }
            }
        }
        else if (updateFromModel && !fcol.hasErrors())
        {
            // With no triggered action, or a reused collection, the forms are simply loaded from
            // the model unless errors exist.
            logger.debug("FormUtil.defaultProcess()", "Updating from model:" + formName);
            handler.populateFromModel(context);
        }

		 if (fcol != null){
			 for(int index=0;index<fcol.size();index++){
			 // A locale stored in the application session under "app.locale" overrides the page
			 // locale for translation.
			 if (context.getAppSession().get("app.locale")!=null){
					locale = (Locale) context.getAppSession().get("app.locale");
				}
			 // Every form in the collection is translated, including those reused from an earlier
			 // call.
			 DefaultFormFactory.translate(fcol.getAt(index), locale);
			 }
		}

        return fcol;
    }


    /**
     * Sorts ascending by sortPropName before adding.
     */
    public static void addItems(CollectionPropertyValue colProp, Collection objectCollection, String keyPropName,
                                String displayPropName, String sortPropName)
    {
        addItems(colProp, objectCollection, keyPropName, displayPropName, sortPropName, false);
    }

    /**
     * Works on a copy of the collection, so the caller's collection order is left unchanged.
     */
    public static void addItems(CollectionPropertyValue colProp, Collection objectCollection, String keyPropName,
                                String displayPropName, String sortPropName, boolean descending)
    {
        // Copying first means any collection type can be sorted.
        ArrayList d = new ArrayList(objectCollection);
        Util.sort(d, sortPropName, descending);
        Util.sort(d, sortPropName, descending);
        addItems(colProp, d, keyPropName, displayPropName);
    }

    /**
     * Appends one item per object, with key and display read from the named bean properties.
     * Previously selected keys that none of the objects supply are then removed from the list,
     * since they are "?" placeholders left from request or model binding. Any failure is wrapped
     * in a RuntimeException with the original message.
     */
    public static void addItems(CollectionPropertyValue colProp, Collection objectCollection, String keyPropName,
                                String displayPropName)
    {
        if (colProp == null)
        {
            throw new IllegalArgumentException("Collection property may not be null!");
        }
        try
        {
            Object[] objects = objectCollection.toArray();
            // The selected keys are taken before adding, so they reflect selections made from the
            // request or model.
            HashMap selectedKeys = colProp.getSelectedKeys();
            for (int index = 0; index < objects.length; index++)
            {
                Object it = objects[index];
                String key = "" + Util.getPropValue(it, keyPropName);
                String display = "" + Util.getPropValue(it, displayPropName);
                // Keys are compared as strings, so an Integer id 7 and a selected "7" match.
                selectedKeys.remove(key);
                ListItem item = new DefaultListItem(key, display);
                // Adds the item to the list
                colProp.add(item);
            }
            // Keys that had been selected but are no longer in the collection
            // will be added as ?. Lets remove them.
            Iterator selectedKeyIter = selectedKeys.keySet().iterator();
            // With selected keys {"7","9"} and objects keyed "3" and "9", only "7" is left here
            // and its item is removed.
            while (selectedKeyIter.hasNext())
            {
                String key = (String) selectedKeyIter.next();
                ListItem item = colProp.get(key);
                colProp.remove(item);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error adding items to list:" + e.getMessage());
        }
    }

    /**
     * Removes every item whose display name is "?", i.e. placeholders for selected keys that no
     * option list supplied.
     */
    public static void clearNonRestored(CollectionPropertyValue colProp)
    {
        for (int index = 0; index < colProp.size(); index++)
        {
            // Stepping back after a removal keeps the loop from skipping the item that moved into
            // the freed slot.
            ListItem item = colProp.get(index);
            if (item.getDisplayName().equals("?"))
            {
                colProp.remove(item);
                // The next item has moved into this position
                index--;
            }
        }
    }

    /**
     * Uses each element's string form as both key and display.
     */
    public static void addItems(CollectionPropertyValue colProp, Collection col)
    {
        Object[] objects = col.toArray();
        addItems(colProp, objects);
    }

    /**
     * Key and display are the same text, e.g. "5" shows as "5".
     */
    public static void addItems(CollectionPropertyValue colProp, Object[] objects)
    {
        addItems(colProp, objects, objects);
    }

    // Assumes both string arrays have the same size
    public static void addItems(CollectionPropertyValue colProp, Object[] names, Object[] values)
    {
        // Replaces the list's items with the given names as keys and values as display text,
        // keeping selected any key that was selected before.
        if (colProp == null)
        {
            throw new IllegalArgumentException("Collection property may not be null!");
        }
        // The selected keys are read before clear, since clear drops the items that carry
        // selection.
        HashMap selectedKeys = colProp.getSelectedKeys();
        // resets and unselects items
        colProp.clear();
        for (int index = 0; index < names.length; index++)
        {
            Object name = names[index];
            Object value = values[index];
            String key = "" + name;
            String display = "" + value;
            // Keys are compared by string, so a selected "3" reselects a new item built from
            // Integer 3.
            boolean selected = selectedKeys.get(key) != null;
            ListItem item = new DefaultListItem(key, display, selected);
            colProp.add(item);
        }
    }

    /**
     * Selects the first item when the list is not empty and nothing is selected yet; an existing
     * selection is kept.
     */
    public static void defaultSelect(CollectionPropertyValue list)
    {
        if (list.size() > 0
                && list.findFirstSelected() == null)
        {
            list.get(0).setSelected(true);
        }
    }

    /**
     * Adds start, start+increment and so on up to end inclusive, each as key and display, e.g. 0,
     * 10, 5 adds 0, 5, 10; start above end adds nothing, and increment must be positive.
     */
    public static void addNumberListsItems(CollectionPropertyValue list, int start, int end, int increment)
    {
        for (int index = start; index <= end; index += increment)
        {
            list.add(new DefaultListItem("" + index, "" + index));
        }
    }

    /**
     * Unlike the (Form, String, boolean) overload, this one also recurses into each form held by a
     * FormCollection property.
     */
    public static void setEditable(Form f, boolean val, String tag)
  {
   FormMetadata fMeta = f.getMetadata();
    for (int index = 0; index < fMeta.getPropertyCount(); index++)
      {
        FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
        if (Util.contains(propMeta.getTags(), tag)){
            propMeta.setEditable(val);
        }
        // Collection children are visited whether or not the collection property itself carries
        // the tag.
        if (propMeta.getType().equals("FormCollection")){
            FormCollection col = (FormCollection) f.getPropertyValue(propMeta.getName());
            for (int fIndex = 0; fIndex < col.size(); fIndex++){
                setEditable(col.getAt(fIndex), val, tag);
            }
        }
      }
    }

    /**
     * Treats null and whitespace-only text as empty, matching how updateFormFromRequest stores
     * blank input as null.
     */
    public static boolean isEmptyValidation(String value)
    {
    	if(value==null || value.trim().length()==0)
    		return true;
    	else
    		return false;
    }
}
