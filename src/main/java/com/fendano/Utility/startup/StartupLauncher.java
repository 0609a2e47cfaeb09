/*
 * Reads class names from the EPASSConfig list parameter "startable.services", creates each one by
 * reflection and starts it. The services that start are kept in a static list that every
 * StartupLauncher instance shares. If creating or starting a service throws, the error is printed
 * to System.err and the loop moves on to the next name. The stopping flag is a separate static
 * field; launchStartupClasses resets it, and callers can read it or set it through the
 * synchronized accessors.
 */
package com.fendano.Utility.startup;

import com.fendano.Utility.EPASSConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StartupLauncher
{
	/**
	 * Synchronized on the class, so a thread reading the flag sees a value written by another
	 * thread through setStopping.
	 */
	public static synchronized boolean isStopping()
	{
		return _isStopping;
	}

	public static synchronized void setStopping(boolean isStopping)
	{
		_isStopping = isStopping;
	}

	public void launchStartupClasses()
	{
		// a launch after a stop (the web application started again in the same JVM) runs anew
		setStopping(false);
		Startable s = null;
		for (String className : getClassnamesForStartableServices()) {
			try
			{
				s = createService(className);
				s.start();
				
				// Reached only after start returns, so a service whose start throws is never added
				// to the list.
				_startupServices.add(s);
			} catch (Throwable e)
			{
				System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>launchStartupClasses");
				System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Class: " + (s != null ? s.getClass().getName() : "n/a"));
				e.printStackTrace(System.err);
				System.err.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>launchStartupClasses");
			}

		}
	}

	public List getAllStartupClasses()
	{
		// A read-only view of the live static list, so services added by later launches show
		// through it.
		return Collections.unmodifiableList(_startupServices);
	}
	
	/**
	 * Builds a new list of the services whose isRunning equals the argument; passing false gives
	 * the services that are not running.
	 */
	public List getStartupClasses(boolean isRunning)
	{
		List res = new ArrayList();
		
		for(Iterator i=_startupServices.iterator();i.hasNext(); )
		{
			Startable s = (Startable)i.next();
			
			if(s.isRunning() == isRunning) {
				res.add(s);
			}
		}
		
		return res;
	}

	private static Startable createService(String impl)
	{
		
		Startable serviceImpl = null;
		try
		{
			Class serviceImplClazz = Class.forName(impl);

			// Needs an accessible no-arg constructor; a failure here, or a class that is not a
			// Startable, is wrapped in a RuntimeException.
			serviceImpl = (Startable) serviceImplClazz.newInstance();
			
			return serviceImpl;
		} catch (Exception e)
		{
			String msg = "Cannot create startable service: '" + impl + "'";

			throw new RuntimeException(msg, e);
		}
	}

	private static String[] getClassnamesForStartableServices()
	{
		EPASSConfig config = EPASSConfig.getInstance();
		
		// The empty-array default is passed so that, when the parameter is absent, the launch loop
		// runs zero times.
		String[] classNames = config.getStringListParameter("startable.services", new String[0]);

		return classNames;
	}

	private static final List<Startable> _startupServices = new ArrayList<Startable>();
	private static boolean _isStopping = false;
}
