package com.dorsavik.expensemap.model3;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

/**
 * Lookup and creation of cross-tabs, fetched as a bean named crossTabHome.
 */
public interface CrossTabHome extends GenericHome<CrossTab>
{
  /**
   * The arguments are, in order: bookmark id, cross-tab id, dataset id, user id, priority,
   * expiration, state, and preferences.
   */
  public CrossTab create(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, int paramInt, TabulationPreferences paramTabulationPreferences);

  /**
   * Matches on both the cross-tab id and the dataset id, so the same cross-tab id may repeat
   * across datasets.
   */
  public CrossTab findByCrossTabID(String paramString1, String paramString2)
    throws ObjectNotFoundException;

  public List<CrossTab> findByDatasetID(String paramString)
    throws ObjectNotFoundException;

  public List<CrossTab> findByDatasetIDandNotNullCrosstabIDs(String paramString) throws ObjectNotFoundException;

  public List<CrossTab> findByACUserID(String paramString)
    throws ObjectNotFoundException;

  public List<CrossTab> findByDatasetandUser(String paramString1, String paramString2)
    throws ObjectNotFoundException;

  public CrossTab findByBookmarkandUser(String paramString1, String paramString2)
    throws ObjectNotFoundException;

  public List<CrossTab> findByBookmark(String paramString)
    throws ObjectNotFoundException;
}
