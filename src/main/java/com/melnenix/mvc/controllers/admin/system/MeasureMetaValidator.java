/*
 * Validates a MeasureMeta against the CubeMeta given at construction, recording each problem as a
 * global error code on Errors without throwing. Name checks apply only to new measures;
 * display-name uniqueness, formula and significant digits are checked every time. Formula checking
 * parses the decoded formula, looks up each referenced measure and stops at the first problem
 * found. As a side effect it sets the measure's calInCalMeasure flag: true when the formula
 * references a calculated measure, false otherwise.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.parser.ExpressionParser;
import com.dorsavik.expensemap.view.TableViewUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Errors;

/**
 * Used to validate the measure meta data.
 * 
 */
class MeasureMetaValidator {

  /**
   * A letter or underscore followed by letters, digits or underscores; matches() requires the
   * whole name to fit, so "_a1" passes and "1a" or "a-b" fail.
   */
  private static final Pattern MEASURE_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]*");

  private CubeMeta             cubeMeta;

  /**
   * Constructor for the MeasureMetaValidator
   * 
   * @param cubeMeta
   */
  MeasureMetaValidator(CubeMeta cubeMeta) {
    this.cubeMeta = cubeMeta;
  }

  /**
   * Validates the measure meta data
   * 
   * @param measure
   * @param errors
   * @param newMeasure
   */
  public void validate(MeasureMeta measure, Errors errors, boolean newMeasure) {
    // Validations for a measure which is not yet saved
    if (newMeasure) {
      // Name errors do not return early, so one blank name can add several errors.
      if (StringUtils.isBlank(measure.getName())) {
        errors.reject("ui.measure.validate.name.required");
      }
      if (cubeMeta.getMeasureByName(measure.getName()) != null) {
        errors.reject("errkey.measure.exception.10001");
      }
      // The name is decoded with TableViewUtil before the pattern is applied.
      Matcher matcher = MEASURE_NAME_PATTERN.matcher(TableViewUtil.decode(measure.getName()));
      if (!matcher.matches()) {
        errors.reject("ui.measure.invalid.field", new String[] { "name" }, null);
      }

    }
    if (StringUtils.isBlank(measure.getDisplayName())) {
      errors.reject("ui.measure.validate.display.name");
    } else {
      MeasureMeta anotherMeasure = cubeMeta.getMeasureByDisplayName(measure.getDisplayName());
      // A display name already held by a different measure is rejected; equals decides whether the
      // match is the measure being edited.
      if (anotherMeasure != null && !anotherMeasure.equals(measure)) {
        errors.reject("errkey.measure.exception.10002");
      }
    }

    // Formula Validations
    if (StringUtils.isNotBlank(measure.getFormula())) {
      ExpressionParser expressionParser = ExpressionParser.getInstance();
      try {
        expressionParser.check(TableViewUtil.decode(measure.getFormula()));
        List<String> measuresUsed = expressionParser.getMeasuresUsedInFormula(TableViewUtil.decode(measure.getFormula()));
        // Cleared before the loop so the flag reflects only the current formula.
        measure.setCalInCalMeasure(false);
        for (String measureNameInFormula : measuresUsed) {
          MeasureMeta meta = cubeMeta.getMeasureByNameCaseSensitive(measureNameInFormula);

          // Unknown references and self-references both report a generic invalid formula.
          if (meta == null) {
            errors.reject("ui.measure.invalid.formula");
            return;
          } else if (meta.getName().equals(measure.getName())) {
            errors.reject("ui.measure.invalid.formula");
            return;
          } else if (meta.isCalInCalMeasure()) {
            errors.reject("ui.measure.invalid.CalInCal");
            return;
          } else if (meta.isCalculatedMeasure()) {
            // Referencing a calculated measure requires the default percentage-of setting and the
            // "DEFAULT" rollup type.
            if (measure.getPercentageOfMeasure() != MeasureMeta.PERCENTAGE_OF_DEFAULT) {
              errors.reject("ui.measure.invalid.PercOfMeasure");
              return;
            } else if (!measure.getRollupType().equals("DEFAULT")) {
              errors.reject("ui.measure.invalid.Rollup");
              return;
            } else {
              // Rejected if any existing cal-in-cal measure already uses this measure's name in
              // its formula.
              for (MeasureMeta measureL : cubeMeta.getCalculatedMeasures()) {
                if (measureL.isCalInCalMeasure()) {
                  List<String> measuresUsedL = expressionParser.getMeasuresUsedInFormula(TableViewUtil.decode(measureL.getFormula()));
                  if (measuresUsedL.contains(measure.getName())) {
                    errors.reject("ui.measure.invalid.Cal");
                    return;
                  }
                }
              }
              measure.setCalInCalMeasure(true);
            }
          }
        }
      } catch (Exception pe) {
        // Any exception from parsing or lookup is reported as an invalid formula, and processing
        // continues to the digits check.
        errors.reject("ui.measure.invalid.formula");
      }
    }

    // Significant digits must lie between 0 and 5 inclusive.
    if (measure.getSignificantDigits() < 0 || measure.getSignificantDigits() > 5) {
      errors.reject("ui.measure.invalid.significant");
    }
  }

}
