/*
 * Pairs a node depth with an integer specificity; depth is a public field that callers can
 * overwrite, while specificity is fixed by the constructor.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

public class SpecAndNodeDepth
{
    public double nodeDepth;
    private int spec;

    public SpecAndNodeDepth(double nd, int spec)
    {
        this.nodeDepth = nd;
        this.spec = spec;
    }

    public double getNodeDepth()
    {
        return nodeDepth;
    }

    public int getSpecificity()
    {
        return spec;
    }
}
