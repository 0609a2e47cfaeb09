/*
 * Handles the request to add a filter condition to an analytic being built. executeAnalyticLogic
 * first runs validateInput, which checks the current condition's low and high limits against the
 * attribute's type and the user's number or date format. Only when no error is collected are the
 * limits rewritten into a normalised form and handed to AnalyticsActionHelper.processAddCondition;
 * otherwise the errors are saved as request messages, and both paths return the same forward.
 * validateInput also changes the condition by clearing the high limit for any operator other than
 * Between, which is why the later normalisation skips the high limit for those operators.
 */
package com.melnenix.analytics.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.actionforms.CreateNewAnalyticForm;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.LocaleUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class AddNewConditionAction extends AnalyticAction {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(AddNewConditionAction.class);

    @Override
    protected String executeAnalyticLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            @SuppressWarnings("unused") HttpServletResponse response) throws AnalyticsBusinessException {
        CreateNewAnalyticForm analyticsForm = (CreateNewAnalyticForm) form;
        // Validation must run before the normalisation below, because it clears unused high limits
        // and confirms that the limit strings parse.
        ActionMessages errors = validateInput(analyticsForm, request);
        LOGGER.info("Entering executeAnalyticLogic()");
        if (errors.isEmpty()) 
        {
           NumberFormat nf = FormatUtil.getDecimalFormat(this.getZSession(request).getUser().getNumberFormat());
           NumberFormat plainFormat = DecimalFormat.getInstance();
           // Grouping is off so the stored limit has no thousands separators; for example, an
           // entry of 1,234.5 in a comma-grouped user format parses to 1234.5 and is stored as
           // 1234.5.
           plainFormat.setGroupingUsed(false);
           ConditionHolder currentCondition = analyticsForm.getCurrentCondition();
           ColumnType attributeType = currentCondition.getSelectedAttributeType();
           // AMOUNT, COUNT and NUMERIC limits are parsed with the user's number format, and any
           // other type except DATE passes through unchanged.
           if(ColumnType.AMOUNT.equals(attributeType) || ColumnType.COUNT.equals(attributeType) || ColumnType.NUMERIC.equals(attributeType))
             {
               try 
               {
                  Number lowLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf,currentCondition.getLowLimit());
                  currentCondition.setLowLimit(plainFormat.format(lowLimit.doubleValue()));
                  // A null or blank high limit means the condition has no upper bound, so only the
                  // low limit is rewritten.
                  if(currentCondition.getHighLimit()!= null && !currentCondition.getHighLimit().trim().equals(""))
                   {
                     Number highLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf,currentCondition.getHighLimit());
                     currentCondition.setHighLimit(plainFormat.format(highLimit.doubleValue()));
                   }
                } 
               catch (ParseException pe) 
                 {
                 }
              }
            else if(ColumnType.DATE.equals(attributeType))
            {
              String dateFormat = this.getZSession(request).getUser().getDateFormat();
              Date lowDate = LocaleUtil.getJavaDateFromString(dateFormat, currentCondition.getLowLimit());
              // Reformatting with the same pattern rewrites the user's text in that pattern's
              // exact form.
              DateFormat sdf = new SimpleDateFormat(dateFormat);
              currentCondition.setLowLimit(sdf.format(lowDate));
              if(currentCondition.getHighLimit()!= null && !currentCondition.getHighLimit().trim().equals(""))
              {
               Date highDate = LocaleUtil.getJavaDateFromString(this.getZSession(request).getUser().getDateFormat(), currentCondition.getHighLimit());
               currentCondition.setHighLimit(sdf.format(highDate));
            }
         }
       AnalyticsActionHelper.processAddCondition(request, analyticsForm);
       } 
        else 
        {
            // Validation Failure!
            saveMessages(request, errors);
        }
        // The same forward is returned on success and on validation failure; the saved messages
        // are what tell the page which case occurred.
        return "success";
    }

    private ActionMessages validateInput(CreateNewAnalyticForm analyticsForm, HttpServletRequest request)
            throws AnalyticsBusinessException {
        ConditionHolder currentCondition = analyticsForm.getCurrentCondition();
        ColumnType attributeType = currentCondition.getSelectedAttributeType();
        ActionMessages errors = this.getMessageCollection(request);

        // Any operator other than Between uses only the low limit, so a stale high limit is
        // dropped here; a null operator throws NullPointerException.
        if (!(currentCondition.getOperator().equals("Between"))) {
            currentCondition.setHighLimit("");
        }

        if (ColumnType.AMOUNT.equals(attributeType) || ColumnType.COUNT.equals(attributeType)
                || ColumnType.NUMERIC.equals(attributeType)) {
            getUserSelectedLocale(request);
            Number lowLimit = null;
            Number highLimit = null;

            NumberFormat nf = FormatUtil.getDecimalFormat(this.getZSession(request).getUser().getNumberFormat());
            try {
                lowLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf, currentCondition.getLowLimit());

            } catch (ParseException nfe) {
                // Only the first error found is reported, because each failure returns at once.
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("ui.low.limit.alertmsg"));
                return errors;
            }
            if (currentCondition.getHighLimit() != null && !currentCondition.getHighLimit().trim().equals("")) {
                try {
                    highLimit = com.melnenix.analytics.common.util.FormatUtil.parseNumber(nf,
                            currentCondition.getHighLimit());

                } catch (ParseException nfe) {
                    errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("ui.high.limit.alertmsg"));
                    return errors;
                }
                // Equal bounds are rejected as well: a range of 5 to 5 fails, while the date check
                // below accepts equal dates.
                if (lowLimit.doubleValue() >= highLimit.doubleValue()) {
                    errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("ui.number.range.error.alertmsg"));
                    return errors;
                }

            }
        }

        else if (ColumnType.DATE.equals(attributeType)) {
            if (!validateDates(currentCondition, request)) {
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("ui.date.range.error.alertmsg"));
                return errors;
            }
        }

        return errors;
    }

    /**
     * Returns false only when both dates are present and the low date is strictly after the high
     * one, so a range of 10 March to 10 March passes.
     */
    private boolean validateDates(ConditionHolder currentCondition, HttpServletRequest request) {
        String dateFormat = this.getZSession(request).getUser().getDateFormat();
        Date lowDate;
        Date highDate = null;

        lowDate = LocaleUtil.getJavaDateFromString(dateFormat, currentCondition.getLowLimit());

        // an empty high limit means no upper bound
        if (currentCondition.getHighLimit() != null && !currentCondition.getHighLimit().trim().equals("")) {
            highDate = LocaleUtil.getJavaDateFromString(dateFormat, currentCondition.getHighLimit());
        }

        if (highDate != null) {
            if (lowDate.after(highDate)) {
                return false;
            }
        }

        return true;
    }

}
