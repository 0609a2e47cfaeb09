/*
 * Writes transaction report output for a viewer session to a PrintWriter, either as HTML table
 * markup or as CSV text. buildMemberContext writes a breadcrumb block: a row of measure names,
 * then a row with the selected member's hierarchy path and its rolled-up measure values, which
 * getNodeRollup gets from the OLAP service. The heading and data methods walk
 * transAttr.getReportColumnNames() in the same iteration order, so heading and cell positions line
 * up. Each entry must contain a ':' because its second colon-separated segment is used as the
 * column name. showData closes the TABLE, BODY and HTML elements, so it has to be the last writer
 * of an HTML page. The count methods print localized "n of m transactions" messages.
 */
package com.melnenix.viewer.transaction.util;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.melnenix.viewer.util.PaginationUtil;
import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ResultSetTableComponent;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.Util;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Mixes static helpers with instance methods; the instance methods read no fields, so any instance
 * can be used.
 */
public class TransactionsUtil {
	/**
	 * Used only by the wrap-and-rethrow handlers in buildMemberContext, showData and showCsvData.
	 */
	private static final ClassLogger logger = ClassLogger
			.getInstance(TransactionsUtil.class);

	/**
	 * True whenever Double.parseDouble accepts the text, which includes "NaN", "Infinity" and
	 * values with surrounding whitespace. Null makes parseDouble throw, so null gives false;
	 * callers pass String.valueOf(oval), which turns a null cell into "null", also false.
	 */
	public static boolean isNumeric(final String val) {
		try {
			Double.parseDouble(val);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * The preferences bean is looked up by name on every call, and the result is true when at
	 * least one transaction report column is stored for the session's user and cube.
	 */
	public static boolean preferenceTransactionColumnsExist(final ZSession zs)
			throws Exception {
		// Check if there are any transaction report columns for the user/cube
		final ACUser user = zs.getUser();
		final CubeMeta sessionCube = zs.getCubeMeta();
		final UserPreferencesService userPrefMgr = ApplicationContextLocator
				.getBean("userPreferencesManager",
						UserPreferencesService.class);
		final List<ColumnMeta> userCols = userPrefMgr
				.getTransactionReportColumns(user, sessionCube);
		return userCols.size() > 0;
	}

	/**
	 * isCsv chooses CSV over HTML, and isExport matters only on the HTML path, where it picks the
	 * Excel breadcrumb formatter for values. Both rows skip hybrid and cal-in-cal measures and
	 * print only measures whose percentage-of setting is the default, so heading and value columns
	 * match.
	 */
	public static void buildMemberContext(final PrintWriter out,
			final ViewerCube viewerCube, final TransactionAttributes transAttr,
			final String memberColumnHeaderText, final boolean isCsv,
			final boolean isExport) {
		try {
			final ZSession zs = viewerCube.getZSession();
			// The export number format is used for value formatting even when isExport is false.
			final String numberFormat = zs.getUser().getExportNumberFormat();
			final String csvSep = ",";
			final Cube objCube = CubeServiceProvider.getCubeService().getCube(
					zs.getCubeMeta().getId());
			// The same preference array drives both rows and is passed to getNodeRollup, so the
			// rollup node holds a value for every name looked up below.
			final MeasureInfo[] measurePrefs = PreferenceUtil
					.getAllMeasureInfoPreferences(zs.getUser(), zs
							.getCubeMeta().getDimensionByName(
									transAttr.getSelectedDimension()), true,
							false, false, zs.getVirtualCurrencySymbol());
			final DimensionMeta dimMeta = zs.getCubeMeta().getDimensionByName(
					transAttr.getSelectedDimension());
			final MetadataNameResolver nameResolver = CustomLocalizationFactory
					.getInstance(zs.getUser().getLocale());

			int mIndex;
			MeasureInfo pref;

			// member context
			if (!isCsv) {
				out.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
				out.println("<TR>");

				out
						.println("<TD><SPAN CLASS=\"breadcrumb\">&nbsp;&nbsp;</SPAN><SPAN CLASS=\"breadcrumbhead\">"
								+ memberColumnHeaderText
								+ "</SPAN><SPAN CLASS=\"breadcrumb\">&nbsp;&nbsp;</SPAN></TD>");

				// measure headings
				for (mIndex = 0; mIndex < measurePrefs.length; mIndex++) {
					pref = measurePrefs[mIndex];

					if (!cannotAddMeasureToBreadCrumb(pref)) {
						pref.setLocalizedDisplayName(zs.getUser().getLocale());

						// % measures treated as ratios of other measures are
						// not
						// presented here
						if (pref.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
							out
									.println("<TD ALIGN=\"right\"><SPAN CLASS=\"breadcrumb\">&nbsp;&nbsp;</SPAN><SPAN CLASS=\"breadcrumbhead\">"
											+ pref.getLocalizedDisplayName()
											+ "</SPAN><SPAN CLASS=\"breadcrumb\">&nbsp;&nbsp;</SPAN></TD>");
						}
					}
				}

				out.println("</TR>");
			} else {
				out.print("\"" + memberColumnHeaderText + "\"" + csvSep); // csv
				for (mIndex = 0; mIndex < measurePrefs.length; mIndex++) {
					final MeasureInfo measure = measurePrefs[mIndex];

					if (!cannotAddMeasureToBreadCrumb(measure)) {
						measure.setLocalizedDisplayName(zs.getUser()
								.getLocale());
						// The separator depends on the array index and not on whether the previous
						// measure was printed. A measure that is excluded by the percentage check
						// therefore still leaves an empty field. The value row uses the same rule,
						// so CSV columns stay aligned.
						if (mIndex > 0) {
							out.print(csvSep);
						}

						if (measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
							// CSV headings are passed through TableViewUtil.decode, while HTML
							// headings above are written as given.
							out.print("\""
									+ TableViewUtil.decode(measure
											.getLocalizedDisplayName()) + "\"");
						}
					}
				}
				out.println();
			}
			// Path text and node for the selected member both come from the cube service; the node
			// supplies the root level for the rollup.
			final Dimension cubeDim = objCube.getDimension(transAttr
					.getSelectedDimension());

			final String hierchyString = CubeServiceProvider.getCubeService()
					.getHierarchyStr(objCube, cubeDim,
							transAttr.getSelectedDimMember());
			final DimensionNode node = CubeServiceProvider.getCubeService()
					.getNode(objCube, cubeDim,
							transAttr.getSelectedDimMember());

			final ViewerTreeNode vTreeNode = getNodeRollup(viewerCube,
					transAttr, objCube, measurePrefs, dimMeta, cubeDim, node);

			if (!isCsv) {
				out.println("<TR>");

				out.print("<TD CLASS=\"breadcrumb\">&nbsp;&nbsp;");
				// When the trimmed path equals the dimension's name, only the display name is
				// shown. Otherwise the path is appended: for a dimension displayed as "Supplier"
				// with path "Acme", the cell reads "Supplier &gt; Acme".
				if (dimMeta.getName().equals(hierchyString.trim())) {
					out.print(nameResolver.getDimensionDisplayName(dimMeta));
				} else {
					out
							.print(nameResolver.getDimensionDisplayName(dimMeta)
									+ " &gt; "
									+ EncodeUtil
											.encodeHTMLSensitiveChar(hierchyString));
				}
				out.println("&nbsp;&nbsp;</TD>");

				for (int index = 0; index < measurePrefs.length; index++) {
					final MeasureInfo measure = measurePrefs[index];

					if (!cannotAddMeasureToBreadCrumb(measure)) {
						// Stays 0.0 only for measures that are filtered out, and those are never
						// printed.
						double measureValue = 0.0;
						if (measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
							measureValue = vTreeNode.getMeasureValue(measure
									.getName());

							// Export output uses the Excel breadcrumb formatter; page output uses
							// the plain measure formatter. Both use the export number format.
							if (isExport) {
								out
										.println("<TD ALIGN=\"right\" CLASS=\"breadcrumb\" NOWRAP>&nbsp;&nbsp;"
												+ FormatUtil
														.formatMeasureValueForExcelExportBreadCrumb(
																measure,
																measureValue,
																numberFormat)
												+ "&nbsp;&nbsp;</TD>");
							} else {
								out
										.println("<TD ALIGN=\"right\" CLASS=\"breadcrumb\" NOWRAP>&nbsp;&nbsp;"
												+ FormatUtil.formatMeasure(
														measure, measureValue,
														numberFormat)
												+ "&nbsp;&nbsp;</TD>");
							}
						}
					}
				}
				out.println("</TR>");
			} else {
				// In CSV the path is written inside quotes as it stands, with no HTML encoding.
				if (dimMeta.getName().equals(hierchyString.trim())) {
					out.print("\""
							+ nameResolver.getDimensionDisplayName(dimMeta)
							+ "\"" + csvSep);
				} else {
					out.print("\""
							+ nameResolver.getDimensionDisplayName(dimMeta)
							+ " > " + hierchyString + "\"" + csvSep);
				}

				for (int index = 0; index < measurePrefs.length; index++) {
					final MeasureInfo measure = measurePrefs[index];

					if (!cannotAddMeasureToBreadCrumb(measure)) {

						if (index > 0) {
							out.print(csvSep);
						}

						if (measure.getIvPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DEFAULT) {
							// The CSV value always uses formatMeasure, whatever isExport is.
							out.print("\""
									+ FormatUtil.formatMeasure(measure,
											vTreeNode.getMeasureValue(measure
													.getName()), numberFormat)
									+ "\"");
						}
					}
				}
				out.println();
			}

			if (!isCsv) {
				out.println("</TABLE>");
			}
		} catch (final Exception e) {

			// The method declares no checked exceptions, so EmSystemException is unchecked. It
			// passes through untouched; any other failure is logged once and wrapped with the
			// transaction page error key, so callers only ever see EmSystemException.
			if (e instanceof EmSystemException) {
				throw (EmSystemException) e;
			} else {

				final EmSystemException err = new EmSystemException(
						"errkey.transaction.page.exception.10001",
						e.getMessage(), e);
				logger.error("buildMemberContext :: ", "UNKNOWN Exception : "
						+ e.getMessage(), err);

				throw err;
			}
		}
	}

	/**
	 * Hybrid and cal-in-cal measures are kept out of both breadcrumb rows and out of both output
	 * formats.
	 */
	private static boolean cannotAddMeasureToBreadCrumb(
			final MeasureInfo measure) {
		return measure.getMeasure().isHybridMeasure()
				|| measure.getMeasure().isCalInCalMeasure();
	}

	/**
	 * Builds the rollup request around the selected member. It sets currency conversion, locale,
	 * dimension names, the member as root at the node's own level, the user name, the dimension
	 * depth, the "full_nm" detail column both as an attribute and as one to populate, every
	 * measure that has currency conversion info, and a leaf filter clause. It then wraps the OLAP
	 * result in a ViewerTreeNode that carries the measure preferences.
	 */
	private static ViewerTreeNode getNodeRollup(final ViewerCube viewerCube,
			final TransactionAttributes transAttr, final Cube objCube,
			final MeasureInfo[] measurePrefs, final DimensionMeta dimMeta,
			final Dimension cubeDim, final DimensionNode node)
			throws CubeException {

		final TreeNodeAttributes attr = new TreeNodeAttributes();
		attr.setVirtualCurrencyConversionFactor(viewerCube.getZSession()
				.getVirtualCurrencyConversionFactor());
		attr.setLocale(viewerCube.getZSession().getUser().getLocale());
		attr.setDimensionName(dimMeta.getName());
		final String dimensionDisplayName = CustomLocalizationFactory
				.getInstance(viewerCube.getZSession().getUser().getLocale())
				.getDimensionDisplayName(dimMeta);
		// Falls back to the raw dimension name when the resolver returns null.
		attr
				.setDimensionDisplayName(dimensionDisplayName != null ? dimensionDisplayName
						: dimMeta.getName());
		attr.setRootNodeId(transAttr.getSelectedDimMember());
		attr.setRootLevel(node.getLevel());
		attr.setUsername(viewerCube.getZSession().getUser().getName());
		attr.setTotalDimensionLevels(cubeDim.getLevels());
		final DetailColumn column = cubeDim.getColumnByName("full_nm");
		attr.addAttribute(column);
		attr.addAttributeToPopulate(column);
		for (final Measure measure : CubemUtil
				.getMeasuresWithCurrencyConverionInfo(objCube, viewerCube
						.getZSession().getCubeMeta())) {
			attr.addMeasure(measure);
		}
		// The two branches differ only in the last argument, which mirrors
		// transAttr.isIncludeConstraints(); both honour the cube's session-filter flag.
		if (transAttr.isIncludeConstraints()) {
			attr.setFilterSqlWhereClause(FilterService.getInstance()
					.getLeafConstraintClause(objCube, viewerCube.getZSession(),
							viewerCube.isSessionFilterIncluded(), true));
		} else {
			attr.setFilterSqlWhereClause(FilterService.getInstance()
					.getLeafConstraintClause(objCube, viewerCube.getZSession(),
							viewerCube.isSessionFilterIncluded(), false));
		}
		final ViewerTreeNode vTreeNode = new ViewerTreeNode(
				CubeServiceProvider.getOlapService().getDimensionNodeRollup(
						cubeDim, attr), objCube.getName(), measurePrefs, 0, 0);
		return vTreeNode;
	}

	/**
	 * A count above the configured maximum prints the maximum and the count with a trailing
	 * period. A count equal to the maximum or below it prints the count twice. Raw Integer
	 * arguments are formatted by MessageFormat for the locale, and only the over-limit total goes
	 * through the user's number format.
	 */
	public static void showNumTxnRows(final PrintWriter out, final int txnCount,
			final Locale locale, final String numberFormat) {
		// Show as x of y transactions displayed to the user
		EmResourceBundle bundle = null;
		bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
				locale);
		final DecimalFormat formNum = FormatUtil.getDecimalFormat(numberFormat);
		final MessageFormat formatter = new MessageFormat("");
		formatter.setLocale(locale);
		// For example, with a maximum of 5000, a count of 12000 takes this branch and 5000 takes
		// the other.
		if (txnCount > ExpenseMapAppProperties.getMaxDisplayTransaction()) {
			final Object[] messageArguments = {
					ExpenseMapAppProperties.getMaxDisplayTransaction(),
					FormatUtil.formatCount(formNum, txnCount) };
			formatter
					.applyPattern(bundle
							.getValue("ui.message.Maximum.n.of.m.transactions.displayed.at.a.time"));
			final String output = formatter.format(messageArguments);
			out.print(output + ".");
		} else {
			final Object[] messageArguments = { txnCount, txnCount };
			formatter
					.applyPattern(bundle
							.getValue("ui.message.n.of.m.transactions.displayed"));
			final String output = formatter.format(messageArguments);
			out.print(output);
		}

	}

	/**
	 * The row-count and offset parameters are reassigned only locally. With exportOption -1 the
	 * row count becomes txnCount; with -2 both values come from PaginationUtil for currentPageNo.
	 * Any other option uses the caller's values unchanged.
	 */
	public static void showNumTxnRowsForExport(final PrintWriter out,
			final int txnCount, int noOfRowsToDisplay, final Locale locale,
			final String numberFormatLocale, final boolean isCsv,
			int currentPageNo, int offSet, final int exportOption) {
		// Show as x of y transactions displayed to the user
		EmResourceBundle bundle = null;
		bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
				locale);
		final DecimalFormat formNum = FormatUtil
				.getDecimalFormat(numberFormatLocale);
		final MessageFormat formatter = new MessageFormat("");
		formatter.setLocale(locale);

		if (exportOption == -1) {
			noOfRowsToDisplay = txnCount;
		} else if (exportOption == -2) {
			// The page window is the begin and end index that PaginationUtil derives from the page
			// number, page size and total.
			final PaginationUtil util = new PaginationUtil(currentPageNo,
					noOfRowsToDisplay, txnCount);
			offSet = util.getCurrentPageBeginIndex();
			noOfRowsToDisplay = util.getCurrentPageEndIndex();
		}

		// The offset is formatted without the user's DecimalFormat, while the row count and total
		// are formatted with it.
		final Object[] messageArguments = {
				FormatUtil.formatCount(offSet),
				FormatUtil.formatCount(formNum, noOfRowsToDisplay),
				FormatUtil.formatCount(formNum, txnCount) };
		if (isCsv) {
			formatter
					.applyPattern(bundle
							.getValue("ui.message.n.of.m.transactions.displayed.for.csv"));
			final String output = formatter.format(messageArguments);
			// The whole CSV message is written as one quoted field with no line break after it.
			out.print("\"" + output + "\"");
		} else {
			formatter
					.applyPattern(bundle
							.getValue("ui.message.n.of.m.transactions.displayed.for.excel"));
			final String output = formatter.format(messageArguments);
			out.print(output);
		}

	}

