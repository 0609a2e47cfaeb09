/*
 * Keeps records of exported dashboard PDFs through JPA and removes the matching PDF and .tex files
 * from disk. Listing and searching are scoped to a cube id and a user id. searchPdfs binds the
 * parameters for the JPQL that prepareSearchQuery builds, so both must test the same search
 * fields. Status and ERI id changes go through bulk JPQL updates, not through loaded entities.
 * deletPDFReport loads the records for the given file ids and passes their user id, file name and
 * ERI id to deletePdfFile, which builds the file paths from them.
 */
package com.dorsavik.expensemap.dashboard.dao.impl;

import com.melnenix.viewer.dashboards.common.valueobjects.DashboardExportRequest;
import com.melnenix.viewer.dashboards.common.valueobjects.PDFListSearchContext;
import com.melnenix.viewer.dashboards.common.valueobjects.PdfLinkViewBean;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.dashboard.dao.DashboardPdfMasterDao;
import com.dorsavik.expensemap.dashboard.model.DashboardPdfMaster;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPdfMasterImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

public class DashboardPdfMasterDaoImpl extends GenericEntityManagerDao<DashboardPdfMaster> implements DashboardPdfMasterDao {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(DashboardPdfMasterDaoImpl.class) ;
	private EntityManager em;

	public DashboardPdfMasterDaoImpl(EntityManager em) {
		super(DashboardPdfMasterImpl.class, em);
		this.em = em;
	}

	/**
	 *
	 * This method will return List<DashboardPdfMaster> which belongs to root user.
	 * @param datasetId
	 * @return List<DashboardPdfMaster>: list of pdf objects for root user.
	 */
	public List<DashboardPdfMaster> getPdfsForDataset(String datasetId) {
		return executeQuery("DashboardPdfMaster.findAllForRootUser", datasetId);
	}
	/**
	 *
	 * This method will return List<DashboardPdfMaster> for logged user.
	 * @param cubeId
	 * @param user
	 * @return List<DashboardPdfMaster>: list of pdf objects for the given user.
	 */
	public List<DashboardPdfMaster> getPDFList(String cubeId,ACUser user) {
		// The user must be non-null; only its id reaches the named query.
		return executeQuery("DashboardPdfMaster.findPdfByUser", cubeId,user.getId());
	}
	/**
	 * This method will return filtered on search criteria List<DashboardPdfMaster> for logged or root user.
	 * 
	 * @param user
	 * @return List<DashboardPdfMaster>
	 */
	public List<DashboardPdfMaster>  searchPdfs(String cubeId,ACUser user, PDFListSearchContext searchContext) {
		List<DashboardPdfMaster> pdfMaster = null;
		if(searchContext != null){
			// The user's id is always bound here, so the user must be non-null on this path too.
			Query query = em.createQuery(prepareSearchQuery(user,searchContext));
			query.setParameter("dtid", cubeId);
			query.setParameter("userId", user.getId());
			if (searchContext.getPdfName() != null && !searchContext.getPdfName().equals("")) {
				// Wildcards on both sides make the PDF name a substring match.
				query.setParameter("fileName", "%" + searchContext.getPdfName() +"%");
			}
			if (searchContext.getFromDate() != null) {
				query.setParameter("fromDate", searchContext.getFromDate(), TemporalType.DATE);
			}
			if (searchContext.getToDate() != null) {
				query.setParameter("toDate", searchContext.getToDate(), TemporalType.DATE);
			}			
			pdfMaster = query.getResultList();
		}else{
			// With no search criteria, return the unfiltered list for the user.
			pdfMaster = getPDFList(cubeId, user);
		}
		return pdfMaster;
	}
	/**
	 * Builds the search query for the given user and search criteria.
	 */
	private String prepareSearchQuery(ACUser user,PDFListSearchContext context){
		// The cube and user conditions are always present, and each optional condition carries its
		// own leading and. With the name "sales" and a from-date, the string ends in and
		// a.fileName like :fileName and date(a.dateCreated) >=:fromDate.
		StringBuffer searchQuery = new StringBuffer("from DashboardPdfMasterImpl a where a.cubeId=:dtid");

		searchQuery.append(" and user_id = :userId");

		if (context.getPdfName() != null && !context.getPdfName().equals("")) {
			searchQuery.append(" and a.fileName like :fileName ");
		}
		
		// Dates are compared on the calendar day of dateCreated through date(), to match the
		// TemporalType.DATE values bound in searchPdfs.
		if (context.getFromDate() != null) {
			searchQuery.append(" and ");
			searchQuery.append( " date(a.dateCreated) >=:fromDate ");
		}
		
		if (context.getToDate() != null) {
			searchQuery.append(" and ");
			searchQuery.append(" date(a.dateCreated) <=:toDate ");
		}			
		LOGGER.debug("prepareSearchQuery : final search Query " , searchQuery.toString());
		return searchQuery.toString();

	}
	public void createPDFReport(DashboardPdfMaster dashboardPdfMaster) {
		save(dashboardPdfMaster);
	}

	/**
	 * This method will update the status of the given reports
	 * @param reports
	 */
	public void updateReportStatus(List<DashboardPdfMaster> reports) {

		// One update is prepared and reused. For each report its status and ERI id are rebound and
		// the update runs, setting that status on every row with that ERI id. An empty list runs
		// nothing. As JPA bulk updates, these don't change entities already loaded in the
		// persistence context.
		StringBuffer updateQuery = new StringBuffer("update DashboardPdfMasterImpl d set d.status=:status where d.eriId=:eriId");
		Query query = em.createQuery(updateQuery.toString());
		for(DashboardPdfMaster report : reports){
			query.setParameter("status", report.getStatus());
			query.setParameter("eriId", report.getEriId());
			query.executeUpdate();
			LOGGER.debug("updateReportStatus", "\n UPDATED STATUS OF ERI ID " + report.getEriId() + " \n");
		}
	}
        
