/*
 * A Spring repository bean named "crossTabHome" that creates and finds CrossTabImpl records
 * through the inherited generic home helpers. With SUPPORTS propagation at class level, methods
 * join a caller's transaction when one exists and otherwise run without one. Each finder passes
 * the name of a query declared on CrossTabImpl, with positional parameters in query order.
 * Model3Util.getCrossTabHome retrieves this bean by name.
 */
package com.dorsavik.expensemap.model3.impl;

import com.melnenix.framework.persistence.HibernateUUIDGenerator;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.CrossTabHome;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.TabulationPreferences;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("crossTabHome")
@Transactional(propagation=Propagation.SUPPORTS)
public class CrossTabHomeImpl extends AbstractGenericHomeImpl<CrossTab> 
implements CrossTabHome
{
  public CrossTabHomeImpl()
  {
    // Passing CrossTabImpl.class tells the generic base which entity class this home manages.
    super(CrossTabImpl.class);
  }

  public CrossTab create(String bookmarkID, String crossTabID, String datasetID, String acuserID, String priority, String expiration, int status, TabulationPreferences tabPref)
  {
    CrossTab rc = new CrossTabImpl();
    // The primary key is a new UUID string from the "uuidGenerator" bean, set before save.
    // CrossTabImpl's equals and hashCode depend on it from the start.
    rc
      .setId(ApplicationContextLocator.getBean(
      "uuidGenerator", HibernateUUIDGenerator.class)
      .generateId().toString());
    rc.setCrossTabId(crossTabID);
    try
    {
      // The bookmark, dataset and user are resolved by id in that order. An
      // ObjectNotFoundException from these lookups stops creation before anything is saved and is
      // rethrown unchecked, keeping its message. The same user is recorded as both owner and last
      // accessor.
      rc.setBookmark(BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookmarkID));
      rc.setDataset(Model3Util.getDataSetHome().findByPrimaryKey(datasetID));
      ACUser user = ModelUtil.getACManagerSession().getUserById(acuserID);
      rc.setAcUser(user);
      rc.setLastAccessedBy(user);
    }
    catch (ObjectNotFoundException e) {
      throw 
        new RuntimeException(
        "Unable to create CrossTab object due to exception " + 
        e.getMessage(), e);
    }

    rc.setExpiration(expiration);
    rc.setPriority(priority);
    rc.setState(status);
    // The last-accessed date must be set because its column is non-nullable.
    rc.setLastAccessedDate(new Date());
    rc.setTabulationPreference(tabPref);
    // tabPref must not be null; a null throws NullPointerException here, before save. Setting the
    // back-reference is what stores the link, because the preferences side owns the association.
    tabPref.setRefBkCrosstab(rc);
    // Both sides are linked before saving, and CrossTabImpl cascades all operations on this
    // association to the preferences.
    save(rc);
    return rc;
  }

  /**
   * The list finders pass false to executeQuery. The single-result finders pass true and return
   * element 0.
   */
  public List<CrossTab> findByACUserID(String acuserID) throws ObjectNotFoundException {
    return 
      executeQuery("CrossTab.byACUserID", false, new Object[] { acuserID });
  }

  public List<CrossTab> findByBookmark(String bookmarkID) throws ObjectNotFoundException {
    return 
      executeQuery("CrossTab.byBookmarkID", false, new Object[] { bookmarkID });
  }

  public CrossTab findByBookmarkandUser(String bookmarkID, String acuserID)
    throws ObjectNotFoundException
  {
    // When several rows match the bookmark and user, only the first is returned, and the query
    // sets no order.
    return 
      executeQuery("CrossTab.byBookmarkIDAndACUserID", 
      true, new Object[] { bookmarkID, acuserID }).get(0);
  }

  public CrossTab findByCrossTabID(String crossTabID, String datasetID)
    throws ObjectNotFoundException
  {
    // A match needs both the cross-tab id and the dataset id, bound in that order.
    return 
      executeQuery("CrossTab.byCrossTabID", true, new Object[] { crossTabID, datasetID }).get(0);
  }

  public List<CrossTab> findByDatasetID(String datasetID) throws ObjectNotFoundException {
    return 
      executeQuery("CrossTab.byDataset", false, new Object[] { datasetID });
  }

  public List<CrossTab> findByDatasetIDandNotNullCrosstabIDs(String datasetID) throws ObjectNotFoundException {
    // Applies the same dataset filter as findByDatasetID but drops records whose cross-tab id
    // column is null.
    return 
      executeQuery("CrossTab.byDatasetAndNotNullCrosstabs", 
      false, new Object[] { datasetID });
  }

  public List<CrossTab> findByDatasetandUser(String datasetID, String acuserID) throws ObjectNotFoundException {
    return executeQuery("CrossTab.byDatasetIDAndACUserID", 
      false, new Object[] { datasetID, acuserID });
  }

  /**
   * The base removal hook is empty here, so removing a cross tab does nothing extra beforehand.
   */
  @Override
  public void preRemove(CrossTab crossTab)
  {
  }
}