	/**
	 * Opens a table and a row, then writes one grey heading cell per report column. The heading
	 * text comes from formatMeasureColumnHeading, using the column's second colon segment and its
	 * display name.
	 */
	public void showColumnHeading(final PrintWriter pout,
			final TransactionAttributes transAttr, final ZSession zs) {
		pout.println("<TABLE>");
		pout.println("<TR>");
		final MeasureInfo[] measurePrefs = PreferenceUtil
				.getAllMeasureInfoPreferences(zs.getUser(), zs
						.getCubeMeta().getDimensionByName(
								transAttr.getSelectedDimension()), true,
						false, false, zs.getVirtualCurrencySymbol());

		// Get the column names of the query from the transAttr object itself
		final Set<String> columnNames = transAttr.getReportColumnNames();
		// Iteration order of this set must match the order that showData reads cells in, because
		// cells are matched to headings by position only.
		for (String strColumnheader : columnNames) {
			final String colName = strColumnheader.split(":")[1];
			strColumnheader = ResultSetTableComponent.formatMeasureColumnHeading(
					measurePrefs, colName, transAttr
							.getReportColumnDisplayName(strColumnheader));
			pout.println("<TD nowrap bgcolor=\"#C0C0C0\">" + strColumnheader
					+ " </TD>");
		}
	}

