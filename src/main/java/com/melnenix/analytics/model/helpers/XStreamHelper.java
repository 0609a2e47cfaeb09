/*
 * Renders an AnalyticsRequest as XML with XStream for submission to the remote service. A new
 * XStream is configured on every call. Annotations are read from the request's runtime class and
 * from the condition and filter classes. Short aliases replace fully qualified class names as
 * element names. The ANALYTICS_REQUEST alias also serves as the request type name that the
 * dispatcher sends along with the XML.
 */
package com.melnenix.analytics.model.helpers;

import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.thoughtworks.xstream.XStream;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TopnAnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TrendAnalyticConditionImpl;


public class XStreamHelper {

    public static final String ANALYTICS_REQUEST = "AnalyticsRequest";

    public static final String REPORT_TYPE = "ReportType";

    public static final String AC_USER = "ACUser";

    public static final String MEASURE_VO = "MeasureVO";

    public static final String ANALYTIC_CONDITION = "AnalyticCondition";

    public static final String TREND_ANALYTIC_CONDITION = "TrendAnalyticCondition";

    public static final String TOPN_ANALYTIC_CONDITION = "TopnAnalyticCondition";

    public static final String DIMENSION_FILTER = "DimensionFilter";

    public static String getAnalyticRequestXML(final AnalyticsRequest analyticsRequest) {
        XStream xStream = new XStream();
        // Annotations are processed before toXML so the mappings declared on these classes take
        // effect. The request's actual runtime class is used, so a subclass gets both its
        // annotations and the alias.
        xStream.processAnnotations(analyticsRequest.getClass());
        xStream.processAnnotations(AnalyticConditionImpl.class);
        xStream.processAnnotations(TrendAnalyticConditionImpl.class);
        xStream.processAnnotations(TopnAnalyticConditionImpl.class);
        xStream.processAnnotations(DimensionFilter.class);
        // Without these aliases XStream writes fully qualified class names as element names.
        xStream.alias(ANALYTICS_REQUEST, analyticsRequest.getClass());
        xStream.alias(REPORT_TYPE, ReportType.class);
        xStream.alias(AC_USER, ACUserImpl.class);
        xStream.alias(MEASURE_VO, MeasureVO.class);
        xStream.alias(ANALYTIC_CONDITION, AnalyticConditionImpl.class);
        xStream.alias(TREND_ANALYTIC_CONDITION, TrendAnalyticConditionImpl.class);
        xStream.alias(DIMENSION_FILTER, DimensionFilter.class);
        xStream.alias(TOPN_ANALYTIC_CONDITION, TopnAnalyticConditionImpl.class);
        return xStream.toXML(analyticsRequest);
    }

}
