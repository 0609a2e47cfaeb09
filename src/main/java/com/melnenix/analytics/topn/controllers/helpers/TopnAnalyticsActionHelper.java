/*
 * Static helpers that back the top-N analytic screens. They build the dimension map and the
 * TOP/BOTTOM choice list, and answer category and attribute selections by filling the form's
 * current condition and optionally writing a quoted, comma-separated array into a caller-supplied
 * StringBuilder. They also validate limit values and turn the form into an AnalyticsRequest whose
 * extra hidden condition carries the sort-by and limit rule. Reloading a saved template replays
 * each stored condition through the same selection methods, so the form's single current condition
 * is rewritten over and over and must be fully set before each inherited call.
 */
package com.melnenix.analytics.topn.controllers.helpers;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.AnalyticTemplateVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.AttributeHolder;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.analytics.topn.controllers.actionforms.CreateTopnAnalyticForm;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.impl.TopnAnalyticConditionImpl;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.LocaleUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

public class TopnAnalyticsActionHelper extends AnalyticsActionHelper
{

    /**
     * The map returned by AnalyticUtility is changed in place: the "Transactions" key is removed
     * before the map is handed back, so top-N screens never offer that entry.
     */
    public static Map<String,DimensionVO> getDimensions( AnalyticsFacade analyticsFacade , ZSession zs ) throws AnalyticsBusinessException 
    {
        Map<String,DimensionVO> dimensionVOs = AnalyticUtility.getDimensions( analyticsFacade , zs.getCubeMeta() , zs.getUser() );
        dimensionVOs.remove( "Transactions" );
        return dimensionVOs;
    }

    /**
     * Labels come from the request's resource bundle, but the values stay the fixed strings "TOP"
     * and "BOTTOM", which createTopnAnalyticRequest compares case-insensitively against "TOP".
     */
    public static  List<LabelValueBean>  getTopNLimitClauseList(HttpServletRequest request)
    {
        List<LabelValueBean> sortByList = new ArrayList<LabelValueBean>(2);
        EmResourceBundle bundle = getResourceBundle( request ) ;
        sortByList.add( new LabelValueBean( bundle.getValue( "ui.options.top") ,"TOP") );
        sortByList.add( new LabelValueBean( bundle.getValue( "ui.options.bottom") ,"BOTTOM") );
        return sortByList;
    }

    /**
     * The inherited two-argument overload fills the current condition's attribute list first; this
     * overload then filters and serialises it. With responseBuffer null only the form is updated,
     * which is how template reloading calls it. With isTopNLimitClauseListQuery true, the filtered
     * list becomes the form's sort-by list.
     */
    public static void processCategorySelection( HttpServletRequest request , CreateTopnAnalyticForm analyticsForm , StringBuilder responseBuffer , boolean isTopNLimitClauseListQuery ) throws AnalyticsBusinessException 
    {
        processCategorySelection( request , analyticsForm );

        // Copying into a new list means iterator.remove below drops entries only from this copy,
        // never from the condition's own attribute list.
        List<AttributeHolder> attrList = new ArrayList<AttributeHolder>( 0 );
        attrList.addAll( analyticsForm.getCurrentCondition().getAttributeList() );

        if( responseBuffer != null )
        {
            // Replaces the whole buffer, so earlier content is discarded and the array always
            // starts with the header that names the query kind.
            responseBuffer.replace( 0, responseBuffer.length(), isTopNLimitClauseListQuery ? "[\"getSortByList\""  : "[\"getAttribute\"");
        }
        EmResourceBundle bundle = TopnAnalyticsActionHelper.getResourceBundle( request ) ;

        Iterator<AttributeHolder> iterator = attrList.iterator();
        while( iterator.hasNext() )
        {
            AttributeHolder attributeHolder = iterator.next();

            boolean includeResult = true;
            if( isTopNLimitClauseListQuery ) 
            {    
                // In sort-by mode, three kinds of entry are removed: the entry whose display name
                // equals the localized "attributes" label, and every dimension-attribute and
                // transaction-attribute entry. All other condition types stay as sort-by
                // candidates.
                if( bundle.getValue("ui.options.attributes").equalsIgnoreCase( attributeHolder.getDisplayName() ) 
                        || ConditionType.DIMENSION_ATTRIBUTE.equals( attributeHolder.getType() )
                        || ConditionType.TRANSACTION_ATTRIBUTE.equals( attributeHolder.getType() ) )    
                {
                    includeResult = false;
                    iterator.remove();
                }
            }

            if( includeResult && responseBuffer != null )
            {
                // Each kept entry adds three quoted strings: display name, name, and the disabled
                // flag as "true" or "false". Two kept entries give a header plus six strings.
                responseBuffer.append( "," );
                responseBuffer.append("\"").append( attributeHolder.getDisplayName() ).append("\"");
                responseBuffer.append( "," );
                responseBuffer.append("\"").append( attributeHolder.getName()).append("\"");
                responseBuffer.append( "," );
                responseBuffer.append("\"").append( attributeHolder.isDisabled()).append("\"");
            }
        }
        if( responseBuffer != null )
        {
            responseBuffer.append( "]" );
        }
        // Only sort-by mode stores the filtered list; the other mode leaves the form's sortByList
        // as it was.
        if( isTopNLimitClauseListQuery )
        {
            analyticsForm.setSortByList( attrList );
        }
    }

