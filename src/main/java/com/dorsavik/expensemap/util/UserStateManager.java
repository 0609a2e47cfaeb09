/*
 * Keeps one table of UserState objects keyed by session id, with running counts of logins, logouts
 * and timeouts. The map and counters are static, and the single instance only gives access to
 * them. add, get and size lock on the map, and each add also sweeps out sessions idle for over an
 * hour.
 */
package com.dorsavik.expensemap.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

//Singleton class for storing the set of users

public class UserStateManager {

    private static UserStateManager ivUserStateManager  = new UserStateManager();
    private static Map<String, UserState> ivUsers = new HashMap<String, UserState>(); /** The user map */

    /** Login count. */
    private static int ivLoginCount = 0;

    /** Logout count. */
    private static int ivLogOutCount = 0;

    /** Timeout count. */
    private static int ivTimeOutCount = 0;

    /** Class logger. */
    protected static final ClassLogger LOGGER = ClassLogger.getInstance(UserStateManager.class);

    /*This constructor is declared private as this class is a singleton class
     where only one instance of the class is allowed
   */
     private UserStateManager() {}

    public static UserStateManager getUserStateManager() {
        return ivUserStateManager;
    }

    public static Map<String, UserState> getUsers() {
        return ivUsers;
    }

    public int size() {
        synchronized (ivUsers) {
            return ivUsers.size();
        }
    }

    public void add(String session, UserState ustate) {
        synchronized (ivUsers) {
            ivUsers.put(session, ustate);
            ivLoginCount++;
            // The sweep runs while the map lock is held, so expired sessions are pruned only when
            // a session is added.
            ClearUsers();
        }
    }
    
    public UserState get(String session) {
        synchronized (ivUsers) {
            return ivUsers.get(session);            
        }
    }

    public int getLogoutCount() {
        return ivLogOutCount;
    }

    public int getTimeoutCount() {
        return ivTimeOutCount;
    }

    public void ClearUsers() {
        String userSession;
        UserState us;

        // Sessions are collected first and removed after the loop, because removing from the
        // HashMap during entry-set iteration would make the iterator throw
        // ConcurrentModificationException.
        ArrayList<String> list = new ArrayList<String>();

        Set<Entry<String, UserState>> set = ivUsers.entrySet();

        Iterator<Entry<String, UserState>> iterator = set.iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, UserState> entry = iterator.next();

            us = entry.getValue();

            if ( us == null ) {
                LOGGER.debug("ClearUsers","Found Null User State.");
                continue;
            }
            // A state whose last activity was never set is skipped and never expires here.
            if ( us.getLastActivity() == null ) {
                continue;
            }
            // 60*60*1000 is 3,600,000 ms: a session quiet for 61 minutes counts as a logout if its
            // last activity starts with "logout" and as a timeout otherwise, while one quiet for
            // 59 minutes stays.
            if (  us.getLastActivity().startsWith("logout") && us.getQuietTime() > 60*60*1000 ) {
                ivLogOutCount++;
                // Removal uses the session id stored in the state, not the map key, so the two
                // must match for the entry to go.
                list.add(us.getSession());
            } else if  (us.getQuietTime() > 60*60*1000 ) {
                 ivTimeOutCount++;
                 list.add(us.getSession());
            }
        }

        Iterator<String> sessionIterator = list.iterator();

        while (sessionIterator.hasNext()) {
            userSession = sessionIterator.next();
            ivUsers.remove(userSession);
        }
    }
}