	/**
	 * Headings are decoded, comma-separated and unquoted, and the line ends with a newline.
	 */
	public void showCsvColumnHeading(final PrintWriter pout,
			final TransactionAttributes transAttr, final ZSession zs) {
		final MeasureInfo[] measurePrefs = PreferenceUtil
				.getAllMeasureInfoPreferences(zs.getUser(), zs
						.getCubeMeta().getDimensionByName(
								transAttr.getSelectedDimension()), true,
						false, false, zs.getVirtualCurrencySymbol());

		// Get the column names of the query from the transAttr object itself
		final Set<String> columnNames = transAttr.getReportColumnNames();
		int colNum = 0;
		for (String strColumnheader : columnNames) {
			final String colName = strColumnheader.split(":")[1];
			strColumnheader = ResultSetTableComponent.formatMeasureColumnHeading(
					measurePrefs, colName, transAttr
							.getReportColumnDisplayName(strColumnheader));
			if (colNum > 0) {
				pout.print(",");
			}
			pout.print(TableViewUtil.decode(strColumnheader));
			colNum++;
		}
		pout.println();
	}

	/**
	 * Writes one HTML row per result row, with cells in the order of the report columns. Spend
	 * columns with numeric text are formatted with the export format when isExcell is set and with
	 * the user's display format otherwise. Dates use the user's date format, and all other values
	 * are HTML-encoded.
	 */
	public void showData(final ZResultSet zRs, final PrintWriter pout,
			final TransactionAttributes transAttr, final ZSession zs,
			final boolean isExcell) {
		final Set<String> columnNames = transAttr.getReportColumnNames();
		final String numberFormat = zs.getUser().getNumberFormat();
		final String dateFormat = zs.getUser().getDateFormat();
		final String exportNumberFormat = zs.getUser().getExportNumberFormat();
		try {

			final MeasureInfo[] measurePrefs = PreferenceUtil
					.getAllMeasureInfoPreferences(zs.getUser(), zs.getCubeMeta()
							.getDimensionByName(transAttr.getSelectedDimension()),
							true, false, false, zs.getVirtualCurrencySymbol());

			// The column class is looked up at index + 1 while the value is read at index, so the
			// two accessors are one apart. Keep them paired if either changes. Class.forName
			// failing on a column class name ends up in the wrapping handler below.
			while (zRs.next()) {
				pout.println("<TR>");
				int index = 0;
				for (String strColumnheader : columnNames) {
					Object oval = null;
					// Double columns are read as strings
					if (Double.class
							.isAssignableFrom(Class.forName(zRs
									.getResultSetMetaData().getColumnClassName(
											index + 1)))) {

						oval = zRs.getString(index);
					} else {
						oval = zRs.getObject(index);
					}
					final String colName = strColumnheader.split(":")[1];

					pout.print("<TD nowrap");
					// The first column is shaded. Other non-String cells are right-aligned,
					// including nulls, but Double columns are not, because they were read as
					// strings above.
					if (index == 0) {
						pout.print(" bgcolor=\"#C0C0C0\" ");
					} else if (!(oval instanceof String)) {
						pout.print(" ALIGN=\"right\" ");
					}

					// A spend column whose value is null reaches isNumeric as "null", fails the
					// check and falls through to the empty-string branch.
					if (ResultSetTableComponent.checkColumnNameForSpend(colName,
							measurePrefs)
							&& isNumeric(String.valueOf(oval))) {
						pout.print(">");
						final double val = Util.toDouble(oval);
						String formattedValue = null;
						if (isExcell) {
							formattedValue = ResultSetTableComponent
									.formatSpend(measurePrefs, colName, val,
											exportNumberFormat, isExcell);
						} else {
							formattedValue = ResultSetTableComponent
									.formatSpend(measurePrefs, colName, val,
											numberFormat, isExcell);
						}
						pout.print(formattedValue);
					} else if (oval instanceof Date) {
						pout.print(">");
						// A new formatter is built for each date cell, using the user's date
						// format pattern.
						final DateFormat formatter = new SimpleDateFormat(
								dateFormat);
						final String dval = formatter.format(oval);
						pout.print(dval);
					} else {
						if (oval == null) {
							oval = "";
						}
						// When the application property is set, the cell gets the x:str attribute
						// before its content.
						if (ExpenseMapAppProperties
								.isRetainExportExcelCellValue()) {
							pout.print(" x:str >");
						} else {
							pout.print(">");
						}
						pout.print(EncodeUtil.encodeHTMLSensitiveChar(String
								.valueOf(oval)));
					}

					pout.println("</TD>");
					index++;
				}
				pout.println("</TR>");
			}
			// Ends the whole document, so nothing may be written after this method.
			pout.println("</TABLE>");
			pout.println("</BODY>");
			pout.println("</HTML>");
		} catch (final Exception e) {

			if (e instanceof EmSystemException) {
				throw (EmSystemException) e;
			} else {

				final EmSystemException err = new EmSystemException(
						"errkey.transaction.page.exception.10001",
						e.getMessage(), e);
				logger.error("showData :: ", "UNKNOWN Exception : "
						+ e.getMessage(), err);

				throw err;
			}
		}
	}

