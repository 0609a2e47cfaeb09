package com.melnenix.viewer.bookmark.helpers;

import com.melnenix.util.Pagination;
import com.melnenix.viewer.bookmark.forms.BookmarkForm;
import com.melnenix.viewer.bookmark.forms.BookmarkSearchContext;
import com.melnenix.viewer.bookmark.model.BookmarkViewBean;
import com.melnenix.viewer.bookmark.service.BookmarkSearchCriteria;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the bookmark (alerts) list of the session user: the bookmarks visible to the user in the
 * cube, narrowed by the search, then sorted and cut to the page asked for.
 */
public final class BookmarkActionHelper {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(BookmarkActionHelper.class);

	static final String SORT_NAME = "name";
	static final String SORT_CREATED_BY = "createdBy";
	static final String SORT_DATE_CREATED = "dateCreated";
	static final String SORT_DATE_LAST_UPDATED = "dateLastUpdated";
	static final String DESC = "desc";
	static final String SHOW_ALL = "showAll";
	/**
	 * Used when the pagination's page size is zero, which also keeps the divisions below from
	 * dividing by zero.
	 */
	static final int DEFAULT_PAGE_SIZE = 15;

	private BookmarkActionHelper() {
	}

	/**
	 * The bookmarks of the cube visible to the user, as list rows; with a search, only those whose
	 * name and creator contain the words searched and that were created between the dates given.
	 * 
	 * @param dataSet the data set of the session
	 */
	public static List<BookmarkViewBean> getBookmarkList(DataSet dataSet, CubeMeta cubeMeta, ACUser user,
			Locale locale, BookmarkSearchContext search) {
		BookmarkService bookmarkService = BookmarkServiceFactory.getBookmarkService();
		List<EMBookmark> bookmarks;
		// A search whose only fields are unreadable dates counts as no search, and the whole
		// visible list comes back.
		if (isSearchConditionNotNull(search, locale)) {
			BookmarkSearchCriteria criteria = bookmarkService.createCriteria();
			if (StringUtils.isNotBlank(search.getBookmarkName())) {
				criteria.nameContains(search.getBookmarkName().trim());
			}
			if (StringUtils.isNotBlank(search.getCreatedBy())) {
				criteria.creatorIs(search.getCreatedBy().trim());
			}
			Date fromDate = parseDate(search.getFromDate(), locale);
			if (fromDate != null) {
				criteria.setFromDate(fromDate);
			}
			Date toDate = parseDate(search.getToDate(), locale);
			if (toDate != null) {
				// the whole day searched up to
				criteria.setToDate(endOfDay(toDate));
			}
			bookmarks = bookmarkService.getAllVisibleBookmarksForUser(user, cubeMeta, criteria);
		} else {
			bookmarks = bookmarkService.getAllVisibleBookmarksForUser(user, cubeMeta);
		}

		List<BookmarkViewBean> bookmarkList = new ArrayList<BookmarkViewBean>(bookmarks.size());
		for (EMBookmark bookmark : bookmarks) {
			BookmarkViewBean view = new BookmarkViewBean();
			view.setId(bookmark.getId());
			view.setName(bookmark.getName());
			view.setDescription(bookmark.getDescription());
			// Bookmarks without a user keep createdBy null and owner unset.
			if (bookmark.getAcUser() != null) {
				view.setCreatedBy(bookmark.getAcUser().getDisplayName());
				view.setOwner(bookmark.getAcUser().equals(user));
			}
			view.setDateCreated(bookmark.getDateCreated());
			view.setDateLastUpdated(bookmark.getDateLastUpdated());
			bookmarkList.add(view);
		}
		return bookmarkList;
	}

	/**
	 * @return true when the search names a part of the name or creator, or a date that can be read
	 *         in the locale
	 */
	public static boolean isSearchConditionNotNull(BookmarkSearchContext search, Locale locale) {
		// The dates are parsed here and then again in getBookmarkList.
		return search != null
				&& (StringUtils.isNotBlank(search.getBookmarkName()) || StringUtils.isNotBlank(search.getCreatedBy())
						|| parseDate(search.getFromDate(), locale) != null || parseDate(search.getToDate(), locale) != null);
	}

