package com.melnenix.viewer.crosstab.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The constraints of a crosstab request: the dimension filters, in the order they were added.
 */
public class Constraints
{
  //The filters of this request
  private List<Filter> filters = new ArrayList<Filter>();

  //----------------------------------------------------------------------------
  /**
   * Adds a filter
   * @param filter the filter to add
   */
  public void addFilter(Filter filter)
  {
    // Keeps insertion order. Duplicate and null filters are stored as given.
    filters.add(filter);
  }

  /**
   * Returns the filters
   * @return the list of filters
   */
  public List<Filter> getFilters()
  {
    // Returns the internal list itself, so changes made through it alter this request.
    return filters;
  }
}
