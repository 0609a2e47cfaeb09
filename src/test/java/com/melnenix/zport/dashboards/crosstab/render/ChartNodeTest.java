package com.melnenix.zport.dashboards.crosstab.render;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Test;

/**
 * The names of a crosstab chart's series and categories as keys of a sorted map.
 */
public class ChartNodeTest {

    @Test
    public void aSortedMapFindsANodeByItsName() {
        TreeMap<ChartNode, Double> values = new TreeMap<ChartNode, Double>();
        values.put(new ChartNode("East"), 50.0);
        values.put(new ChartNode("East"), 75.0);

        assertEquals(1, values.size());
        assertEquals(Double.valueOf(75.0), values.get(new ChartNode("East")));
    }
}
