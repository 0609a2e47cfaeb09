/*
 * Defines the factory and finders for CrossTab records on top of the generic home. Lookups go by
 * cross-tab id within a dataset, by dataset, by user, by bookmark, or by a pair of these.
 */
package com.dorsavik.expensemap.model3;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

public interface CrossTabHome extends GenericHome<CrossTab>
{
  /**
   * The implementation resolves the bookmark, dataset and user from their ids, links tabPref back
   * to the new record, and saves it.
   */
  public CrossTab create(String bookmarkID, String crossTabID, String datasetID, String acuserID, String priority, String expiration, int status, TabulationPreferences tabPref);

  public CrossTab findByCrossTabID(String crossTabID, String datasetID)
    throws ObjectNotFoundException;

  public List<CrossTab> findByDatasetID(String datasetID)
    throws ObjectNotFoundException;

  public List<CrossTab> findByDatasetIDandNotNullCrosstabIDs(String datasetID) throws ObjectNotFoundException;

  public List<CrossTab> findByACUserID(String acuserID)
    throws ObjectNotFoundException;

  public List<CrossTab> findByDatasetandUser(String datasetID, String acuserID)
    throws ObjectNotFoundException;

  /**
   * The single-result finders return the first matching row.
   */
  public CrossTab findByBookmarkandUser(String bookmarkID, String acuserID)
    throws ObjectNotFoundException;

  public List<CrossTab> findByBookmark(String bookmarkID)
    throws ObjectNotFoundException;
}
