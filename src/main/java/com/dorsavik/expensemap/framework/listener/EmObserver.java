/*
 * Observer that also exposes an id, the key under which ListenerRegistry stores it.
 */
package com.dorsavik.expensemap.framework.listener;

import java.util.Observer;

public interface EmObserver extends Observer {
	public String getId();
}