	/**
	 * Writes one CSV line per result row. Spend values use the export number format and are
	 * quoted, strings are quoted with every double quote removed, and dates are formatted with the
	 * user's pattern unquoted. Other values, with null as empty, are printed as they are.
	 */
	public void showCsvData(final ZResultSet zRs, final PrintWriter pout,
			final TransactionAttributes transAttr, final ZSession zs) {
		final Set<String> columnNames = transAttr.getReportColumnNames();
		final String dateFormat = zs.getUser().getDateFormat();
		final String numberFormat = zs.getUser().getExportNumberFormat();
		try {
			final MeasureInfo[] measurePrefs = PreferenceUtil
					.getAllMeasureInfoPreferences(zs.getUser(), zs.getCubeMeta()
							.getDimensionByName(transAttr.getSelectedDimension()),
							true, false, false, zs.getVirtualCurrencySymbol());

			while (zRs.next()) {
				int colNum = 0;
				for (String strColumnheader : columnNames) {
					final String colName = strColumnheader.split(":")[1];

					// Here the separator comes before every column except the first, so each line
					// has exactly one field per report column.
					if (colNum > 0) {
						pout.print(",");
					}
					Object oval = null;
					// Double columns are read as strings
					if (Double.class
							.isAssignableFrom(Class.forName(zRs
									.getResultSetMetaData().getColumnClassName(
											colNum + 1)))) {

						oval = zRs.getString(colNum);
					} else {
						oval = zRs.getObject(colNum);
					}

					if (ResultSetTableComponent.checkColumnNameForSpend(colName,
							measurePrefs)
							&& isNumeric(String.valueOf(oval))) {
						final double val = Util.toDouble(oval);
						final String formattedValue = ResultSetTableComponent
								.formatSpend(measurePrefs, colName, val,
										numberFormat, true);
						pout.print("\"" + formattedValue + "\"");
					} else if (oval instanceof String) {
						String stroval = (String) oval;
						// strip all double quotes from the value
						for (int slashindex = stroval.indexOf("\""); slashindex > -1; slashindex = stroval
								.indexOf("\"")) {
							if (slashindex == stroval.length() - 1) { // "???"
								stroval = stroval.substring(0,
										stroval.length() - 1);
							} else if (slashindex > 0) { // ???"???
								stroval = stroval.substring(0, stroval
										.indexOf("\""))
										+ stroval.substring(stroval
												.indexOf("\"") + 1);
							} else {// ("???
								stroval = stroval.substring(1);
							}
						}
						pout.print("\"" + stroval + "\"");

					} else if (oval instanceof Date) {
						final DateFormat formatter = new SimpleDateFormat(
								dateFormat);
						final String dval = formatter.format(oval);
						// Dates are not quoted here, unlike strings and spend values.
						pout.print(dval);
					} else {
						if (oval == null) {
							oval = "";
						}
						pout.print(String.valueOf(oval));
					}
					colNum++;
				}
				pout.println();
			}

		} catch (final Exception e) {

			if (e instanceof EmSystemException) {
				throw (EmSystemException) e;
			} else {

				final EmSystemException err = new EmSystemException(
						"errkey.transaction.page.exception.10001",
						e.getMessage(), e);
				logger.error("showCsvData :: ", "UNKNOWN Exception : "
						+ e.getMessage(), err);

				throw err;
			}
		}
	}

