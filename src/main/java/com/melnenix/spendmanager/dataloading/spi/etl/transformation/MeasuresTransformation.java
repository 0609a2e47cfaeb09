package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Calculates metrics and loads results in the Record object
 */
public class MeasuresTransformation implements ItemTransformer, InitializingBean {

    private static final Logger logger = Logger.getLogger(MeasuresTransformation.class);

    /**
     * List of 'measure evaluator' objects that will calculate metrics
     */
    private List<MeasureEvaluator> mEvals;

    /**
     * Variable used for reporting
     */
    private long nItemsSinceLastReport = 0;

    /**
     * Keeps track of the time spent on processing the items
     */
    private long timeSpent = 0;

    /**
     * Reporting on transformation performance  will be done after each 'reportAfterNItems'
     * records
     */
    private long reportAfterNItems = 10000;

    /** {@inheritDoc} */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(mEvals, "Measure Evaluator object must not be null.");
    }

    /** {@inheritDoc} */
    @Override
    public Object transform(Object fields) {

        if (fields == null)
            return null;

        // The timing includes the type check and the evaluation of all measures.
        long start = System.currentTimeMillis();
        // The message names the lookup transformation although this is the measures
        // transformation.
        Assert.isInstanceOf(Record.class, fields,
            "Lookup transformation is applicable only to the data of Record type: the type used is " + fields.getClass());
        Record record = (Record) fields;

        evaluateMeasures(record, mEvals);

        // Performance report
        timeSpent += (System.currentTimeMillis() - start);
        // The counter is increased after this check, so the first report comes at item
        // reportAfterNItems + 1 and covers that many plus one items; later ones cover exactly
        // reportAfterNItems items.
        if (reportAfterNItems > 0 && nItemsSinceLastReport >= reportAfterNItems) {

            logger.info("Time spent on " + reportAfterNItems + " items: " + timeSpent + "(ms)");

            // Both counters restart so each report covers only the items since the previous one.
            timeSpent = 0;
            nItemsSinceLastReport = 0;
        }
        nItemsSinceLastReport++;

        return record;
    }

    public void setMeasureEvaluators(List<MeasureEvaluator> mEvals) {

        this.mEvals = mEvals;
    }

    public List<MeasureEvaluator> getMeasureEvaluators() {

        return this.mEvals;
    }

    private void evaluateMeasures(Record record, List<MeasureEvaluator> measureEvaluators) {
        if (record == null)
            return;

        // Evaluators run in list order; a later evaluator with the same measure name overwrites an
        // earlier result, and may read values set by earlier ones.
        for (MeasureEvaluator mEval : measureEvaluators) {
            // set the value in the Record object
            double mValue = mEval.evaluate(record);
            String measureName = mEval.getMeasureName();
            // The double is autoboxed to a Double as the field value.
            record.setFieldValue(measureName, mValue);
        }
    }
}
