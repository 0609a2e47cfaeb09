// Part of the stand-in for the Drools rule engine's 3.0-era API (org.drools), which Maven Central
// does not serve: the working memory of a rule base, with its agenda. A rule is activated for every
// fact that matches its columns (the parts give each rule one); activations fire by salience,
// highest first, and in the order they were made among equal saliences.
package org.drools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.drools.common.InternalFactHandle;
import org.drools.rule.Column;
import org.drools.rule.Rule;
import org.drools.spi.KnowledgeHelper;
import org.drools.spi.Tuple;

class WorkingMemoryImpl implements WorkingMemory {

    /** The rules, as the rule base held them when this working memory was made. */
    private final List rules;

    /** The fact handles, in the order the facts were asserted. */
    private final List handles = new ArrayList();

    /** Fact handle -> its activations that have not fired yet. */
    private final Map pendingActivations = new HashMap();

    private final PriorityQueue agenda = new PriorityQueue(11, new Comparator() {
        public int compare(Object o1, Object o2) {
            Activation a1 = (Activation) o1;
            Activation a2 = (Activation) o2;
            if (a1.rule.getSalience() != a2.rule.getSalience()) {
                return a1.rule.getSalience() > a2.rule.getSalience() ? -1 : 1;
            }
            return a1.sequence < a2.sequence ? -1 : (a1.sequence == a2.sequence ? 0 : 1);
        }
    });

    private long nextHandleId = 0;

    private long nextActivationSequence = 0;

    /** The rule whose consequence is firing, or null. */
    private Rule firingRule;

    WorkingMemoryImpl(List rules) {
        this.rules = rules;
    }

    public synchronized FactHandle assertObject(Object object) {
        Handle handle = new Handle(nextHandleId++, object);
        handles.add(handle);
        pendingActivations.put(handle, new ArrayList());
        activate(handle);
        return handle;
    }

    public synchronized void modifyObject(FactHandle factHandle, Object object) throws FactException {
        List pending = (List) pendingActivations.get(factHandle);
        if (pending == null) {
            throw new FactException("The fact handle " + factHandle + " is not of this working memory");
        }
        Handle handle = (Handle) factHandle;
        handle.object = object;
        for (Iterator it = new ArrayList(pending).iterator(); it.hasNext();) {
            cancel((Activation) it.next());
        }
        activate(handle);
    }

    public synchronized void fireAllRules() {
        while (!agenda.isEmpty()) {
            Activation activation = (Activation) agenda.poll();
            if (activation.cancelled) {
                continue;
            }
            cancel(activation);
            firingRule = activation.rule;
            try {
                activation.rule.getConsequence().evaluate(activation, this);
            } finally {
                firingRule = null;
            }
        }
    }

    public synchronized List getObjects() {
        List objects = new ArrayList(handles.size());
        for (Iterator it = handles.iterator(); it.hasNext();) {
            objects.add(((Handle) it.next()).object);
        }
        return objects;
    }

    /**
     * Puts on the agenda each rule whose columns the fact of the handle matches: the parts give
     * every rule one column, so the tuple of an activation is that one fact.
     */
    private void activate(Handle handle) {
        for (Iterator it = rules.iterator(); it.hasNext();) {
            Rule rule = (Rule) it.next();
            if (rule == firingRule && rule.isNoLoop()) {
                continue;
            }
            boolean matches = true;
            for (Iterator columns = rule.getColumns().iterator(); columns.hasNext() && matches;) {
                matches = ((Column) columns.next()).isAllowed(handle.object);
            }
            if (matches) {
                Activation activation = new Activation(rule, new Handle[] { handle }, nextActivationSequence++);
                ((List) pendingActivations.get(handle)).add(activation);
                agenda.add(activation);
            }
        }
    }

    /**
     * Takes the activation off the pending lists of its facts; the agenda skips it.
     */
    private void cancel(Activation activation) {
        activation.cancelled = true;
        for (int i = 0; i < activation.handles.length; i++) {
            ((List) pendingActivations.get(activation.handles[i])).remove(activation);
        }
    }

    private static class Handle implements InternalFactHandle {

        private final long id;

        private Object object;

        Handle(long id, Object object) {
            this.id = id;
            this.object = object;
        }

        public Object getObject() {
            return object;
        }

        public String toString() {
            return "[fid:" + id + "]";
        }
    }

    private static class Activation implements KnowledgeHelper, Tuple {

        private final Rule rule;

        private final Handle[] handles;

        private final long sequence;

        private boolean cancelled;

        Activation(Rule rule, Handle[] handles, long sequence) {
            this.rule = rule;
            this.handles = handles;
            this.sequence = sequence;
        }

        public Tuple getTuple() {
            return this;
        }

        public InternalFactHandle[] getFactHandles() {
            return (InternalFactHandle[]) handles.clone();
        }
    }
}
