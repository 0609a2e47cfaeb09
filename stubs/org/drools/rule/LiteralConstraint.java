// Stand-in for org.drools.rule.LiteralConstraint of the Drools rule engine's 3.0-era API, which
// Maven Central does not serve: compares a field of a fact, read by a field extractor, with a
// literal through an evaluator. Only the members that 001 calls.
package org.drools.rule;

import org.drools.spi.Evaluator;
import org.drools.spi.FieldConstraint;
import org.drools.spi.FieldExtractor;
import org.drools.spi.FieldValue;

public class LiteralConstraint implements FieldConstraint {

    private final FieldValue field;

    private final FieldExtractor extractor;

    private final Evaluator evaluator;

    public LiteralConstraint(FieldValue field, FieldExtractor extractor, Evaluator evaluator) {
        this.field = field;
        this.extractor = extractor;
        this.evaluator = evaluator;
    }

    public FieldValue getField() {
        return field;
    }

    public FieldExtractor getFieldExtractor() {
        return extractor;
    }

    public Evaluator getEvaluator() {
        return evaluator;
    }

    /**
     * evaluator(field of the fact, literal); a constraint without a literal compares with null.
     */
    public boolean isAllowed(Object object) {
        return evaluator.evaluate(extractor.getValue(object), field == null ? null : field.getValue());
    }
}
