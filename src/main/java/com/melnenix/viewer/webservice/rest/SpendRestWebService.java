/*
 * Looks up a user's spend with one supplier across every loaded dataset and returns it as an XML
 * tree of result nodes. getSpend checks the query parameters and resolves the user by SSO id. It
 * then reuses one session object for each dataset in turn: it checks permissions and dimension
 * mappings, narrows the cube to the supplier, the time range and any requested categories, and
 * turns the matching tree nodes into summed, formatted measures. Failures are reported as coded
 * ErrorNode entries at the response, dataset or category level rather than as exceptions. The
 * nested static classes are the plain beans that make up the response.
 */
package com.melnenix.viewer.webservice.rest;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.webservice.data.WebServiceUtil;
import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.ZSessionUtil;
import com.dorsavik.expensemap.view2.View2Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.XMLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Mounted under /supplier, so the single endpoint is reached as /supplier/getSpend with query
 * parameters.
 */
@Path(value = "/supplier")
public class SpendRestWebService extends AbstractRestWebService
{
	/**
	 * Used only by the catch block of getSpend to record unexpected exceptions.
	 */
	private static ClassLogger logger = ClassLogger.getInstance(SpendRestWebService.class);
	/**
	 * Always returns a SpendNode. Request-level failures (bad parameters, unknown user, any
	 * exception) go on that node, while per-dataset problems go on each DatasetNode, so a caller
	 * must inspect both levels. categoryId may be repeated in the query to request several
	 * categories.
	 */
	@GET
	@Path(value = "/getSpend")
	@Produces("application/xml")
	public SpendResult getSpend(@QueryParam(value = "ssoUserId") String ssoUserId, @QueryParam(value = "supplierId") String supplierId,
	   @QueryParam(value = "startDate") String startDate, @QueryParam(value = "endDate") String endDate, @QueryParam(value = "categoryId") List<String> categoryIds)
	{
		HttpServletRequest request = getServletRequest();
		getServletResponse();
		// Creates the HTTP session if absent, because the user's locale is stored in it below.
		HttpSession currentSession = request.getSession(true);
		ZSession zSession = null;
		SpendNode spendNode = new SpendNode();
		ErrorNode error = null;
		try
		{
			// A non-null result means the parameters were rejected; the response then carries only
			// that error, with no user or dataset data.
			error = WebServiceUtil.validate(supplierId, startDate, endDate, ssoUserId);
			if (error != null)
			{
				spendNode.addErrorNode(error);
				return spendNode;
			}
			ACManagerSession acManagerSession = ApplicationContextLocator.getBean("acManagerSession", ACManagerSession.class);
			ACUser user = acManagerSession.getUserBySSOId(ssoUserId);
			// An SSO id with no matching user yields code 1001 and stops before any session or
			// dataset work.
			if (user == null)
			{
				error = new ErrorNode();
				error.setCode(1001);
				error.setMessage("Invalid User");
				spendNode.addErrorNode(error);
				return spendNode;
			}
			// One session is created per request and reused for every dataset; the loop below
			// swaps its dataset each iteration.
			zSession = View2Util.getZSessionHome().create();
			zSession.setUser(user);
			ZSessionUtil.setLocale(user.getLocale(), currentSession);
			zSession.setActive(true);
			User userNode = new User();
			userNode.setId(user.getSsoId());
			userNode.setName(user.getName());
			spendNode.setUser(userNode);
			spendNode.setStartPeriod(startDate);
			spendNode.setEndPeriod(endDate);
			// Duplicate category ids collapse here; an empty set means no category filter, and the
			// category dimension checks further down are skipped.
			Set<String> catSet = new HashSet<String>();
			if ((categoryIds != null) && (categoryIds.size() > 0))
			{
				for (String cId : categoryIds)
				{
					catSet.add(cId);
				}
			}
			DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);
			List<DataSet> dataSets = datasetService.getEnabledAndLoadedDatasets();
			ErrorNode erNode = null;
			List<MeasureMeta> supportedMesaures = null;
			DimensionMeta supplierDimMeta = null;
			DimensionMeta catDimMeta = null;
			DimensionMeta timeDimMeta = null;
			// Resolved once, before the loop, so each DatasetNode can be flagged by comparison
			// with it.
			DataSet defaultDataset = getDefaultDataset(user);
			for (DataSet d : dataSets)
			{
				// Datasets the user cannot view are left out of the response entirely, with no
				// error node.
				if (!ACManager.getManager().hasPermission(zSession.getUser(), new String[] { "ViewData" }, d.getACObject()))
				{
					continue;
				}
				// datasets in maintenance mode are only visible to the root user
				if (!user.isRootUser() && d.isMaintenanceModeActivated())
				{
					continue;
				}
				// The session must point at this dataset and have its cube state built before the
				// ViewerCube is made, because the dimension metadata below is read back from the
				// session.
				DatasetNode datasetNode = createDatasetNode(d, user, defaultDataset);
				zSession.setDataSet(d);
				zSession.setOverrideSecurityFilters(false);
				CubeUtil.buildCubeStuff(user, d, zSession);
				// Only export-enabled measures the user may view are kept; an empty list records
				// 1009 but the checks continue, so several errors can collect on one dataset.
				supportedMesaures = getExportEnabledMeasures(d.getCubeMeta(), user);
				if ((supportedMesaures == null) || (supportedMesaures.size() <= 0))
				{
					erNode = new ErrorNode();
					erNode.setCode(1009);
					erNode.setMessage("No Measure enabled for export for Integration.");
					datasetNode.addErrorNode(erNode);
				}
				ViewerCube cube = new ViewerCube(zSession);
				// This service-level cube is passed into measure creation, while the ViewerCube
				// above is the one that gets filtered.
				Cube aCube = CubeServiceProvider.getCubeService().getCube(d.getCubeMeta().getId());
				supplierDimMeta = cube.getZSession().getCubeMeta().getSupplierDimension();
				catDimMeta = cube.getZSession().getCubeMeta().getCategoryDimension();
				timeDimMeta = cube.getZSession().getCubeMeta().getTimeDimension();
				// Each dimension check adds its own error instead of stopping, so a caller sees
				// every missing mapping or permission for the dataset at once.
				if (supplierDimMeta == null)
				{
					erNode = new ErrorNode();
					erNode.setCode(1007);
					erNode.setMessage("Supplier dimension mapping missing");
					datasetNode.addErrorNode(erNode);
				}
				else if (!CubemACLUtil.hasViewPermission(user, supplierDimMeta))
				{
					erNode = new ErrorNode();
					erNode.setCode(1015);
					erNode.setMessage("User don't have permission on Supplier dimension.");
					datasetNode.addErrorNode(erNode);
				}
				// The category dimension is only required when categories were requested.
				if (catSet.size() > 0)
				{
					if (catDimMeta == null)
					{
						erNode = new ErrorNode();
						erNode.setCode(1008);
						erNode.setMessage("Category dimension mapping missing");
						datasetNode.addErrorNode(erNode);
					}
					else if (!CubemACLUtil.hasViewPermission(user, catDimMeta))
					{
						erNode = new ErrorNode();
						erNode.setCode(1015);
						erNode.setMessage("User don't have permission on Category dimension.");
						datasetNode.addErrorNode(erNode);
					}
				}
				if (timeDimMeta == null)
				{
					erNode = new ErrorNode();
					erNode.setCode(1014);
					erNode.setMessage("Time dimension mapping missing");
					datasetNode.addErrorNode(erNode);
				}
				else if (!CubemACLUtil.hasViewPermission(user, timeDimMeta))
				{
					erNode = new ErrorNode();
					erNode.setCode(1015);
					erNode.setMessage("User don't have permission on Time dimension.");
					datasetNode.addErrorNode(erNode);
				}
				// Any error collected so far means the dataset is reported with its errors and no
				// supplier data.
				if ((datasetNode.getError() == null) || (datasetNode.getError().size() <= 0))
				{
					Set<String> supplierSet = new HashSet<String>();
					supplierSet.add(supplierId);
					// Maps each external id to the cube node ids it matches; one external id can
					// map to several nodes, so the lists are flattened before filtering.
					Map<String, List<Integer>> spendSupplierIds = cube.getSpendNodesByVSMId(supplierDimMeta.getName(), supplierSet);
					if (spendSupplierIds.size() > 0)
					{
						List<Integer> supplierNodeIDs = getNodeIds(spendSupplierIds.values());
						// Restricts the cube to the supplier's nodes; the time and category
						// filters below narrow it further.
						cube.addMultipleKeepFilterNodes(supplierDimMeta.getName(), supplierNodeIDs);
						startDate.split("-");
						endDate.split("-");
						// Finds the time nodes between the parsed start and end dates; an empty
						// result leads to code 1016.
						int[] timeNodes = cube.getNodesForTimePeriod(timeDimMeta.getName(), WebServiceUtil.getStartDate(startDate), WebServiceUtil.getEndDate(endDate));
						if ((timeNodes != null) && (timeNodes.length > 0))
						{
							cube.addMultipleKeepFilterNodes(timeDimMeta.getName(), timeNodes);
							// Starts as an empty map so the later size checks work when no
							// categories were requested.
							Map<String, List<Integer>> spendCatIds = new HashMap<String, List<Integer>>();
							if (catSet.size() > 0)
							{
								// If none of the requested categories map to cube nodes, 1011 is
								// recorded but supplier totals are still built, without a category
								// filter.
								spendCatIds = cube.getSpendNodesByVSMId(catDimMeta.getName(), catSet);
								if ((spendCatIds != null) && (spendCatIds.size() > 0))
								{
									List<Integer> catIDs = getNodeIds(spendCatIds.values());
									cube.addMultipleKeepFilterNodes(catDimMeta.getName(), catIDs);
								}
								else
								{
									erNode = new ErrorNode();
									erNode.setCode(1011);
									erNode.setMessage("VSM category id is not mapped in Spend.");
									datasetNode.addErrorNode(erNode);
								}
							}
							TreeNode[] supplierNodes = null;
							if (spendSupplierIds.size() > 0)
							{
								supplierNodes = cube.getNodes(supplierDimMeta.getName(), getNodeIdsArray(spendSupplierIds.values()));
							}
							TreeNode[] catNodes = null;
							// Category nodes are fetched only when categories were both requested
							// and found in the cube.
							if (((categoryIds != null) && (categoryIds.size() > 0) && (spendCatIds != null) && (spendCatIds.size() > 0)))
							{
								catNodes = cube.getNodes(catDimMeta.getName(), getNodeIdsArray(spendCatIds.values()));
							}
							if (supplierNodes != null)
							{
								Supplier supplier = new Supplier();
								supplier.setId(supplierId);
								List<Category> listCat = new ArrayList<Category>();
								new ArrayList<Measure>();
								if ((catNodes != null) && (catNodes.length > 0))
								{
									// One Category per mapped id comes back, each with its own
									// summed measures limited to those the category dimension
									// carries.
									listCat = createCategoryNode(catNodes, spendCatIds, getMeasuresForDimension(catDimMeta, supportedMesaures), aCube);
									// requested categories without spend mapping are reported with an error
									Category category = null;
									// Requested ids missing from the mapping are appended as
									// error-only categories. For example, with A, B and C
									// requested and only A and C mapped, the list is A and C with
									// measures plus B with error 1011. The loop walks the raw
									// request list, so a repeated unmapped id is reported twice.
									// This step runs only when at least one category matched.
									for (String vsmCategoryId : categoryIds)
									{
										category = new Category();
										if (!spendCatIds.keySet().contains(vsmCategoryId))
										{
											category.setId(vsmCategoryId);
											error = new ErrorNode();
											error.setCode(1011);
											error.setMessage("VSM category id is not mapped in Spend.");
											category.setError(error);
											listCat.add(category);
										}
									}
								}
								supplier.setCategories(listCat);
								// Supplier totals use only the supported measures attached to the
								// supplier dimension.
								List<Measure> listMeasures = createMeasures(supplierNodes, getMeasuresForDimension(supplierDimMeta, supportedMesaures), aCube);
								if ((listMeasures != null) && (listMeasures.size() > 0))
								{
									supplier.setMeasures(listMeasures);
								}
								else
								{
									// The supplier is still attached with its categories even when
									// no measures were produced; code 1017 explains the empty
									// totals.
									erNode = new ErrorNode();
									erNode.setCode(1017);
									erNode.setMessage("No intersection Spend available for specified criteria.");
									datasetNode.addErrorNode(erNode);
								}
								datasetNode.setSupplier(supplier);
							}
							spendNode.addDatasetNode(datasetNode);
						}
						else
						{
							erNode = new ErrorNode();
							erNode.setCode(1016);
							erNode.setMessage("No Data available for specified time period range.");
							datasetNode.addErrorNode(erNode);
							spendNode.addDatasetNode(datasetNode);
						}
					}
					else
					{
						erNode = new ErrorNode();
						erNode.setCode(1010);
						erNode.setMessage("VSM supplier id is not mapped in Spend.");
						datasetNode.addErrorNode(erNode);
						spendNode.addDatasetNode(datasetNode);
					}
				}
				else
				{
					spendNode.addDatasetNode(datasetNode);
				}
			}
			// Runs after the loop so that, if no included dataset matched the default, the first
			// one in the response is flagged instead.
			setDefaultDataset(spendNode);
		}
		catch (Exception e)
		{
			// Dataset nodes added before the exception stay in the response alongside the 2001
			// error.
			ErrorNode erNode = new ErrorNode();
			erNode.setCode(2001);
			erNode.setMessage("Server error. Please contact System Admin for help.");
			spendNode.addErrorNode(erNode);
			logger.error("getSpend", e.getMessage(), e);
			e.printStackTrace();
			return spendNode;
		}
		return spendNode;
	}
	/**
	 * Leaves an existing default flag untouched; otherwise flags the first dataset node, and does
	 * nothing when the list is empty.
	 */
	private void setDefaultDataset(SpendNode spendNode)
	{
		for (DatasetNode node : spendNode.getDatasets())
		{
			if (node.isDefaultDataset())
			{
				return;
			}
		}
		if (!spendNode.getDatasets().isEmpty())
		{
			spendNode.getDatasets().get(0).setDefaultDataset(true);
		}
	}
	/**
	 * For each external category id, gathers the tree nodes whose ids are in its node list and
	 * sums their measures. For example, with {X: [4, 9]} and nodes 4, 7 and 9, category X totals
	 * nodes 4 and 9. Categories with no measures get error 1017 but are still returned.
	 */
	private List<Category> createCategoryNode(TreeNode[] tree, Map<String, List<Integer>> vsmIdNodeIdMap, List<MeasureMeta> supportedMeasures, Cube cube)
	{
		List<Category> categoryList = new ArrayList<Category>();
		List<Integer> intg = null;
		List<Measure> listMeasures = null;
		for (String key : vsmIdNodeIdMap.keySet())
		{
			intg = vsmIdNodeIdMap.get(key);
			List<TreeNode> tmpList = new ArrayList<TreeNode>();
			for (TreeNode node : tree)
			{
				if (intg.contains(node.getId()))
				{
					tmpList.add(node);
				}
			}
			Category category = new Category();
			category.setId(key);
			listMeasures = createMeasures(tmpList.toArray(new TreeNode[tmpList.size()]), supportedMeasures, cube);
			category.setMeasures(listMeasures);
			if ((listMeasures == null) || (listMeasures.size() <= 0))
			{
				ErrorNode error = new ErrorNode();
				error.setCode(1017);
				error.setMessage("No intersection Spend available for specified criteria.");
				category.setError(error);
			}
			categoryList.add(category);
		}
		return categoryList;
	}
	/**
	 * Keeps the cube's export-enabled measures that pass the ViewData check, in their original
	 * order.
	 */
	private List<MeasureMeta> getExportEnabledMeasures(CubeMeta cubeMeta, ACUser user)
	{
		List<MeasureMeta> supportedMesaures = cubeMeta.getExportEnabledMeasures();
		List<MeasureMeta> sMesaures = new ArrayList<MeasureMeta>();
		for (MeasureMeta m : supportedMesaures)
		{
			if (ACManager.getManager().hasPermission(user, new String[] { "ViewData" }, m.getACObject()))
			{
				sMesaures.add(m);
			}
		}
		return sMesaures;
	}
	/**
	 * Flattens every id list into one list; duplicates are kept, so [3, 5] and [5] give [3, 5, 5].
	 */
	private List<Integer> getNodeIds(Collection<List<Integer>> spendIds)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (List<Integer> tmpList : spendIds)
		{
			list.addAll(tmpList);
		}
		return list;
	}
	/**
	 * Same flattening as getNodeIds, unboxed into an int array for the cube node lookup.
	 */
	private int[] getNodeIdsArray(Collection<List<Integer>> spendIds)
	{
		List<Integer> intList = new ArrayList<Integer>();
		for (List<Integer> tmpList : spendIds)
		{
			intList.addAll(tmpList);
		}
		int[] list = ArrayUtils.toPrimitive(intList.toArray(new Integer[intList.size()]));
		return list;
	}
	/**
	 * The expiry is the current time plus the dataset's expiry period in hours, so a period of 24
	 * gives the same clock time on the next day.
	 */
	private DatasetNode createDatasetNode(DataSet d, ACUser user, DataSet defaultDataset)
	{
		DatasetNode datasetNode = new DatasetNode();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.HOUR_OF_DAY, d.getDataExpiryPeriod());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
		datasetNode.setExpiryDate(dateFormat.format(cal.getTime()));
		if ((defaultDataset != null) && (defaultDataset.equals(d)))
		{
			datasetNode.setDefaultDataset(true);
		}
		else
		{
			datasetNode.setDefaultDataset(false);
		}
		datasetNode.setId(d.getId());
		datasetNode.setName(d.getName());
		return datasetNode;
	}
	/**
	 * A per-user preference wins; otherwise the global default is used, and the result may still
	 * be null, in which case no node is flagged here.
	 */
	private DataSet getDefaultDataset(ACUser user)
	{
		UserPreferencesService prefSvc = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class);
		DataSet defDs = prefSvc.getDefaultDataset(user);
		if (defDs == null)
		{
			DatasetService datasetService = ApplicationContextLocator.getBean("datasetService", DatasetService.class);
			defDs = datasetService.getDefaultDataset();
		}
		return defDs;
	}
	/**
	 * Builds one Measure per measure name and sums it across all given nodes: the first node with
	 * measures creates the entry and later nodes add to it via addValue. Nodes whose measure map
	 * is null contribute nothing. Calculated measures are evaluated per node from that node's
	 * values before summing.
	 */
	private List<Measure> createMeasures(TreeNode[] tree, List<MeasureMeta> supportedMesaures, Cube cube)
	{
		List<Measure> listMe = new ArrayList<Measure>();
		for (TreeNode node : tree)
		{
			if (node.getMeasures() != null)
			{
				MeasureInfo info = null;
				Measure measure = null;
				for (MeasureMeta m : supportedMesaures)
				{
					info = CubeUtil.genMeasureInfo(m);
					measure = getMeasure(listMe, m.getName());
					if (m.isCalculatedMeasure())
					{
						// percent based, hybrid and nested calculated measures are skipped
						if (!m.isPercentBasedCalculatedMeasure() && !m.isHybridMeasure() && !m.isCalInCalMeasure())
						{
							cube.getMeasures();
							double value = 0;
							try
							{
								// If parsing fails, value keeps its initial 0 for this node.
								value = info.evaluate(node.getMeasures());
							}
							catch (ParserException e)
							{
								if (measure != null)
								{
									measure.setValue("0");
								}
							}
							if (measure == null)
							{
								measure = new Measure();
								populateCurrencySymbol(measure, m);
								measure.setName(m.getName());
								measure.setDisplayName(XMLUtil.encode(m.getDisplayName()));
								measure.setValue(String.valueOf(value));
								listMe.add(measure);
							}
							else
							{
								measure.addValue(value);
							}
						}
					}
					else
					{
						// Plain measures are read straight from the node's value map by measure
						// name.
						Double val = node.getMeasures().get(m.getName());
						if (measure == null)
						{
							measure = new Measure();
							populateCurrencySymbol(measure, m);
							measure.setName(m.getName());
							measure.setDisplayName(XMLUtil.encode(m.getDisplayName()));
							measure.setValue(String.valueOf(val));
							listMe.add(measure);
						}
						else
						{
							measure.addValue(val);
						}
					}
				}
			}
		}
		// Formatting has to come last, because addValue parses the stored string as a plain double
		// and a grouped value such as 1,234.50 would not parse.
		formatMeasures(listMe, supportedMesaures);
		return listMe;
	}
	/**
	 * A null or listed symbol keeps the raw symbol as the ISO code; any other symbol is marked
	 * OTHER. Both branches HTML-escape the display symbol.
	 */
	private void populateCurrencySymbol(Measure measure, MeasureMeta m)
	{
		if ((m.getCurrencySymbol() == null) || (FormatUtil.isCurrencySymbolinList(m.getCurrencySymbol())))
		{
			measure.setCurrencySymbol(StringEscapeUtils.escapeHtml(FormatUtil.getCurrencySymbol(m.getCurrencySymbol())));
			measure.setCurrencyISO(m.getCurrencySymbol());
		}
		else
		{
			measure.setCurrencySymbol(StringEscapeUtils.escapeHtml(FormatUtil.getCurrencySymbol(m.getCurrencySymbol(), false)));
			measure.setCurrencyISO("OTHER");
		}
	}
	/**
	 * Keeps the supported measures that the dimension also lists, preserving their order.
	 */
	private List<MeasureMeta> getMeasuresForDimension(DimensionMeta meta, List<MeasureMeta> supportedMeasures)
	{
		List<MeasureMeta> list = new ArrayList<MeasureMeta>();
		for (MeasureMeta m : supportedMeasures)
		{
			if (meta.getMeasureMetas().contains(m))
			{
				list.add(m);
			}
		}
		return list;
	}
	/**
	 * Rewrites each summed value as a display string; measures absent from the list are skipped.
	 */
	private void formatMeasures(List<Measure> listMe, List<MeasureMeta> supportedMesaures)
	{
		Measure measure = null;
		MeasureInfo measureInfo = null;
		for (MeasureMeta meta : supportedMesaures)
		{
			measure = getMeasure(listMe, meta.getName());
			measureInfo = CubeUtil.genMeasureInfo(meta);
			if (measure != null)
			{
				measure.setValue(formatMeasure(measureInfo, Double.valueOf(measure.getValue()), "#,###.##"));
			}
		}
	}
	/**
	 * Linear search by exact name; the first match is returned, or null when there is none.
	 */
	private Measure getMeasure(List<Measure> listMe, String name)
	{
		for (Measure m : listMe)
		{
			if (m.getName().equals(name))
			{
				return m;
			}
		}
		return null;
	}
	/**
	 * Spend measures always show exactly two decimals, so 1234567.891 becomes 1,234,567.89. All
	 * other types are shown with no decimals, so 1234.6 becomes 1,235.
	 */
	public String formatMeasure(MeasureInfo measure, double measureValue, String numberFormat)
	{
		DecimalFormat formNum = new DecimalFormat(numberFormat);
		if (measure.getType().equals("SPEND"))
		{
			formNum.setMaximumFractionDigits(2);
			formNum.setMinimumFractionDigits(2);
			String formattedMeasure = formNum.format(measureValue);
			return formattedMeasure;
		}
		formNum.setMaximumFractionDigits(0);
		return formNum.format(measureValue);
	}
	/**
	 * Common return type of getSpend; both SpendNode and ErrorNode extend it.
	 */
	public static abstract class SpendResult
	{
	}
	public static class User
	{
		private String id;
		private String name;
		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
	}
	/**
	 * Top-level response. Both lists start empty, and getDatasets returns the live list, which
	 * setDefaultDataset changes in place.
	 */
	public static class SpendNode extends SpendResult
	{
		private User user;
		private String startPeriod;
		private String endPeriod;
		private List<DatasetNode> datasets;
		private List<ErrorNode> errors;
		public SpendNode()
		{
			datasets = new ArrayList<DatasetNode>();
			errors = new ArrayList<ErrorNode>();
		}
		public User getUser()
		{
			return user;
		}
		public void setUser(User user)
		{
			this.user = user;
		}
		public List<DatasetNode> getDatasets()
		{
			return datasets;
		}
		public List<ErrorNode> getErrorNodes()
		{
			return errors;
		}
		public void addErrorNode(ErrorNode erNode)
		{
			errors.add(erNode);
		}
		public void addDatasetNode(DatasetNode dsNode)
		{
			datasets.add(dsNode);
		}
		public String getStartPeriod()
		{
			return startPeriod;
		}
		public void setStartPeriod(String startPeriod)
		{
			this.startPeriod = startPeriod;
		}
		public String getEndPeriod()
		{
			return endPeriod;
		}
		public void setEndPeriod(String endPeriod)
		{
			this.endPeriod = endPeriod;
		}
	}
	/**
	 * Holds the supplier's summed measures and its per-category breakdown; the setters replace the
	 * lists built by the constructor.
	 */
	public static class Supplier
	{
		private String id;
		private List<Measure> measures;
		private List<Category> categories;
		public Supplier()
		{
			measures = new ArrayList<SpendRestWebService.Measure>();
			categories = new ArrayList<Category>();
		}
		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public List<Measure> getMeasures()
		{
			return measures;
		}
		public void setMeasures(List<Measure> measures)
		{
			this.measures = measures;
		}
		public List<Category> getCategories()
		{
			return categories;
		}
		public void setCategories(List<Category> categories)
		{
			this.categories = categories;
		}
	}
	/**
	 * One entry per viewable dataset. getSpend decides whether to fill in supplier data by
	 * checking whether the error list is empty.
	 */
	public static class DatasetNode
	{
		private String id;
		private String name;
		private boolean defaultDataset;
		private String expiryDate;
		private Supplier supplier;
		private List<ErrorNode> errors;
		public DatasetNode()
		{
			errors = new ArrayList<ErrorNode>();
		}
		public String getExpiryDate()
		{
			return expiryDate;
		}
		public void setExpiryDate(String expiryDate)
		{
			this.expiryDate = expiryDate;
		}
		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public boolean isDefaultDataset()
		{
			return defaultDataset;
		}
		public void setDefaultDataset(boolean defaultDataset)
		{
			this.defaultDataset = defaultDataset;
		}
		public Supplier getSupplier()
		{
			return supplier;
		}
		public void setSupplier(Supplier supplier)
		{
			this.supplier = supplier;
		}
		public List<ErrorNode> getError()
		{
			return errors;
		}
		public void setError(List<ErrorNode> error)
		{
			this.errors = error;
		}
		public void addErrorNode(ErrorNode erNode)
		{
			errors.add(erNode);
		}
	}
	/**
	 * Values are kept as strings. addValue parses the current string, adds and stores it back, so
	 * "10.0" plus 2.5 gives "12.5". The value must hold a plain number until it is formatted.
	 */
	public static class Measure
	{
		private String name;
		private String displayName;
		private String value;
		private String currencySymbol;
		private String currencyISO;
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public String getValue()
		{
			return value;
		}
		public void setValue(String value)
		{
			this.value = value;
		}
		public String getCurrencySymbol()
		{
			return currencySymbol;
		}
		public void setCurrencySymbol(String currencySymbol)
		{
			this.currencySymbol = currencySymbol;
		}
		public String getCurrencyISO()
		{
			return currencyISO;
		}
		public void setCurrencyISO(String currencyISO)
		{
			this.currencyISO = currencyISO;
		}
		public void addValue(double val)
		{
			double newVal = Double.parseDouble(value) + val;
			setValue(String.valueOf(newVal));
		}
		public String getDisplayName()
		{
			return displayName;
		}
		public void setDisplayName(String displayName)
		{
			this.displayName = displayName;
		}
	}
	/**
	 * A category carries at most one error, set either for an unmapped id or for an empty result.
	 */
	public static class Category
	{
		private String id;
		private List<Measure> measures;
		private ErrorNode error;
		public Category()
		{
			measures = new ArrayList<Measure>();
		}
		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public List<Measure> getMeasures()
		{
			return measures;
		}
		public void setMeasures(List<Measure> measures)
		{
			this.measures = measures;
		}
		public ErrorNode getError()
		{
			return error;
		}
		public void setError(ErrorNode error)
		{
			this.error = error;
		}
	}
	/**
	 * A numeric code plus message. Codes in the 1000s mark request or data problems, while 2001
	 * marks an unexpected server exception.
	 */
	public static class ErrorNode extends SpendResult
	{
		private int code;
		private String message;
		public int getCode()
		{
			return code;
		}
		public void setCode(int code)
		{
			this.code = code;
		}
		public String getMessage()
		{
			return message;
		}
		public void setMessage(String message)
		{
			this.message = message;
		}
	}
}
