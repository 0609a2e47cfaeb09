/*
 * Adapts java.util.Observable to EmObservable under a fixed id. notify sets the changed flag
 * before broadcasting, because Observable skips its observers unless that flag is set.
 */
package com.dorsavik.expensemap.framework.listener;

import java.util.HashMap;
import java.util.Observable;

class DefaultEmObservable extends Observable implements EmObservable {


	private String _id = null;

	public DefaultEmObservable(String type) {
		_id = type;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public void notify(HashMap map) {

		super.setChanged();
		super.notifyObservers(map);
	}

	@Override
	public void addObserver(EmObserver o) {
		super.addObserver(o);
	}	

}
