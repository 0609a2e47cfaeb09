package com.dorsavik.expensemap.model3;

import com.dorsavik.cubem.model.Filter;
import com.dorsavik.dao.GenericHome;

import java.util.List;

/**
 * Lookup and creation of security filters, each bound to a dataset and a filter.
 */
public interface SecurityFilterHome extends GenericHome<SecurityFilter>
{
  public SecurityFilter create(String paramString, DataSet paramDataSet, Filter paramFilter);

  public List<SecurityFilter> findByDatasetId(String paramString);

  public List<SecurityFilter> findBySecurityFilterName(String paramString);
}
