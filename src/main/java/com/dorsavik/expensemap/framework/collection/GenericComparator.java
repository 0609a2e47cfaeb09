package com.dorsavik.expensemap.framework.collection;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Generic Comparator which takes in the name of a getter method whose return value is used to sort the objects.
 * 
 * @param <T>
 *            Object which needs to be sorted.
 */
public class GenericComparator<T> implements Comparator<T> {

    /**
     * Pass these to the constructor for readability in place of a bare true or false.
     */
    public static final boolean ASCENDING = true;
    public static final boolean DESCENDING = false;
    /**
     * Passed to invoke for a getter that takes no arguments.
     */
    private static final Object[] NULL_ARGS = null;

    private final Class<?> classToCompare;
    private final boolean isAscending;
    private final Collator collator;
    private Method getterMethod;

    /**
     * Creates an ASCENDING sorting GenericComparator with specified locale. To use Collator.getInstance() pass null as
     * locale.
     * 
     * @param classToSort
     *            Class of the objects that will be sorted.
     * @param getterMethodName
     *            The name of the getter method which returns the object that will be sorted.
     * @param locale
     *            The locale used for sorting. <code>null</code> - for Collator default Instance.
     * @throws NoSuchMethodException
     *             Declared only; a missing method is reported as IllegalArgumentException.
     */
    public GenericComparator(final Class<T> classToSort, final String getterMethodName, final Locale locale)
            throws NoSuchMethodException {
        this(classToSort, getterMethodName, locale, ASCENDING);
    }

    /**
     * Creates an ASCENDING sorting GenericComparator with Collator default Instance.
     * 
     * @param classToSort
     *            Class of the objects that will be sorted.
     * @param getterMethodName
     *            The name of the getter method which returns the object that will be sorted.
     * @throws NoSuchMethodException
     *             Declared only; a missing method is reported as IllegalArgumentException.
     */
    public GenericComparator(final Class<T> classToSort, final String getterMethodName) throws NoSuchMethodException {
        this(classToSort, getterMethodName, null, ASCENDING);
    }

    /**
     * Creates a GenericComparator, which uses Collator.getInstance() or Collator.getInstance(locale), in order to sort
     * Strings.
     * 
     * Usage:
     * 
     * <pre>
     * {
     *     ...
     *     Collections.sort(myList, new GenericComparator&lt;MyClass&gt;(MyClass.class, "getMyValue", Locale.FRANCE, GenericComparator.ASCENDING));
     *     ...
     * }
     * </pre>
     * 
     * @param classToSort
     *            Class of the objects that will be sorted.
     * @param getterMethodName
     *            The name of the getter method which returns the object that will be sorted.
     * @param locale
     *            The locale used for sorting. <code>null</code> - for Collator default Instance.
     * @param isAscending
     *            if true, does ascending sort, else descending sort.
     * @throws NoSuchMethodException
     *             Declared only; a missing method is reported as IllegalArgumentException.
     */
    public GenericComparator(final Class<T> classToSort, final String getterMethodName, final Locale locale,
            final boolean isAscending) throws NoSuchMethodException {

        try {
            // Only public methods are found here, including inherited ones, and only those that
            // take no parameters.
            this.getterMethod = classToSort.getMethod(getterMethodName, (Class<?>[]) null);
        } catch (NoSuchMethodException ex) {
            // A missing getter is reported as an unchecked exception, so the declared
            // NoSuchMethodException is never thrown.
            throw new IllegalArgumentException("The method '" + getterMethodName + "' " + "does not exist.");
        }

        // The return type is checked once, at construction, so a getter that cannot be compared
        // fails early and not while sorting.
        this.classToCompare = this.getterMethod.getReturnType();
        validateReturnType(this.classToCompare, getterMethodName);

        this.isAscending = isAscending;
        // The collator is used only when the getter returns String, so that text is ordered by
        // locale rules rather than by char code.
        this.collator = (locale != null) ? Collator.getInstance(locale) : Collator.getInstance();
    }

    @SuppressWarnings("unchecked")
    public int compare(final T o1, final T o2) {

        try {
            // A getter returning a primitive comes back boxed, so it can still be cast to
            // Comparable.
            final Comparable result1 = (Comparable) getterMethod.invoke(o1, NULL_ARGS);
            final Comparable result2 = (Comparable) getterMethod.invoke(o2, NULL_ARGS);

            // null values are always sorted last
            if ((result1 == null) && (result2 == null)) {
                // Nulls go last in both directions, because the sort order is not applied to them.
                return 0;
            } else if (result1 == null) {
                return 1;
            } else if (result2 == null) {
                return -1;
            }

            if (String.class.equals(classToCompare)) {
                // For descending order the result is multiplied by -1. Example: a result of 1
                // becomes -1.
                return this.collator.compare(result1, result2) * (isAscending ? 1 : -1);
            } else {
                return ((result1).compareTo(result2)) * (isAscending ? 1 : -1);
            }
        } catch (Exception ex) {
            // Reflection and comparison failures are wrapped in an unchecked exception, because
            // compare cannot throw checked ones.
            throw new IllegalStateException("Failed to compare " + classDetails(o1) + " to "
                    + classDetails(o2), ex);
        }
    }

    private String classDetails(final Object object) {
        return object.getClass().getCanonicalName() + " '" + object + "'";
    }

    /**
     * Interfaces declared directly on the class are checked by name prefix, so that a generic
     * form such as Comparable<String> also matches; inherited ones are found through the type hierarchy.
     */
    private boolean doesInterfaceImplement(Class<?> clazz, Class<?> implementsInterface) {

        String canonicalInterfaceName = implementsInterface.getCanonicalName();
        for (final Type intrface : clazz.getGenericInterfaces()) {
            if (intrface.toString().startsWith(canonicalInterfaceName)) {
                return true;
            }
        }

        return implementsInterface.isAssignableFrom(clazz);
    }

    private void validateReturnType(final Class<?> returnType, final String methodName) {

        // A void getter gives nothing to compare.
        if ("void".equals(returnType.getName())) {
            throw new IllegalArgumentException("Cannot compare the '" + methodName + "' method, " + "because it's return type is void.");
        }

        // Primitives are accepted because they are boxed to Comparable types, and enums are
        // accepted because they are always Comparable.
        if (!(returnType.isPrimitive() || returnType.isEnum() || doesInterfaceImplement(returnType, Comparable.class))) {
            throw new IllegalArgumentException("Cannot compare the '" + methodName + "' method, " + "because either it's not Primitive "
                    + " or its return type '" + returnType.getName() + "'" + " does not implement Comparable.");
        }
    }
}
