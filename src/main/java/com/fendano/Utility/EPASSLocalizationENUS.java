/*
 * Builds localization objects fixed to US English: the factory returns this subclass, whose
 * constructor sets locale en_US after the base setup.
 */
package com.fendano.Utility;

import com.fendano.ApplicationServices.SessionService;

public class EPASSLocalizationENUS 
    extends EPASSLocalization
{


    public static EPASSLocalization getInstance(SessionService session){
		EPASSLocalization rslt = new EPASSLocalizationENUS(session);
		return rslt;
    }


    private EPASSLocalizationENUS(SessionService session) {
	super(session);
	setLocale("en", "US");
    }
	
    
}
