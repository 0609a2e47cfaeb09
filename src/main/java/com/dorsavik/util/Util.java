package com.dorsavik.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utility generic functions.
 */
public class Util {

    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final int DEFAULT_BUFFER_SIZE = 1024;


    /**
     * @param values values to be checked
     * @param item value to check for
     * @return true if values contains item
     */
    public static boolean contains(String[] values, String item) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * UTIL for reading resources / files.
     *
     * @param name            resource name
     * @param relativeToClass If the first char in the name is not a sep "/" then it is used as a relative path to the
     *                        package of this class.
     * @return InputStream of resource.
     * @throws IOException if the resource is not found
     */
    public static InputStream getResourceAsStream(Class relativeToClass, String name) throws IOException {
        // Class.getResourceAsStream returns null rather than throwing when nothing is found, so
        // the null is turned into an IOException here and callers never see a null stream.
        InputStream in = relativeToClass.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Resource not found. name:" + name + " relativeToClass:" + relativeToClass
                    .getName());
        }
        return in;
    }

    /**
     * Loads a properties resource; the finally block closes the stream whether load succeeds or
     * throws, and skips the close when the lookup itself threw.
     */
    public static Properties getResourceProperties(Class relativeToClass, String name) throws IOException {
        InputStream in = null;
        try {
            in = getResourceAsStream(relativeToClass, name);
            Properties props = new Properties();
            props.load(in);
            return props;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }


    public static Object getPropValue(Object obj, String prop) {
        // Builds the getter name by upper-casing only the first character, so "name" reads
        // getName(); boolean "is" getters are not tried.
        String methName = "get" + startUpperCase(prop);
        try {
            return invokeMethod(obj, methName, new Class[]{}, new Object[]{});
        } catch (NoSuchMethodException e) {
            // Caught before the general Exception so a missing getter gets its own message; both
            // cases surface as unchecked exceptions.
            throw new NestedRuntimeException("Method not found:" + methName, e);
        } catch (Exception e) {
            throw new NestedRuntimeException("Error trying to read property with method:" + methName, e);
        }
    }

    /**
     * get property descriptor for specified property
     *
     * @param obj      object
     * @param propName property name
     * @return property descriptor for obj
     */
    public static PropertyDescriptor getPropertyDescriptor(Object obj, String propName) {

        try {
            BeanInfo bi = Introspector.getBeanInfo(obj.getClass());
            PropertyDescriptor[] propDescs = bi.getPropertyDescriptors();
            for (int i = 0; i < propDescs.length; i++) {
                PropertyDescriptor propDesc = propDescs[i];
                // The descriptor name is upper-cased before comparing, so propName must already
                // start upper case, e.g. "Name" matches property "name" but "name" does not.
                String upperPropName = startUpperCase(propDesc.getName());
                if (upperPropName.equals(propName)) {
                    return propDesc;
                }
            }
            // Null means no property matched; callers must check for it.
            return null;
        } catch (IntrospectionException e) {
            throw new NestedRuntimeException("Introspection error", e);
        }
    }


    private static Method getMethod(Class cls, String name, Class[] args) throws NoSuchMethodException {
        try {
            return cls.getMethod(name, args);
        } catch (NoSuchMethodException e) {
            String message = "Did not find method:" + name;
            // Class.getMethod accepts null for no parameters, so the signature is only added to
            // the message when types were given.
            if (args != null) {
                message = message + "(" + toString(args) + ")";
            }
            message = message + " on:" + cls.getName() + " " + e.getMessage();
            // Rethrown with the method, parameter types and class so the failure can be traced
            // without the original stack.
            throw new NoSuchMethodException(message);
        }
    }


    public static Object invokeMethod(Object obj, String methodName, Class[] paramTypes, Object[] args) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

        // Looks up only public methods, including inherited ones, on the runtime class of obj.
        Method meth = getMethod(obj.getClass(), methodName, paramTypes);
        return meth.invoke(obj, args);
    }


    public static String toString(Object[] ar) {
        return toString(ar, ",");
    }

    /**
     * Elements are joined with String.valueOf semantics, so a null element appears as "null"; an
     * empty array gives "".
     */
    public static String toString(Object[] ar, String sep) {
        StringBuffer res = new StringBuffer("");
        for (int i = 0; i < ar.length; i++) {
            if (i > 0) {
                res.append(sep);
            }
            res.append(ar[i]);
        }
        return res.toString();
    }

    /**
     * @param val the values to place in the set. These are assumed to be uniq.
     * @return set of integers
     */
    public static java.util.Set<Integer> toIntSet(String val) {
        Set<Integer> set = new HashSet<Integer>();
        String[] valArray = parse(val, ",");
        for (int i = 0; i < valArray.length; i++) {
            set.add(Integer.parseInt(valArray[i]));
        }
        return set;
    }

    public static String toString(Collection ar) {
        return toString(ar.toArray());
    }


    public static void transfer(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        // Copies until read returns -1; a read of 0 also stops the loop. Neither stream is closed
        // here.
        int res = in.read(buf);
        while (res > 0) {
            out.write(buf, 0, res);
            res = in.read(buf);
        }
    }

    public static void transfer(byte[] data, OutputStream out) throws IOException {
        out.write(data);
    }

    public static void transfer(char[] data, Writer out) throws IOException {
        out.write(data);
    }

    public static String startUpperCase(String original) {
        // Null and empty input are returned unchanged instead of throwing.
        if (original == null || original.length() == 0) {
            return original;
        }
        String res = original.substring(0, 1).toUpperCase() + original.substring(1);
        return res;
    }

    public static String[] integerObjtoStringAr(Collection col) {
        String[] ar = new String[col.size()];
        Iterator iter = col.iterator();
        int i = 0;
        while (iter.hasNext()) {
            // Every element must be an Integer, otherwise the cast throws ClassCastException.
            ar[i] = "" + ((Integer) iter.next()).intValue();
            i++;
        }
        return ar;
    }

    public static double toDouble(Object obj) {
        if (obj instanceof String) {
            return Double.parseDouble((String) obj);
        } else if (obj instanceof Double) {
            return (Double) obj;
        } else if (obj instanceof Integer) {
            return ((Integer) obj).doubleValue();
        } else if (obj instanceof Long) {
            return ((Long) obj).doubleValue();
        } else if (obj instanceof Float) {
            return ((Float) obj).doubleValue();
        } else if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).doubleValue();
        }
        // Any other type is rejected; a null obj throws NullPointerException from getClass.
        throw new IllegalArgumentException("Dont know how to convert to double:" + obj.getClass().getName());
    }

    /**
     * util for global search and replace.
     *
     * @param src         source string
     * @param target      target String
     * @param replacement replacement
     * @return src with target replaced
     */
    public static String replace(String src, String target, String replacement) {
        return replace(src, new String[]{target}, new String[]{replacement});
    }

    /**
     * @param src          source string to operate on
     * @param tokens       tokens to replace within src
     * @param replacements replacements for tokens
     * @return src token replaced
     */
    public static String replace(String src, String[] tokens, String[] replacements) {
        String res = "";
        // tokens and replacements are paired by index, so replacements must be at least as long as
        // tokens; a repeated token keeps its last replacement.
        HashMap tokensHash = new HashMap();
        for (int i = 0; i < tokens.length; i++) {
            tokensHash.put(tokens[i], replacements[i]);
        }
        StringSegmentTokenizer tokenizer = new StringSegmentTokenizer(src, tokens);
        while (tokenizer.hasNext()) {
            String token = tokenizer.next();
            // Segments that are not a token have no mapping and are copied through unchanged.
            String rep = (String) tokensHash.get(token);
            if (rep != null) {
                res = res + (rep);
            } else {
                res = res + (token);
            }
        }
        return res;
    }

    /**
     * Parses string Breaking at specified sep.
     *
     * @param src the source string
     * @param sep the sep chars
     * @return Parsed values.
     */
    public static String[] parse(String src, String sep) {
        return parse(src, sep, false);
    }

    private static String[] parse(String src, String sep, boolean trim) {
        return parse(src, sep, trim, false);
    }

    public static String[] parse(String src, String sep, boolean trim, boolean includeSeps) {
        return parse(src, sep, trim, includeSeps, false);
    }

    private static String[] parse(String src, String sep, boolean trim, boolean includeSeps, boolean ignoreNull) {
        return parse(src, sep, trim, includeSeps, ignoreNull, false);
    }

    /**
     * Parses string Breaking at specified sep.
     * Use this in place of tokenizer because it doesn't handle nulls properly.
     *
     * @param src          the source string
     * @param sep          the separator chars
     * @param trim         true means each value in the return array should be trimmed.
     * @param includeSeps  The returned array should include the sep or not.
     * @param ignoreNull   Whether it should treat null values as real values or not. For example if you parse the string "a,,b" if ignoreNull is set to true then the return would be "a" "" "b" otherwise it would be "a" "b"
     * @param stripQuotes  Strips the "s from in front of and back behind the token. Use the escape character  ( \ ) if
     *                     you wish to have a " char.
     * @return Parsed values.
     */
    public static String[] parse(String src, String sep, boolean trim, boolean includeSeps, boolean ignoreNull, boolean stripQuotes) {
        boolean debug = false;
        if (debug) {
            System.out.println("Input String:" + src + "<-" + " StringQuotes:" + stripQuotes);
        }
        Vector res = new Vector();
        String quote = "\"";
        String backSlash = "\\";
        String tokens = sep;
        if (stripQuotes) {
            tokens = tokens + (quote);
            // With quote stripping the quote and backslash become delimiters as well, so they
            // arrive as single-character tokens the loop can recognise.
            tokens = tokens + (backSlash);
        }
        // Returning delimiters as tokens lets the loop see each separator and so detect empty
        // fields between two of them.
        StringTokenizer tokenizer = new StringTokenizer(src, tokens, true);
        boolean lastWasSep = false;
        boolean beginQuote = false;
        boolean backSlashMode = false;
        String currentToken = null;
        while (tokenizer.hasMoreTokens()) {
            String tokenRead = tokenizer.nextToken();
            if (debug) {
                System.out.println("TokenRead:" + tokenRead);
            }
            // A backslash is dropped and only marks the next token, so an escaped quote falls
            // through to the text branch and is kept literally.
            if (stripQuotes && tokenRead.length() == 1 && tokenRead.indexOf(backSlash) >= 0) {
                backSlashMode = true;
                continue;
            } else if (stripQuotes && tokenRead.length() == 1 && tokenRead.indexOf(quote) >= 0 && (!backSlashMode)) {
                backSlashMode = false;
                if (debug) {
                    System.out.println("Quote detected");
                }
                if (beginQuote) {
                    if (debug) {
                        System.out.println("Closing quote mode.");
                    }
                    beginQuote = false;
                    continue;
                }
                if (debug) {
                    System.out.println("Begin quote mode.");
                }
                beginQuote = true;
                continue;
            } else if (tokenRead.length() == 1 && sep.indexOf(tokenRead) >= 0 && !beginQuote) {
                backSlashMode = false;
                if (debug) {
                    System.out.println("Found sep");
                }
                // Despite the flag name, true keeps empty fields: "a,,b" gives "a" "" "b", while
                // false gives "a" "b".
                if (lastWasSep && ignoreNull) {
                    if (debug) {
                        System.out.println("Adding emtpy string because of double sep");
                    }
                    res.add("");
                }
                // When seps are included the pending value is added and cleared first, so the
                // separator follows its value in the result.
                if (includeSeps) {
                    if (currentToken != null) {
                        if (debug) {
                            System.out.println("Adding current token because not null");
                        }
                        if (trim) {
                            currentToken = currentToken.trim();
                        }
                        res.add(currentToken);
                        currentToken = null;
                    }
                    if (debug) {
                        System.out.println("Adding sep");
                    }
                    res.add(tokenRead);
                }
                if (currentToken != null) {
                    if (debug) {
                        System.out.println("Adding current Token to list");
                    }
                    if (trim) {
                        currentToken = currentToken.trim();
                    }
                    res.add(currentToken);
                }
                currentToken = null;
                lastWasSep = true;
            } else {
                backSlashMode = false;
                if (debug) {
                    System.out.println("Append to current token");
                }
                if (currentToken == null) {
                    currentToken = tokenRead;
                } else {
                    currentToken = currentToken + (tokenRead);
                }
                lastWasSep = false;
            }
        }
        // A trailing separator with ignoreNull adds one final empty value; otherwise a leftover
        // empty value is dropped.
        if (lastWasSep && ignoreNull) {
            res.add("");
        } else if (currentToken != null && currentToken.length() > 0) {
            if (trim) {
                currentToken = currentToken.trim();
            }
            res.add(currentToken);
        }
        String[] resAr = new String[res.size()];
        res.copyInto(resAr);
        return resAr;
    }

    /**
     * Read entire Inputstream as string.
     *
     * @param in source data input stream.
     * @return InputStream contents as string.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Util.transfer(in, bout);
        // Bytes are decoded with the platform default charset.
        return bout.toString();
    }

    /**
     * Removes leading and trailing "'s from string.
     *
     * @param in the input
     * @return the input string with any starting and ending "'s removed.
     */
    public static String removeEndQuotes(String in) {
        // Each end is checked on its own, so a single quote at only one end is also removed, and a
        // lone "\"" becomes empty.
        if (in.startsWith("\"")) {
            in = in.substring(1);
        }
        if (in.endsWith("\"")) {
            in = in.substring(0, in.length() - 1);
        }
        return in;
    }


    /**
     * Does string compare using wildcards.
     * This method allows simple wildcard checks with strings.
     * Allowed values are ? and %. ?'s can be used in place of one character. %'s can be used in place of any number of characters.
     * This is case sensitive. <br/>
     *
     * @param val        string to compare
     * @param expression string expression
     * @return true if val matches expression, otherwise false.
     */
    public static boolean compare(String val, String expression) {
        // Splits the expression into literal runs and the single wildcard characters, kept in
        // order, e.g. "a%b?" gives "a" "%" "b" "?".
        String[] tokens = parse(expression, "?%", false, true, false);
        int srcIndex = 0;
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (token.equals("?")) {
                srcIndex++;
            } else if (token.equals("%")) {
                // A trailing % matches whatever is left.
                if (i + 1 >= tokens.length) {
                    return true;
                }
                String nextToken = tokens[i + 1];
                // % jumps to the first occurrence of the next literal; later occurrences are never
                // tried, so "abab" against "%ab" fails.
                int nextSrcIndex = val.indexOf(nextToken, srcIndex);
                if (nextSrcIndex < 0) {
                    return false;
                }
                srcIndex = nextSrcIndex;
            } else {
                if (val.indexOf(token, srcIndex) != srcIndex) {
                    return false;
                }
                srcIndex += token.length();
            }
        }
        // The whole value must be consumed, so extra trailing characters make the match fail.
        if (srcIndex == val.length()) {
            return true;
        }
        return false;
    }

    public static int[] stringArtoIntAr(String[] ar) {
        // Null in gives null out; any non-numeric entry throws NumberFormatException.
        if (ar == null) {
            return null;
        }
        int[] res = new int[ar.length];
        for (int i = 0; i < ar.length; i++) {
            res[i] = Integer.parseInt(ar[i]);
        }
        return res;
    }

    public static int[] merge(int[] ar1, int[] ar2) {
        int[] res = new int[ar1.length + ar2.length];
        System.arraycopy(ar1, 0, res, 0, ar1.length);
        System.arraycopy(ar2, 0, res, ar1.length, ar2.length);
        return res;
    }

    /**
     * UTIl for formatting dates.
     *
     * @param val    value of date to format
     * @param format format string for data
     * @return the data formated as a string with this date format
     */
    public static String formatDate(Date val, String format) {
        // A new formatter is made per call because SimpleDateFormat is not thread safe.
        SimpleDateFormat tx = new SimpleDateFormat(format);
        return tx.format(val);
    }


    public static void sort(ArrayList items, String propName, boolean descending, boolean ignoreCase) {
        Collections.sort(items, new PropertyComparator(propName, descending, ignoreCase));
    }


    public static void sort(List items, String propName, boolean descending) {
        Collections.sort(items, new PropertyComparator(propName, descending));
    }


    private static long getMaxLastModified(File[] files) {
        long max = 0;
        for (int i = 0; i < files.length; i++) {
            File it = files[i];
            // lastModified is 0 for missing files, so an empty array or absent files give 0.
            max = Math.max(it.lastModified(), max);
        }
        return max;
    }


    /**
     * UTIL to determine if we need to regenerate a group destination files because one or more source files have
     * changed.
     *
     * @param srcFiles  the source files
     * @param destFiles the generated files
     * @return true if a src file is newer than all dest files.
     */
    public static boolean checkNeedToGenerate(File[] srcFiles, File[] destFiles) {
        long srcFileLastMod = getMaxLastModified(srcFiles);
        long outFilesLastMod = getMaxLastModified(destFiles);
        // Strictly newer; equal times need no regeneration, and with no existing dest files any
        // existing source wins.
        if (srcFileLastMod > outFilesLastMod) {
            return true;
        }
        return false;
    }

}
