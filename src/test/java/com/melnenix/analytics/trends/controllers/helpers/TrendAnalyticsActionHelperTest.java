/*
 * Sets up a trend form whose time dimension is DIMTIME and whose start period is ALL_MONTH, a
 * DIMTIME dimension with no attributes, and a session holding a stub ZSession, then runs
 * addCondition. The condition current before the call must afterwards be the only saved one, and a
 * different current condition must take its place with DIMTIME as its category. The stub helper
 * builds interface objects from a dynamic proxy that answer by return type.
 */
package com.melnenix.analytics.trends.controllers.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.view2.ZSession;
import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.trends.controllers.actionforms.CreateTrendAnalyticForm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The trend wizard's addCondition with the all-months start point of DIMTIME: the condition is saved and the form
 * goes on with a new one for the next condition.
 */
public class TrendAnalyticsActionHelperTest {

    @Test
    public void conditionOfAllMonthsIsSavedAndANewOneFollows() throws Exception {
        CreateTrendAnalyticForm form = new CreateTrendAnalyticForm();
        form.setTimeDimension("DIMTIME");
        form.setStartPeriod("ALL_MONTH");
        // The map nests DIMTIME, then ALL_MONTH, so the form's start period can be looked up under
        // its time dimension.
        form.setAllTimePeriodMap(Collections.singletonMap("DIMTIME", Collections.singletonMap("ALL_MONTH", "3")));
        DimensionVO time = new DimensionVO();
        time.setName("DIMTIME");
        time.setDisplayName("Time");
        time.setAttributes(new ArrayList<AttributeVO>());
        Map<String, DimensionVO> dimensions = new HashMap<String, DimensionVO>();
        dimensions.put("DIMTIME", time);
        form.setDimensions(dimensions);
        // Held for identity checks after the call: the saved list must contain this very object,
        // and the new current condition must be another.
        ConditionHolder first = form.getCurrentCondition();
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The ZSession stub answers the ACUser stub from any method returning that type, and that
        // user answers Locale.US from any method returning a Locale; every other call gets null.
        request.getSession().setAttribute("ZSession", stub(ZSession.class, stub(ACUser.class, Locale.US)));

        TrendAnalyticsActionHelper.addCondition(form, request);

        assertEquals(Collections.singletonList(first), form.getSavedConditions());
        assertNotSame(first, form.getCurrentCondition());
        assertEquals("DIMTIME", form.getCurrentCondition().getCategory());
    }

    /** an object of the interface whose methods answer the value where its type fits, else null */
    private static <T> T stub(Class<T> type, final Object value) {
        // Proxy.newProxyInstance only implements interfaces, so type must be one; the cast gives
        // back the proxy under that type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // isInstance also matches supertypes, so a method declared to return Object or any
                // supertype of the value receives the value too.
                return method.getReturnType().isInstance(value) ? value : null;
            }
        }));
    }
}