    /**
     * After the inherited call fills the condition's operator and level lists, it writes them into
     * the response. The response is the header, the operator count, the level count (0 when there
     * is no level list), then label/value pairs for operators and then for levels. It ends with
     * the cumulative flag, the percent flag, the selected attribute type and the condition type.
     * Example: two operators and no levels give 2 + 1 + 2 + 0 + 2×2 + 4 = 13 quoted items, and the
     * counts let the reader split the pairs.
     */
    public static void processAttributeSelection( HttpServletRequest request, CreateTopnAnalyticForm analyticsForm , ConditionHolder condition , Map<String,DimensionVO> dimMap , StringBuilder responseBuffer , String responseHeaderName ) throws AnalyticsBusinessException 
    {
        processAttributeSelection( request, condition, dimMap );

        if( responseBuffer != null )
        {
            responseBuffer.replace( 0, responseBuffer.length(),"[\""+responseHeaderName+"\"");
            responseBuffer.append( "," );
            responseBuffer.append("\"").append( condition.getOperatorList().size()).append("\"").append( "," );
            responseBuffer.append( "\"" + ( condition.getLevelList() != null ? condition.getLevelList().size() : 0 ) + "\"" );
            for ( LabelValueBean labelValueBean : condition.getOperatorList() ) 
            {
                responseBuffer.append( "," );
                responseBuffer.append( "\"" ).append( labelValueBean.getLabel() ).append( "\"" );
                responseBuffer.append( "," );
                responseBuffer.append( "\"" ).append( labelValueBean.getValue() ).append( "\"" );
            }
            if ( condition.getLevelList() != null ) 
            {
                for (LabelValueBean labelValueBean : condition.getLevelList() ) 
                {
                    responseBuffer.append( "," );
                    responseBuffer.append( "\"" ).append( labelValueBean.getLabel() ).append( "\"" );
                    responseBuffer.append( "," );
                    responseBuffer.append( "\"" ).append( labelValueBean.getValue() ).append( "\"" );
                }
            }

            responseBuffer.append( "," ).append( "\"" ).append( condition.isCumulativeEnabled() ).append( "\"" );
            responseBuffer.append( "," ).append( "\"" ).append( condition.isPercentEnabled() ).append( "\"" );
            responseBuffer.append( "," ).append( "\"" ).append( condition.getSelectedAttributeType() ).append( "\"" );
            responseBuffer.append( "," ).append( "\"" ).append( condition.getType() ).append( "\"" );
            responseBuffer.append( "]" );
        }
    }

    public static ActionMessages validateInput( CreateTopnAnalyticForm analyticsForm, HttpServletRequest request, ActionMessages errors, String dateFormat, String numberFormat) throws AnalyticsBusinessException 
    {        
        ConditionHolder currentCondition = analyticsForm.getCurrentCondition();
        ColumnType attributeType = currentCondition.getSelectedAttributeType();
        // The comparison is exact and case-sensitive. For any operator other than "Between" the
        // high limit is blanked on the form itself, so a value left from an earlier range choice
        // is neither validated nor kept.
        if(!currentCondition.getOperator().equals("Between"))
        {
            currentCondition.setHighLimit("");
        }
        return validateHighLimitAndLowLimit(errors, dateFormat, numberFormat,
                currentCondition, attributeType);
    }

