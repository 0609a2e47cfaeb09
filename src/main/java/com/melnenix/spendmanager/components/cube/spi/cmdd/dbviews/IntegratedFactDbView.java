/*
 * Joins the relation and detail fact views. Both declare getFields with the same signature, so one
 * implementation satisfies both.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

public interface IntegratedFactDbView extends RelationFactDbView, DetailFactDbView {

}
