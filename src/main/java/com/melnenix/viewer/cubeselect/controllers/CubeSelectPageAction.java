/*
 * Builds the dataset-selection page: it gathers the enabled datasets the user may view, grouped by
 * company, picks the selected company and dataset on the form, checks permission and load status,
 * and fills the form with formatted measure and dimension summary values. executeAction drives the
 * flow. populateCompanyAndDataSet fills the company list and map that getSelectedDataSet then
 * reads, and the two populate methods match summary items to metadata by id. Each visit clears the
 * session's dataset and checked-node map, and the result is the Struts forward name "success" or
 * "fail".
 */
package com.melnenix.viewer.cubeselect.controllers;

import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.cubeselect.form.CubeSelectViewForm;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.melnenix.viewer.summary.logic.CubeSummaryLogic;
import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryItem;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.CubeSummaryException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/**
 * Struts action behind the dataset-selection page; the opening of the chosen dataset is handled by
 * ProcessSelectedCubeAction.
 */
public class CubeSelectPageAction extends SABaseAction
{

    private static final ClassLogger LOGGER = ClassLogger.getInstance( CubeSelectPageAction.class );

    @Override
    protected String executeAction( ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response ) throws Exception
    {

        CubeSelectViewForm cubeForm = ( CubeSelectViewForm )form;
        // Relies on an existing session, since getSession(false) does not create one.
        HttpSession session = request.getSession( false );
        // Drops the "viewMode" attribute that processSelectedCube sets to "removed" when a dataset
        // is opened.
        session.removeAttribute( "viewMode" );
        ZSession zs = getZSession( request );

        EmResourceBundle bundle = EmLocalizationManager.getBundle(
        "ExpensemapMessagesBundle" , zs.getUser().getLocale() );
        // Clears the opened dataset and checked nodes so the page starts with no dataset active in
        // the ZSession.
        zs.setDataSet( null );
        zs.setCheckedNodeMap( null );

        List<LabelValueBean> companyList = new ArrayList<LabelValueBean>();
        Map<String, List<LabelValueBean>> companyDataSetMap =
        new HashMap<String, List<LabelValueBean>>();
        populateCompanyAndDataSet( zs, companyList, companyDataSetMap );

        // An empty list means the user can view no enabled dataset; the forward is "success" with
        // no companies set on the form.
        if( companyList.isEmpty() ){
            return "success";
        }
        cubeForm.setCompanies( companyList );
        // Defaults to the first company in the order populateCompanyAndDataSet met them.
        if( cubeForm.getSelectedCompanyId() == null ){
            cubeForm.setSelectedCompanyId( companyList.get( 0 ).getValue() );
        }
        // After a company change the old dataset id belongs to the previous company, so it is
        // cleared and getSelectedDataSet falls back to the new company's first dataset.
        if( "company".equalsIgnoreCase( request.getParameter( "refreshType" ) ) ){
            cubeForm.setSelectedDataSetId( null );
        }

        // By default show the first dataset for the selected company
        DataSet selectedDS = getSelectedDataSet( request, cubeForm, companyList, companyDataSetMap );
        // The dataset id comes from the submitted form, so permission is checked again even though
        // the dropdowns hold only permitted datasets.
        if( !ACManager.getManager().hasPermission(
                zs.getUser() ,
                new String[] { "ViewData" } ,
                selectedDS.getACObject() ) ){
            return "fail";
        }

        String descriptionNotes = selectedDS.getDescription();
        String historyNotes = selectedDS.getHistoryNotes();
        // Null notes become empty strings so the page never receives null.
        descriptionNotes = ( descriptionNotes == null ) ? "" : TableViewUtil.decode( descriptionNotes );
        historyNotes = ( historyNotes == null ) ? "" : TableViewUtil.decode( historyNotes );
        String maintenanceMessageTitle = bundle.getValue( "ui.label.maintenance.mode.notice" );

        request.setAttribute( "maintenanceModeMessageTitle" , maintenanceMessageTitle );
        request.setAttribute( "descriptionNotes" , descriptionNotes );
        request.setAttribute( "historyNotes" , historyNotes );
        request.setAttribute( "selectedDataset" , selectedDS );

        // Only a status equal to "LOADED", ignoring case, lets the summary be built; any other
        // status adds a global message naming the dataset and forwards to "fail".
        if ( !"LOADED".equalsIgnoreCase( selectedDS.getStatus() ) ){
            String dsName = selectedDS.getName();
            ActionMessages actionMsgs = getMessageCollection( request );
            actionMsgs.add( ActionMessages.GLOBAL_MESSAGE , new ActionMessage( "errkey.cube.not.loaded.10001" , dsName ) );
            saveMessages( request , actionMsgs );
            LOGGER.error( "CubeSelectPageAction : executeAction" ,
                          "Cube Not Loaded ... " , null );
            return "fail";
        }

        // The dataset is stored on the form before the summary is built, so it is still set when a
        // CubeSummaryException leads to "fail".
        try {
            cubeForm.setSelectedDataSet( selectedDS );
            CubeSummary summary = CubeSummaryLogic.getInstance().getSummary( zs.getUser(), selectedDS );
            Collection<CubeSummaryItem> summaryItems = summary.getCubeSummaryItems();
            String[] permMeasures = new String[] { "ViewData" };
            // Only measures the user holds ViewData permission on are listed.
            List<MeasureMeta> measures = CubemUtil.getMeasureMetas( selectedDS.getCubeMeta(), zs.getUser(), permMeasures );
            cubeForm.setMeasures( populateMeasureValues( summaryItems, measures, zs, bundle ) );

            String[] permDimensions = new String[] { "ViewData" };
            List<DimensionMeta> dims = CubemUtil.getDimensionMetas( selectedDS.getCubeMeta(), zs.getUser(), permDimensions );
            List<LabelValueBean> mapDim = populateDimensions( summaryItems, dims, bundle, zs.getUser() );
            request.setAttribute( "cubeMetaID" , selectedDS.getCubeMeta().getId() );
            cubeForm.setDimensions( mapDim );

        } catch( CubeSummaryException e ){
            // The exception carries its own message key, which becomes the page's global message.
            String il8nkey = e.getIl8nKey();
            ActionMessages actionMsgs = getMessageCollection( request );
            actionMsgs.add( ActionMessages.GLOBAL_MESSAGE , new ActionMessage( il8nkey ) );
            saveMessages( request , actionMsgs );
            LOGGER.error( "CubeSelectPageAction : executeAction" ,
                          "CubeSummaryException... " , e );
            return "fail";
        }

        return "success";

    }

