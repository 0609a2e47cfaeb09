/*
 * Abstract base that holds a Spring Batch ItemTransformer: subclasses fill the protected field in
 * buildTransformer, and getItemTransformer then returns it.
 */
package com.melnenix.spendmanager.dataloading.builder;

import org.springframework.batch.item.transform.ItemTransformer;

public abstract class AbstractItemTransformationBuilder {
	
	protected ItemTransformer itemTransformer;

	/**
	 * @return the itemTransformer
	 */
	public ItemTransformer getItemTransformer() {
		return itemTransformer;
	}

	/**
	 * Builds up the transformer
	 */
	public abstract void buildTransformer() ;

	
}
