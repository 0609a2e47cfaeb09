/*
 * Contract for publishing steps that each fill one table when loadTable is called.
 */
package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

public interface LoadTableInterface {

    public void loadTable() throws PublishingException;
}