        public void updatePDFReport(String reportId, String eriReportId, DashboardExportRequest dashboardExportRequest, String requestString){

		// Links the record with the given file id to the given ERI report id.
		StringBuffer updateQuery = new StringBuffer("update DashboardPdfMasterImpl d set d.eriId=:eriId where d.fileId=:fid");
		Query query = em.createQuery(updateQuery.toString());
                query.setParameter("eriId", eriReportId);
                query.setParameter("fid", reportId);
                query.executeUpdate();
                LOGGER.info("### updatePDFReport ## eriReportId = "+eriReportId +"fileid= "+reportId);
        }

	public DashboardPdfMaster getPDFMasterByFileId(String fileId) {
		StringBuffer rQuery = new StringBuffer("from DashboardPdfMasterImpl a where a.fileId = :fid");
		Query query = em.createQuery(rQuery.toString());
		query.setParameter("fid", fileId);
		// Returns the first record with this file id, or null when none exists.
		if (query.getResultList().size() > 0) {
			return (DashboardPdfMaster) query.getResultList().get(0);
		}
		return null;
	}

	public void  deletPDFReport(String[] fileIds){
		// Copies the array into a list so it can be bound to the IN parameter.
		List fileIdList = new ArrayList(0);
		for(int i=0;i<fileIds.length;i++){
			fileIdList.add(fileIds[i]);
		}
		StringBuffer fileQuery = new StringBuffer("from DashboardPdfMasterImpl a where");
		fileQuery.append(" a.fileId in (:fileIds) ");
		Query query = em.createQuery(fileQuery.toString());
		query.setParameter("fileIds", fileIdList);
		// Only the fields needed for the file paths are carried over. This method deletes files
		// only and issues no remove for the loaded records.
		ArrayList<PdfLinkViewBean> fileList = new ArrayList<PdfLinkViewBean>();
		List<DashboardPdfMaster> pdfList = query.getResultList();
		for(DashboardPdfMaster pdf : pdfList){
			PdfLinkViewBean viewBean = new PdfLinkViewBean();
			viewBean.setUserName(pdf.getUserName());
			viewBean.setFileName(pdf.getFileName());
			viewBean.setEriId(pdf.getEriId());
                        viewBean.setUserId(pdf.getUserId());
			fileList.add(viewBean);
		}

		deletePdfFile(fileList);
	}
	/**
	 * Deletes two files per bean, under a subfolder named by the user id inside the configured PDF
	 * directory: fileName_eriId.pdf and fileName_eriId.tex. With folder /data/pdf, user u1, file
	 * report and ERI id 42, the PDF path is /data/pdf/u1/report_42.pdf where the separator is /.
	 */
	private void deletePdfFile(ArrayList<PdfLinkViewBean> fileList){
		String folderPath = ExpenseMapAppProperties.getDashboardPdfDirectory();
		for(PdfLinkViewBean bean : fileList){
                        StringBuilder pdfFilePath = new StringBuilder(folderPath);
			pdfFilePath.append(System.getProperty("file.separator")).append(bean.getUserId()).append(System.getProperty("file.separator"));
			pdfFilePath.append(bean.getFileName()).append("_").append(bean.getEriId()).append(".pdf");
			File pdfFile = new File(pdfFilePath.toString());
			// A missing or read-only file is only logged. The delete is attempted anyway, and a
			// failure is logged, not thrown, so the remaining files are still processed.
			if (!pdfFile.exists()) {
				LOGGER.debug("deletePdfFile","Delete: no such file or directory: " + pdfFile);
			}

			if (!pdfFile.canWrite()) {
				LOGGER.debug("deletePdfFile","Delete: write protected: " + pdfFile);
			}

			// Attempt to delete it
			boolean pdfSuccess = pdfFile.delete();

			if (!pdfSuccess) {
				LOGGER.debug("deletePdfFile","Delete: deletion failed " + pdfFile);					
			}else{
				LOGGER.debug("deletePdfFile", " Deleted file :  " + pdfFile);
			}
                        // The .tex file is deleted whether or not the PDF deletion succeeded.
                        StringBuilder texFilePath = new StringBuilder(folderPath);
			texFilePath.append(System.getProperty("file.separator")).append(bean.getUserId()).append(System.getProperty("file.separator"));
			texFilePath.append(bean.getFileName()).append("_").append(bean.getEriId()).append(".tex");
			File texFile = new File(texFilePath.toString());
			if (!texFile.exists()) {
				LOGGER.debug("deletePdfFile","Delete: no such file or directory: " + texFile);					
			}

			if (!texFile.canWrite()) {
				LOGGER.debug("deletePdfFile","Delete: write protected: " + texFile);					
			}

			// Attempt to delete it
			boolean texSuccess = texFile.delete();

			if (!texSuccess) {
				LOGGER.debug("deletePdfFile","Delete: deletion failed " + texFile);
			}else{
				LOGGER.debug("deletePdfFile", " Deleted file :  " + texFile);
			}

		}

	}
	
	public void updateCubeMetaForPDFMasters(String oldCubeId, String newCubeId) {
		// Moves every PDF record from the old cube id to the new one in a single bulk update.
		String ejbqlUpdate = "update DashboardPdfMasterImpl set cubeId = :newName where cubeId = :oldName";
		getEntityManager().createQuery(ejbqlUpdate).setParameter("newName", newCubeId).setParameter("oldName", oldCubeId).executeUpdate();	
	}


}
