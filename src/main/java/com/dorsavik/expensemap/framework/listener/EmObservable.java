/*
 * Contract for an event source, found by id, that broadcasts a HashMap payload to its observers.
 */
package com.dorsavik.expensemap.framework.listener;

import java.util.HashMap;

public interface EmObservable {

	public void addObserver(EmObserver o);
	public void notify(HashMap map);
	public String getId();		
}
