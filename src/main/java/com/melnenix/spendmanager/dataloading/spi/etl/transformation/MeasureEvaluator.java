package com.melnenix.spendmanager.dataloading.spi.etl.transformation;

import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

/**
 * An interface that is to be implemented by the measure evaluators that are
 * run from the measures transformation
 */
public interface MeasureEvaluator {
   /**
    * Takes a Record and evaluates a measure
    * @param record the Record object for which the measure value will be evaluated
    * @return a double value, the metric result
    */
   double evaluate(Record record);

   /**
    * @return the name of the measure evaluated by the class
    */
   String getMeasureName();
}