    /**
     * Sets the dataset dropdown to the selected company's datasets and, when no dataset is chosen,
     * takes that company's first one. The selected company id must be a key of the map, since a
     * missing key yields null here.
     */
    private DataSet getSelectedDataSet( HttpServletRequest request,
                                        CubeSelectViewForm cubeForm,
                                        List<LabelValueBean> companyList,
                                        Map<String, List<LabelValueBean>> companyDataSetMap )
                                                        throws ObjectNotFoundException
    {

        cubeForm.setSelCompaniesDatasets( companyDataSetMap.get( cubeForm.getSelectedCompanyId() ) );
        if( cubeForm.getSelectedDataSetId() == null ){
            cubeForm.setSelectedDataSetId( companyDataSetMap.get( cubeForm.getSelectedCompanyId() ).get( 0 ).getValue() );
        }

        // Loads the dataset whose id is now on the form.
        return Model3Util.getDataSetHome().findByPrimaryKey( cubeForm.getSelectedDataSetId() );
    }

    /**
     * Populate the Company and DataSet Map.
     * @param zs
     * @param companyList
     * @param companyDataSetMap
     * @throws Exception
     */
    private void populateCompanyAndDataSet( ZSession zs,
                                            List<LabelValueBean> companyList,
                                            Map<String, List<LabelValueBean>> companyDataSetMap )
                                                            throws Exception
    {
        // Each pass keeps only enabled datasets with ViewData permission. Companies enter the list
        // in the order their first dataset appears, and every kept dataset is appended to its
        // company's list. Example: A1 (company X), B1 (Y), A2 (X) gives the list [X, Y] and the
        // map X to [A1, A2], Y to [B1].
        Collection<DataSet> allDataSets = Model3Util.getDataSetHome().findAll();
        LabelValueBean bean;
        for( DataSet ds : allDataSets ){
            if( !ds.isEnabled()
                     || !ACManager.getManager().hasPermission(
                     zs.getUser() ,
                     new String[] { "ViewData" } ,
                     ds.getACObject() ) ){
                continue;
            }
            // A cross-tab node limit of 0 is replaced by 20 on the dataset object itself.
            if( ds.getMaxCrossTabNodes() == 0 ){
                ds.setMaxCrossTabNodes( 20 );
            }
            // The first dataset seen for a company adds the company's bean and an empty dataset
            // list, so the add below always finds a list.
            if( !companyDataSetMap.containsKey( ds.getAcCompany().getId() ) ){
                bean = new LabelValueBean( TableViewUtil.decode(
                ds.getAcCompany().getCompanyNameCode() ) ,
                ds.getAcCompany().getId() );
                companyList.add( bean );
                List<LabelValueBean> datasets = new ArrayList<LabelValueBean>();
                companyDataSetMap.put( ds.getAcCompany().getId() , datasets );
            }
            LabelValueBean beanDs = new LabelValueBean( TableViewUtil.decode(
            ds.getDisplayNameWithVersion() ) , ds.getId() );
            companyDataSetMap.get( ds.getAcCompany().getId() ).add( beanDs );

        }
    }

