/*
 * Finds the bookmarks of one cube by building a JPQL string from the criteria and then binding a
 * parameter for each filter that is set. prepareSearchQuery and getBookmarks test the same null
 * checks, so each named parameter bound here appears in the query text and the reverse; the two
 * must change together. Permission filtering joins each bookmark to its security object, the roles
 * allowed on it, and those roles' users.
 */
package com.dorsavik.cubem.dao.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.dao.BookmarkDao;
import com.dorsavik.cubem.dao.BookmarkObjectSelectionCriteria;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.impl.EMBookmarkImpl;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class BookmarkDaoImpl extends GenericEntityManagerDao<EMBookmark> implements BookmarkDao {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(BookmarkDaoImpl.class);

    private EntityManager em;
    
	public BookmarkDaoImpl(EntityManager em) {
		super(EMBookmarkImpl.class,em);
		this.em = em;
	}

	@SuppressWarnings("unchecked")
	public List<EMBookmark> getBookmarks(CubeMeta cubeMeta, ACUser user, BookmarkObjectSelectionCriteria criteria) {

		// Binding a name that is not in the query text makes JPA's setParameter throw
		// IllegalArgumentException, so this text must come from the same criteria whose values are
		// bound below.
		Query query = em.createQuery(prepareSearchQuery(criteria));
		query.setParameter("cubeMetaId", cubeMeta.getId());
		
		if (criteria.getBookmarkViewPermission() != null) {
			// one parameter per permission column (perm0..perm5) in the query
			for (int i = 0; i < 6; i++) {
				// The one permission is bound to perm0 through perm5, so a role matches if any of
				// its six permission slots equals it.
				query.setParameter("perm" + i, criteria.getBookmarkViewPermission());
			}
			query.setParameter("user", user);
		}
		if (criteria.getBookmarkTypeIn() != null) {
			// The varargs array is wrapped as a list for the collection parameter of "in (:type)".
			query.setParameter("type", Arrays.asList(criteria.getBookmarkTypeIn()));
		}
		if (criteria.getBookmarkStatusIn() != null) {
			query.setParameter("status", Arrays.asList(criteria.getBookmarkStatusIn()));
		}
		if (criteria.getNamePattern() != null) {
			query.setParameter("name", criteria.getNamePattern());
		}
		if (criteria.getFromDate() != null) {
			query.setParameter("fromDate", criteria.getFromDate());
		}
		if (criteria.getToDate() != null) {
			query.setParameter("toDate", criteria.getToDate());
		}
		if (criteria.getCreatorDisplayName() != null) {
			query.setParameter("uName", criteria.getCreatorDisplayName());
		}
		return (List<EMBookmark>)query.getResultList();
	}

	private String prepareSearchQuery (BookmarkObjectSelectionCriteria criteria) {

		// Distinct is used because the joins to roles and users can give one row per matching role
		// for the same bookmark.
		StringBuilder selectQuery = new StringBuilder("select distinct b from EMBookmarkImpl b ");
		
		if (criteria.getBookmarkViewPermission() != null) {
			selectQuery.append("join b.securityObject so ").
				append("join so.rolesAllowed pr ").
				append("join pr.role.users user ").
				append("where (pr.allPermissions = true or pr.permission1=:perm0 or pr.permission2=:perm1 or pr.permission3=:perm2 ").
				append("        or pr.permission4 = :perm3  or pr.permission5 = :perm4  or pr.permission6 = :perm5 ) ").
				append("and user = :user and ");
		} else {
			selectQuery.append("where ");
		}
		// The cube clause is always present, so each optional filter below can begin with "and".
		selectQuery.append("b.cubeMeta.id = :cubeMetaId ");
		
		if (criteria.getBookmarkTypeIn() != null) {
			selectQuery.append("and b.type in (:type) ");
		}
		if (criteria.getBookmarkStatusIn() != null) {
			selectQuery.append("and b.status in (:status) ");
		}
		if (criteria.getNamePattern() != null) {
			// The pattern goes to "like" as given, so the caller supplies any wildcards; the same
			// holds for uName.
			selectQuery.append("and b.name like :name ");
		}
		if (criteria.getFromDate() != null) {
			// On Oracle the creation timestamp is cut to a day through to_char and to_date, and
			// elsewhere through date(), so the date filters compare by calendar day of
			// dateCreated.
			if ("Oracle".equalsIgnoreCase(ExpenseMapAppProperties.getDatabaseVendor())) {
				selectQuery.append("and to_date(to_char(b.dateCreated, 'YYYY-MM-DD'), 'YYYY-MM-DD' ) >= :fromDate ");
			} else {
				selectQuery.append("and date(b.dateCreated) >= :fromDate ");
			}
		}
		if (criteria.getToDate() != null) {
			if ("Oracle".equalsIgnoreCase(ExpenseMapAppProperties.getDatabaseVendor())) {
				selectQuery.append("and to_date(to_char(b.dateCreated, 'YYYY-MM-DD'), 'YYYY-MM-DD' ) <= :toDate ");
			} else {
				selectQuery.append("and date(b.dateCreated) <=:toDate ");
			}
		}
		if (criteria.getCreatorDisplayName() != null) {
			selectQuery.append("and b.acUser.displayName like :uName ");
		}
		LOGGER.debug("prepareSearchQuery : final select query", selectQuery.toString());
		
		return selectQuery.toString();
	}

	public BookmarkObjectSelectionCriteria createCriteria() {

		return new BookmarkObjectSelectionCriteriaImpl();
	}
	
}
