/*
 * Defines how security filters are created, each tying a name and a Filter to a DataSet, and how
 * they are listed by dataset id or by filter name.
 */
package com.dorsavik.expensemap.model3;

import com.dorsavik.cubem.model.Filter;
import com.dorsavik.dao.GenericHome;

import java.util.List;

public interface SecurityFilterHome extends GenericHome<SecurityFilter>
{
  public SecurityFilter create(String name, DataSet ds, Filter filter);

  public List<SecurityFilter> findByDatasetId(String datasetId);

  public List<SecurityFilter> findBySecurityFilterName(String securityFilterName);
}