    /**
     * Returns one label/value pair per permitted measure: the label is the localized measure name,
     * the value is the formatted summary value or the localized "Not Available" text. The lookup
     * scans all summary items for each measure.
     */
    private List<LabelValueBean> populateMeasureValues( Collection<CubeSummaryItem> summaryItems , List<MeasureMeta> measures , ZSession zs ,
                                                        EmResourceBundle bundle )
    {
        List<LabelValueBean> map = new ArrayList<LabelValueBean>();
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance( zs.getUser().getLocale() );
        for( MeasureMeta measureMeta : measures ){
            String measureVal = bundle.getValue( "ui.label.Not.Available" );

            // A null item collection leaves every measure at "Not Available".
            if ( summaryItems != null ) {
                CubeSummaryItem item = null;
                for( CubeSummaryItem cubeSummaryItem : summaryItems ){
                    // Items without measure metadata are skipped, and the first item whose measure
                    // id matches is used.
                    if( cubeSummaryItem.getMeasureMeta() != null && cubeSummaryItem.getMeasureMeta().getId().equals( measureMeta.getId() ) ){
                        item = cubeSummaryItem;
                        break;
                    }
                }
                if( item != null ){
                    // Formats with the measure's own info and the user's number format.
                    measureVal = FormatUtil.formatMeasure( CubeUtil.genMeasureInfo( measureMeta ), item.getValue(),
                            zs.getUser().getNumberFormat() );
                }
            }
            LabelValueBean bean = new LabelValueBean( nameResolver.getMeasureDisplayName( measureMeta ) , measureVal );
            // Uses the Struts comparator that compares labels ignoring case.
            CollectionOperations.addInSortedOrder( map , bean , LabelValueBean.CASE_INSENSITIVE_ORDER );
        }
        return map;
    }

    /**
     * Works like populateMeasureValues, but matches items on dimension id and shows the value as a
     * whole number in the user's number format.
     */
    private List<LabelValueBean> populateDimensions( Collection<CubeSummaryItem> summaryItems ,
                                                     List<DimensionMeta> dims ,
                                                     EmResourceBundle bundle,
                                                     ACUser user )
    {

        List<LabelValueBean> mapDim = new ArrayList<LabelValueBean>( dims.size() );

        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance( user.getLocale() );
        for( DimensionMeta dimMeta : dims ){
            String measureVal = bundle.getValue( "ui.label.Not.Available" );

            if ( summaryItems != null ) {
                CubeSummaryItem item = null;
                for( CubeSummaryItem cubeSummaryItem : summaryItems ){
                    if( cubeSummaryItem.getDimensionMeta() != null && cubeSummaryItem.getDimensionMeta().getId().equals( dimMeta.getId() ) ){
                        item = cubeSummaryItem;
                        break;
                    }
                }
                if( item != null ){
                    DecimalFormat formNum = FormatUtil.getDecimalFormat( user.getNumberFormat() );
                    // No fraction digits are shown, so a value of 42.7 appears as 43.
                    formNum.setMaximumFractionDigits( 0 );
                    measureVal = formNum.format( item.getValue() );
                }
            }

            LabelValueBean bean = new LabelValueBean( nameResolver.getDimensionDisplayName( dimMeta ) , measureVal );
            CollectionOperations.addInSortedOrder( mapDim , bean , LabelValueBean.CASE_INSENSITIVE_ORDER );
        }
        return mapDim;
    }

}