    /**
     * The hidden rule must be appended to the saved conditions before createAnalyticRequest is
     * called, because that inherited builder reads the form, including its saved conditions. The
     * rule's type is taken from the first sort-by entry whose name matches case-insensitively; if
     * none matches, no type is set on it.
     */
    public static AnalyticsRequest createTopnAnalyticRequest( CreateTopnAnalyticForm analyticsForm, HttpServletRequest request, ACUser user) throws AnalyticsBusinessException
    {
        ConditionHolder tempConditionHolder = analyticsForm.getCurrentCondition();
        ConditionHolder conditionHolder = new ConditionHolder();
        conditionHolder.setCategory( tempConditionHolder.getCategory() );
        conditionHolder.setAttribute( analyticsForm.getSortBy() );
        for( AttributeHolder attributeHolder : analyticsForm.getSortByList() )
        {
            if( analyticsForm.getSortBy().equalsIgnoreCase( attributeHolder.getName() ) )
            {
                conditionHolder.setType( attributeHolder.getType() );
                break;
            }
        }

        conditionHolder.setLevel( analyticsForm.getSelectedLevel() );

        // Without percent reporting, the rule gets a fixed operator string and a fixed low-limit
        // marker string. updateFormWithAnalyticCondition checks for that same marker so it can
        // pass it through without currency scaling.
        if( !analyticsForm.isReportOnPercentMeasure() )
        {
            conditionHolder.setOperator("&lt;&gt;");
            conditionHolder.setLowLimit("&#39;a&#39;");
        }
        else
        {
            // With percent reporting, the rule is cumulative. TOP gets the greater-than operator
            // string, and every other clause, BOTTOM included, gets the less-than one; the user's
            // limit value becomes the low limit.
            conditionHolder.setCumulative( true );
            
            if( analyticsForm.getTopNLimitClause().equalsIgnoreCase("TOP") )
            {
                conditionHolder.setOperator("&gt;");
            }
            else
            {
                conditionHolder.setOperator("&lt;");
            }
            // Including either context filters or session filters makes the percentage relative to
            // the drill point; with neither, it is relative to the cube total.
            if( analyticsForm.isIncludeContextFilters() || analyticsForm.isIncludeSessionFilters() )
            {
                conditionHolder.setPercentTotalOption("PERCENT_OF_DRILL_POINT");
            }
            else
            {
                conditionHolder.setPercentTotalOption("PERCENT_OF_CUBE_TOTAL");
            }
            conditionHolder.setLowLimit( analyticsForm.getTopNLimitValue() );
        }
        // The hidden flag lets updateFormWithAnalyticCondition recognise this rule when a template
        // is reloaded and restore the top-N settings from it, instead of listing it as a visible
        // filter.
        conditionHolder.setHiddenRule(true);
        analyticsForm.getSavedConditions().add( conditionHolder );

        AnalyticsRequest analyticsRequest = createAnalyticRequest( analyticsForm, request, user);
        analyticsRequest.setReportType(ReportType.TOPN);

        analyticsRequest.setTopnAnalyticCondition( populateTopnAnalyticCondition( analyticsForm ) );
        return analyticsRequest;
    }

    /**
     * Copies the top-N choices into a fresh condition object. The limit value is set only when it
     * is non-null and non-empty, so an empty string leaves whatever the new object starts with.
     */
    private static TopnAnalyticCondition populateTopnAnalyticCondition( CreateTopnAnalyticForm analyticsForm)
    {
        TopnAnalyticCondition analyticCondition = new TopnAnalyticConditionImpl();
        analyticCondition.setTopNLimitClause( analyticsForm.getTopNLimitClause() );
        if( analyticsForm.getTopNLimitValue() != null && !analyticsForm.getTopNLimitValue().isEmpty() )
        {
            analyticCondition.setTopNLimitValue( analyticsForm.getTopNLimitValue() );
        }
        analyticCondition.setSelectedLevel( analyticsForm.getSelectedLevel() );
        analyticCondition.setSortBy( analyticsForm.getSortBy() );
        analyticCondition.setReportOnPercentMeasure( analyticsForm.isReportOnPercentMeasure() );
        return analyticCondition;
    }

