/*
 * Process-wide singleton that keeps observers and observables in two hashtables, each keyed by the
 * object's getId value. Registering keeps the first object for an id and silently ignores later
 * ones with the same id. getObservable returns null for an unknown id unless createDefault is
 * true, in which case it builds a DefaultEmObservable and stores it.
 */
package com.dorsavik.expensemap.framework.listener;

import java.util.Hashtable;

public class ListenerRegistry {

	private Hashtable<String, EmObserver> _observers = new Hashtable<String, EmObserver>(11);
	private Hashtable<String, EmObservable> _observable = new Hashtable<String, EmObservable>(11);
	private ListenerRegistry() {

	}

	private static final ListenerRegistry _registry = new ListenerRegistry();
	public static ListenerRegistry getInstance() {
		return _registry;
	}


	public void register(EmObserver ob) {

		EmObserver ob1 = _observers.get(ob.getId());
		if (null == ob1) {
			_observers.put(ob.getId(), ob);
		}
	}	

	public EmObserver getObserver(String type) {
		return _observers.get(type);
	}


	public EmObservable getObservable(String id, boolean createDefault) {
		EmObservable ob1 = _observable.get(id);
		if (null == ob1) {
			if (createDefault) {
				ob1 = new DefaultEmObservable(id);
				_observable.put(ob1.getId(), ob1);
			}			
		}
		return ob1;
	}

	public void register(EmObservable ob) {
		EmObservable ob1 = _observable.get(ob.getId());
		if (null == ob1) {
			_observable.put(ob.getId(), ob);
		}
	}	

}