	/**
	 * Sorts the list by the column and order of the pagination (by name where none is given), notes
	 * the total in the pagination, and returns the rows of the page the form's action asks for
	 * ("getFirst", "getPrev", "getNext", "getLast", "getCurrent", "showAll"), their dates written in
	 * the user's date and time format.
	 */
	public static List<BookmarkViewBean> trimList(List<BookmarkViewBean> bookmarkList, Locale locale,
			BookmarkForm bookmarkForm, ZSession zs, HttpServletRequest request, Pagination pagination) {

		sortList(bookmarkList, locale, pagination.getListSortColumnName(), pagination.getListSortOrder());

		int totalRec = bookmarkList.size();
		pagination.setTotalRec(totalRec);

		String theAction = bookmarkForm.getTheAction();
		if (StringUtils.isEmpty(theAction)) {
			theAction = request.getParameter("theAction");
		}
		if (StringUtils.isEmpty(theAction)) {
			theAction = Pagination.GET_FIRST;
		}

		int startRec = pagination.getStartRec();
		int pageSize = pagination.getPageSize() == 0 ? DEFAULT_PAGE_SIZE : pagination.getPageSize();
		int start = 0;
		if (SHOW_ALL.equalsIgnoreCase(theAction)) {
			// showAll uses the configured maximum as the page size and starts at the first row.
			pageSize = ExpenseMapAppProperties.getMaxRecordsPerListPage();
		} else if (Pagination.GET_PREV.equalsIgnoreCase(theAction)) {
			// startRec is one-based and start is zero-based. With startRec 16 and pageSize 15,
			// getPrev gives 0 and getNext gives 30.
			start = startRec - pageSize - 1;
		} else if (Pagination.GET_NEXT.equalsIgnoreCase(theAction)) {
			start = startRec + pageSize - 1;
		} else if (Pagination.GET_LAST.equalsIgnoreCase(theAction)) {
			// For example, 31 rows at 15 a page make 3 pages, so start is 30.
			int numPages = (totalRec % pageSize == 0) ? totalRec / pageSize : totalRec / pageSize + 1;
			start = (numPages - 1) * pageSize;
		} else if (Pagination.GET_CURRENT.equalsIgnoreCase(theAction)) {
			start = startRec - 1;
		}
		// a page past the end starts at the last page
		if (start >= totalRec && totalRec > 0) {
			// For example, 30 rows at 15 a page with start 30 give (29 / 15) * 15 = 15.
			start = ((totalRec - 1) / pageSize) * pageSize;
		}
		// getPrev from the first page goes negative: 1 - 15 - 1 = -15.
		if (start < 0) {
			start = 0;
		}
		// limitRec is the zero-based exclusive end, which is also the one-based last row shown.
		// With no rows, start and limitRec are 0 and the page is empty.
		int limitRec = Math.min(start + pageSize, totalRec);
		pagination.setPageSize(pageSize);
		// Stored one-based, which the getPrev, getNext and getCurrent arithmetic expects on the
		// next call.
		pagination.setStartRec(start + 1);
		pagination.setLimitRec(limitRec);

		// Dates are written in the user's time zone, while parseDate and endOfDay use the JVM
		// default.
		DateFormat formatter = new SimpleDateFormat(zs.getUser().getDateFormat() + " "
				+ ExpenseMapAppProperties.getTimeFormat());
		formatter.setTimeZone(zs.getUser().getTimeZone());
		List<BookmarkViewBean> page = new ArrayList<BookmarkViewBean>(Math.max(limitRec - start, 0));
		for (int i = start; i < limitRec; i++) {
			BookmarkViewBean view = bookmarkList.get(i);
			// The views are the same objects as in bookmarkList, so the formatted strings stay on
			// them.
			if (view.getDateCreated() != null) {
				view.setDateCreatedStr(formatter.format(view.getDateCreated()));
			}
			if (view.getDateLastUpdated() != null) {
				view.setDateLastUpdatedStr(formatter.format(view.getDateLastUpdated()));
			}
			page.add(view);
		}
		return page;
	}

	private static void sortList(List<BookmarkViewBean> bookmarkList, Locale locale, String sortBy, String sortOrder) {
		final Collator collator = Collator.getInstance(locale);
		Comparator<BookmarkViewBean> comparator;
		if (SORT_CREATED_BY.equalsIgnoreCase(sortBy)) {
			comparator = new Comparator<BookmarkViewBean>() {
				public int compare(BookmarkViewBean o1, BookmarkViewBean o2) {
					return compareText(collator, o1.getCreatedBy(), o2.getCreatedBy());
				}
			};
		} else if (SORT_DATE_CREATED.equalsIgnoreCase(sortBy)) {
			comparator = new Comparator<BookmarkViewBean>() {
				public int compare(BookmarkViewBean o1, BookmarkViewBean o2) {
					return compareDates(o1.getDateCreated(), o2.getDateCreated());
				}
			};
		} else if (SORT_DATE_LAST_UPDATED.equalsIgnoreCase(sortBy)) {
			comparator = new Comparator<BookmarkViewBean>() {
				public int compare(BookmarkViewBean o1, BookmarkViewBean o2) {
					return compareDates(o1.getDateLastUpdated(), o2.getDateLastUpdated());
				}
			};
		} else {
			comparator = new Comparator<BookmarkViewBean>() {
				public int compare(BookmarkViewBean o1, BookmarkViewBean o2) {
					return compareText(collator, o1.getName(), o2.getName());
				}
			};
		}
		if (DESC.equalsIgnoreCase(sortOrder)) {
			// Reversing also moves null dates and empty text from the start of the list to the
			// end.
			comparator = Collections.reverseOrder(comparator);
		}
		// The caller's list is sorted in place.
		Collections.sort(bookmarkList, comparator);
	}

	/** Empty text sorts first. */
	private static int compareText(Collator collator, String s1, String s2) {
		// Lowering the case first means the collator never orders by case.
		return collator.compare(s1 == null ? "" : s1.toLowerCase(), s2 == null ? "" : s2.toLowerCase());
	}

	/** A missing date sorts first. */
	private static int compareDates(Date d1, Date d2) {
		if (d1 == null) {
			return d2 == null ? 0 : -1;
		}
		return d2 == null ? 1 : d1.compareTo(d2);
	}

	/**
	 * The date typed in the locale's short form, or null where blank or not a date.
	 */
	private static Date parseDate(String text, Locale locale) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		// Strict parsing: in a month-first locale, "13/45/20" fails and counts as no date instead
		// of rolling into a later month.
		format.setLenient(false);
		try {
			// parse reads only from the start of the text, so trailing characters after a valid
			// date are accepted.
			return format.parse(text.trim());
		} catch (ParseException e) {
			LOGGER.debug("parseDate", "Not a date: " + text);
			return null;
		}
	}

	private static Date endOfDay(Date date) {
		// Uses the JVM default time zone, as parseDate does.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}
}