    public static void updateFormWithAnalyticCondition( CreateTopnAnalyticForm analyticsForm, AnalyticTemplateVO template, HttpServletRequest request, String userName, String templateId, ZSession zSession) throws AnalyticsBusinessException 
    {
        analyticsForm.setReportName(template.getTemplateName());
        analyticsForm.setDesc(template.getTemplateDesc());
        // Update permission is only ever granted here, when the template's creator equals
        // userName; it is never reset to false.
        if (template.getCreator().equals(userName))
        {
            analyticsForm.setTemplateUpdateAllowed(true);
        }
        analyticsForm.setTemplateId(templateId);
        List<AnalyticCondition> conditions = template.getConditions();
        analyticsForm.setTopNLimitClauseList( TopnAnalyticsActionHelper.getTopNLimitClauseList(request) );
        TopnAnalyticCondition topnAnalyticCondition = template.getTopnAnalyticCondition();
        if ( topnAnalyticCondition != null ) 
        {
            analyticsForm.setTopNLimitClause( topnAnalyticCondition.getTopNLimitClause() );
            analyticsForm.setTopNLimitValue( topnAnalyticCondition.getTopNLimitValue() );
            analyticsForm.setSortBy( topnAnalyticCondition.getSortBy() );
            analyticsForm.setSelectedLevel( topnAnalyticCondition.getSelectedLevel() );
            analyticsForm.setSelectAdditionalFilter( false );
        }
        // Zero maximum fraction digits means limits scaled by the currency factor are formatted as
        // whole numbers. Example: a stored low limit of 100 with factor 1.25 becomes 125.
        NumberFormat nf = FormatUtil.getDecimalFormat( zSession.getUser().getNumberFormat() );
        nf.setMaximumFractionDigits(0);
         
        // Each eligible measure is stored with the "MEASURE_" prefix so the set can be checked
        // directly against a condition's attribute name.
        Set<String> eligibleMeasuresCurrencyConversion = new HashSet<String>();
        for( String measure : CubemUtil.getEligibleMeasuresForCurrencyCoversion( zSession.getCubeMeta() ) )
        {
            eligibleMeasuresCurrencyConversion.add( "MEASURE_" + measure);
        }
        // Hidden rules rebuild the sort-by list, the level list and the percent choice, and are
        // never added as filters. Every other condition is replayed as category selection,
        // attribute selection, operator and limits, then handed to processAddCondition as an
        // additional filter.
        for (AnalyticCondition condition : conditions) 
        {
            if (condition.isHiddenRule()) 
            {
                analyticsForm.getCurrentCondition().setCategory( condition.getCategory() );
                // A null buffer and sort-by mode fill the form's sortByList from the hidden rule's
                // category without producing any response text.
                processCategorySelection( request, analyticsForm, null , true );
                //temporarily change the attribute to sortBy, so the attribute list
                //can be retrieved and saved in the form.
                String tempAttribute = analyticsForm.getCurrentCondition().getAttribute();
                analyticsForm.getCurrentCondition().setAttribute( analyticsForm.getSortBy() );
                processAttributeSelection( request, analyticsForm, analyticsForm.getCurrentCondition(), analyticsForm.getDimensions(), null, null);
                analyticsForm.getCurrentCondition().setAttribute( tempAttribute );
                analyticsForm.setLevelList( analyticsForm.getCurrentCondition().getLevelList() );
                // The cumulative flag is how the percent-measure choice was saved, since
                // createTopnAnalyticRequest marks the rule cumulative only in percent mode.
                if ( condition.isCumulative() ) 
                {
                    analyticsForm.setReportOnPercentMeasure( true );
                    analyticsForm.setSelectAdditionalFilter( false );
                }
                else
                {
                    analyticsForm.setReportOnPercentMeasure( false );
                }
                continue;
            }
            analyticsForm.getCurrentCondition().setCategory( condition.getCategory() );
            processCategorySelection( request, analyticsForm );
            analyticsForm.getCurrentCondition().setAttribute( condition.getAttribute() );
            processAttributeSelection( request, analyticsForm.getCurrentCondition(), analyticsForm.getDimensions() );
            // Finds the stored attribute's data type by exact name; if no entry matches, this loop
            // sets no type, and the date and currency checks below depend on that type.
            for( AttributeHolder attr : analyticsForm.getCurrentCondition().getAttributeList() ) 
            {
                if( attr.getName().equals( condition.getAttribute() ) )
                {
                    analyticsForm.getCurrentCondition().setSelectedAttributeType( attr.getDataType() );
                    break;
                }
            }
            analyticsForm.getCurrentCondition().setOperator( condition.getOperator() );
            analyticsForm.getCurrentCondition().setCumulative( condition.isCumulative() );
            // Requires a non-null percent-total option on every non-hidden stored condition.
            analyticsForm.getCurrentCondition().setPercentTotalOption( condition.getPercentTotalOption().getName() );
            analyticsForm.getCurrentCondition().setLevel( condition.getLevel() );
            
            // Date limits are parsed and formatted again with the same user pattern, which
            // normalises them to that pattern's layout. On a ParseException the remaining limits
            // are not copied from this condition, so they keep the values the current condition
            // already held; if only the high limit fails, the low limit has already been set.
            if ( ColumnType.DATE.equals( analyticsForm.getCurrentCondition().getSelectedAttributeType() ) )
            {
                /* Reformat the date limits in the user's date format */
                try
                {
                    String dateFormat = UserSessionUtil.getZSession( request ).getUser().getDateFormat();
                    DateFormat dateFormatDefault = new SimpleDateFormat( dateFormat );
                    Date lowDate = dateFormatDefault.parse ( condition.getLowLimit() );
                    analyticsForm.getCurrentCondition().setLowLimit( dateFormatDefault.format( lowDate ) );   
                    if( condition.getHighLimit() == null || condition.getHighLimit().trim().equals( "" ) )
                    {
                    }
                    else
                    {
                        Date highDate = dateFormatDefault.parse ( condition.getHighLimit() );
                        analyticsForm.getCurrentCondition().setHighLimit( dateFormatDefault.format( highDate ) );
                    }
                }
                catch( ParseException pe )
                {
                    /* Date convert error, do nothing */
                }
                
            }
            else
            {
                // Scaling applies only when the session's conversion factor is non-zero, the
                // attribute is an eligible measure, and the condition type is a dimension measure
                // or a transaction attribute. Example: a stored limit of 200 with factor 0.5 is
                // shown as 100.
                if( zSession.getVirtualCurrencyConversionFactor() != 0.0 &&
                        eligibleMeasuresCurrencyConversion.contains( condition.getAttribute() ) &&
                            ( ConditionType.DIMENSION_MEASURE.equals( condition.getType() ) || ConditionType.TRANSACTION_ATTRIBUTE.equals( condition.getType() ) ) )
                {
                    try
                    {
                        // The fixed low-limit marker written by createTopnAnalyticRequest is not a
                        // number, so it is copied unscaled rather than parsed.
                        if( "&#39;a&#39;".equals( condition.getLowLimit() ) )
                        {
                            analyticsForm.getCurrentCondition().setLowLimit( condition.getLowLimit() );
                        }
                        else
                        {
                            Number lowLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber( nf , condition.getLowLimit() );                        
                            analyticsForm.getCurrentCondition().setLowLimit( nf.format( lowLimit.doubleValue() * zSession.getVirtualCurrencyConversionFactor() ) );
                        }
                        if( condition.getHighLimit() == null || condition.getHighLimit().trim().equals( "" ) )
                        {
                            analyticsForm.getCurrentCondition().setHighLimit( condition.getHighLimit() );
                        }
                        else
                        {
                            Number highLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber( nf , condition.getHighLimit() );
                            analyticsForm.getCurrentCondition().setHighLimit( nf.format( highLimit.doubleValue() * zSession.getVirtualCurrencyConversionFactor() ) );
                        }                            
                        
                    }
                    catch(Exception e)
                    {
                        // Any parse failure while scaling aborts the whole reload as a generic
                        // business exception, unlike the date branch, which ignores parse errors.
                        throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError",e);
                    }
                }
                else
                {
                    analyticsForm.getCurrentCondition().setLowLimit( condition.getLowLimit() );
                    analyticsForm.getCurrentCondition().setHighLimit( condition.getHighLimit() );
                }
            }

            // The current condition is fully rebuilt before this inherited call, which takes its
            // values from the form's current condition.
            processAddCondition( request, analyticsForm );
            analyticsForm.setSelectAdditionalFilter( true );
        }
    }