	/**
	 * Writes inline page styles, stylesheet and script includes, and a banner table with the logo
	 * and the configured product title, where each "&reg;" is wrapped in a superscript. When the
	 * session has a user, the banner also shows their name.
	 */
	public static void buildExpMapMastHead(final PrintWriter out,
			final ZSession zs) {

		final String linksPrefix = "/expensemap/jsp/";

		out.println("<style type=\"text/css\">");
		out.println("<!--");
		out
				.println(" body {\tbackground-color: #FFFFFF;\tmargin-left: 0px;\tmargin-top: 0px;\tmargin-right: 0px;\tmargin-bottom: 0px;}");
		out
				.println(" .breadcrumb {\tfont-family: Verdana, Arial, Helvetica, sans-serif;\tfont-size: 10px; font-weight: normal; color: #000000;\tpadding-left: 10px;}");
		out.println("#username { margin-right: 25px; cursor: default !important; }");
		out.println("-->");
		out.println("</style>");
		out
				.println("<link rel=StyleSheet href='/expensemap/jsp/css/banner.css' type='text/css' media=screen>");
		out
				.println("<link rel='stylesheet' type='text/css' href='/expensemap/jsp/css/customization.css' />");
		out
				.println("<script type='text/javascript' src='/expensemap/js/jquery-1.4.2.min.js'></script>");
		out
				.println("<script src = \""
						+ linksPrefix
						+ "javascript/caparea.js\" ></script>");

		out.println("<div class='banner' id='spendPopupBanner'>");
		out.println("<div class='bannerInnerContainer'>");
		out
				.println("\t<table id='spendBannerTable' width='100%' border='0' cellspacing='0' cellpadding='0'>");
		out.println("\t\t<tr>");
		out.println("\t\t\t<td id='leftTD'>");
		out.println("\t\t\t\t<div id='popupLogoDiv'>");
		out
				.println("\t\t\t\t\t<img id='popupLogo' src='/expensemap/jsp/images/customization/logos/popup_left_logo.gif' />");
		out.println("\t\t\t\t</div>");
		out.println("\t\t\t\t<span class='productName'>"
				+ ExpenseMapAppProperties.getExpensemapBannerTitle().replaceAll(
						"&reg;", "<sup>&reg;</sup>") + "</span>");
		out.println("\t\t\t</td>");
		out.println("\t\t\t<td id='rightTD' align='right'>");
		out.println("\t\t\t\t<span id='userMenuPopupAnchor'>");
		if (zs.getUser() != null) {
			// Uses the display name, or the login name when it is null. A name longer than 25
			// characters is cut to its first 25 followed by "...", so a 30-character name is shown
			// as 28 characters, and it is HTML-encoded.
			String userName = zs.getUser().getDisplayName();
			if (userName == null) {
				userName = zs.getUser().getName();
			}
			if (userName.length() > 25) {
				userName = userName.substring(0, 25) + "...";
			}
			out.println("\t\t\t\t\t<a href='#' id='bannerUsername'>"
					+ EncodeUtil.encodeHTMLSensitiveChar(userName) + "</a>");
		}

		out.println("\t\t\t\t</span>");
		out
				.println("\t\t\t\t<span class='productAlternativeLogoDiv'></span>");
		out.println("\t\t\t</td>");
		out.println("\t\t</tr>");
		out.println("\t</table>");
		out.println("</div>");
		out.println("</div>");
	}
}
