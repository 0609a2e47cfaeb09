/*
 * Contract for adding the VSM_ID column to a cube's dimension tables.
 */
package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

public interface VSMMappedDimensionInterface {

	public void createVDMIDColumn() throws PublishingException;
}