    /**
     * Adds at most one message and returns on the first problem found. Amount, count and numeric
     * types need a parseable low limit; an optional high limit must also parse and be strictly
     * greater, so low 10 with high 10 is a range error. Date types report an error only when both
     * dates are non-null and the low date is after the high one, so equal dates pass. Other types
     * are not checked.
     */
    private static ActionMessages validateHighLimitAndLowLimit(ActionMessages errors, 
            String dateFormat, String numberFormat, ConditionHolder currentCondition,
            ColumnType attributeType) 
    {
        if (ColumnType.AMOUNT.equals (attributeType) ||
                ColumnType.COUNT.equals (attributeType) ||
                ColumnType.NUMERIC.equals (attributeType))
        {
            Number lowLimit = null;
            Number highLimit = null;

            NumberFormat nf = FormatUtil.getDecimalFormat(numberFormat);
            try
            {
                lowLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber (nf, currentCondition.getLowLimit());
            }
            catch (ParseException nfe)
            {
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.low.limit.alertmsg"));
                return errors;
            }
            if ( currentCondition.getHighLimit() == null || currentCondition.getHighLimit().trim().equals( "" ) )
            {
                /* no highLimit */
            }
            else
            {
                try
                {
                    highLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf, currentCondition.getHighLimit());
                }
                catch (ParseException nfe)
                {
                    errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.high.limit.alertmsg"));
                    return errors;
                }
                if ( lowLimit.doubleValue() >= highLimit.doubleValue() )
                {
                    errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage ("ui.number.range.error.alertmsg"));
                    return errors;
                }
            }
        }
        else if (ColumnType.DATE.equals (attributeType))
        {
            Date highDate = null;
            Date lowDate = null;
            
            // If either date result is null, the range check below is skipped, so no date error is
            // added here.
            lowDate = LocaleUtil.getJavaDateFromString( dateFormat, currentCondition.getLowLimit() );
            if ( currentCondition.getHighLimit() == null || currentCondition.getHighLimit().trim().equals( "" ) )
            {
                /* no highLimit */
            }
            else
            {
                highDate = LocaleUtil.getJavaDateFromString( dateFormat, currentCondition.getHighLimit() );
            }
            if( lowDate != null && highDate != null && lowDate.after( highDate ) )
            {
                errors.add( ActionMessages.GLOBAL_MESSAGE, new ActionMessage(
                        "ui.date.range.error.alertmsg") );
                return errors;
            }
        }
        return errors;
    }
    
    /**
     * Builds a new holder carrying only category, display names, dimension and attribute lists,
     * attribute and the hidden flag. Operator, limits, level and type are left as a fresh
     * ConditionHolder has them.
     */
    public static ConditionHolder getCloneObject(ConditionHolder prevConditionHolder)
    {
        ConditionHolder currentConditionHolder = new ConditionHolder();
        currentConditionHolder.setCategory(prevConditionHolder.getCategory());
        currentConditionHolder.setCategoryDisplayName(prevConditionHolder.getCategoryDisplayName());
        currentConditionHolder.setDimensionList(prevConditionHolder.getDimensionList());
        currentConditionHolder.setAttribute(prevConditionHolder.getAttribute());
        currentConditionHolder.setAttributeDisplayName(prevConditionHolder.getAttributeDisplayName());
        currentConditionHolder.setAttributeList(prevConditionHolder.getAttributeList());
        currentConditionHolder.setDimensionList(prevConditionHolder.getDimensionList());
        currentConditionHolder.setHiddenRule(prevConditionHolder.isHiddenRule());
        
        return currentConditionHolder;
    }
    
}
