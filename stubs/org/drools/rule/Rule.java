// Stand-in for org.drools.rule.Rule of the Drools rule engine's 3.0-era API, which Maven Central
// does not serve: columns that facts must match together, and the consequence that fires for
// them. Only the members that 001 calls, with the columns the rule base reads.
package org.drools.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.drools.spi.Consequence;

public class Rule {

    private final String name;

    private final List columns = new ArrayList();

    private Consequence consequence;

    private int salience;

    private boolean noLoop;

    public Rule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a column; a fact matches the rule when it matches every column.
     */
    public void addPattern(Column column) {
        columns.add(column);
    }

    public List getColumns() {
        return Collections.unmodifiableList(columns);
    }

    public Consequence getConsequence() {
        return consequence;
    }

    public void setConsequence(Consequence consequence) {
        this.consequence = consequence;
    }

    /**
     * Activations of a higher salience fire first.
     */
    public int getSalience() {
        return salience;
    }

    public void setSalience(int salience) {
        this.salience = salience;
    }

    /**
     * A no-loop rule is not activated again by the changes its own consequence makes.
     */
    public boolean isNoLoop() {
        return noLoop;
    }

    public void setNoLoop(boolean noLoop) {
        this.noLoop = noLoop;
    }

    public String toString() {
        return "[Rule name=" + name + " salience=" + salience + "]";
    }
}
