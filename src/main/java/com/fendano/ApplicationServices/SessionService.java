package com.fendano.ApplicationServices;

import com.fendano.Utility.EPASSLocalization;
import com.fendano.Utility.EPASSLocalizationENUS;
import com.fendano.Utility.EPASSLocalizationIF;
import com.fendano.Utility.Exception.EPASSApplicationException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * User session object on server side.
 *
 */
public final class SessionService implements Serializable {

    /**
     * User context
     */
    private UserContext _userContext;
    /**
     * Transient, so each localization is rebuilt lazily after deserialization instead of being
     * serialized with the session.
     */
    private transient EPASSLocalization _EPASSLocalizationIF = null;
    private transient EPASSLocalization _EPASSLocalizationUI = null;
    private transient EPASSLocalization _EPASSLocalizationENUS = null;
    private String _uniqueSessionId = null;

    /**
     * _counter is used to assign a unique id to each session
     */
    private static long _counter = 0;
    /**
     * A single static lock shared by all sessions guards the static counter so that concurrent
     * constructors never get the same id.
     */
    private static Object _lock = new Object();

    /**
     * Constructor
     * @param userContext user context, required
     */
    public SessionService(UserContext userContext) {
        _userContext = userContext;
        // Runs on every construction, so each new session takes the next counter value.
        assignUnqueServerId();
    }

    /**
     * Return the user that calls the service.
     *
     * @return <code>userId</code> object of current user.
     */
    public Integer getUserId() {
        // Returns null when no context was given. Otherwise the int field is autoboxed and is
        // never null.
        Integer userId = null;
        if (_userContext != null)
            userId = _userContext.userId;
        return userId;
    }

    /**
     * Return the organizatin of the user.
     *
     * @return <code>orgId</code> object of current organization.
     */
    public Integer getOrganizationId() {
        Integer orgId = null;
        if (_userContext != null)
            orgId = _userContext.orgId;
        return orgId;
    }

    /**
     * Assign a unique id to this session
     */
    private void assignUnqueServerId() {
        synchronized (_lock) {
           // The post-increment takes the current value, so the first session is "SDM.0", the next
           // "SDM.1". The counter restarts at zero whenever the class is loaded again, so ids are
           // unique only within one JVM lifetime.
           _uniqueSessionId = "SDM." + _counter++;
        }
    }

    /**
     * Returns the current user context.
     * @return The user context.
     */
    public UserContext getUserContext() {
        return _userContext;
    }

    /**
     * @return the unique session ID that was assigned to this object.
     */
    public String getUniqueSessionId() {
        return _uniqueSessionId;
    }

    /*
     * Return the localization object for the user languare
     */
    public EPASSLocalization getUILocalization() {
        // Lazy creation is unsynchronized, so two threads racing here may each build an instance,
        // and the last one assigned wins.
        if (_EPASSLocalizationUI == null) {
            _EPASSLocalizationUI = EPASSLocalization.getInstance(this);
        }
        return _EPASSLocalizationUI;
    }

    /**
     * Created on first use and cached for the session; a failing getInstance leaves the field
     * null, so the next call tries again.
     */
    public EPASSLocalization getIFLocalization() throws EPASSApplicationException, RemoteException {
        if (_EPASSLocalizationIF == null) {
            _EPASSLocalizationIF = EPASSLocalizationIF.getInstance(this);
        }
        return _EPASSLocalizationIF;
    }

    /* use  en_US as default locale */
    public EPASSLocalization getENLocalization() throws EPASSApplicationException, RemoteException {
        if (_EPASSLocalizationENUS == null) {
            _EPASSLocalizationENUS = EPASSLocalizationENUS.getInstance(this);
        }
        return _EPASSLocalizationENUS;
    }

    @Override
    public String toString() {
        return "SessionService:  id: " + this._uniqueSessionId;
    }
}
