package com.melnenix.spendmanager.coreservices.dbcopy.ftpserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.UserManagerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.AbstractUserManager;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;

/**
 * Makes user managers that keep their accounts in memory only, for the embedded FTP server: the
 * accounts are those saved since start, nothing is read from or written to a file or database.
 * Passwords are held and compared as given; anonymous logins are refused.
 */
public class InMemoryUserManagerFactory implements UserManagerFactory {

    /**
     * Passed to AbstractUserManager as the admin name. No account of that name is created here, so
     * one exists only if it is saved.
     */
    private static final String ADMIN_NAME = "admin";

    /**
     * Each call makes a new, empty manager; managers never share accounts.
     */
    public UserManager createUserManager() {
        return new InMemoryUserManager();
    }

    private static class InMemoryUserManager extends AbstractUserManager {

        /**
         * The TreeMap keeps names sorted, so getAllUserNames lists them in order. Lookups are
         * case-sensitive, and a null name makes the map throw NullPointerException.
         */
        private final Map<String, User> users = new TreeMap<String, User>();

        InMemoryUserManager() {
            super(ADMIN_NAME, new ClearTextPasswordEncryptor());
        }

        /**
         * Returns a copy, so changes made by the caller do not reach the stored user.
         */
        public synchronized User getUserByName(String name) {
            User user = users.get(name);
            return (user == null) ? null : new BaseUser(user);
        }

        public synchronized String[] getAllUserNames() {
            return users.keySet().toArray(new String[users.size()]);
        }

        public synchronized void delete(String name) {
            users.remove(name);
        }

        /**
         * Keeps a copy of the user. A user saved without a login limit gets an unlimited one, as the
         * server refuses a login that no authority allows.
         */
        public synchronized void save(User user) {
            BaseUser copy = new BaseUser(user);
            List<Authority> authorities = new ArrayList<Authority>();
            if (user.getAuthorities() != null) {
                authorities.addAll(user.getAuthorities());
            }
            if (copy.getAuthorities(ConcurrentLoginPermission.class).isEmpty()) {
                authorities.add(new ConcurrentLoginPermission(0, 0));
            }
            copy.setAuthorities(authorities);
            // Keyed by the user's name; saving under an existing name replaces that account.
            users.put(user.getName(), copy);
        }

        public synchronized boolean doesExist(String name) {
            return users.containsKey(name);
        }

        /**
         * Only username and password logins are accepted; any other Authentication type is
         * refused. An unknown user and a wrong password give the same message.
         */
        public synchronized User authenticate(Authentication authentication)
                throws AuthenticationFailedException {
            if (authentication instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication upAuth =
                    (UsernamePasswordAuthentication) authentication;
                User user = users.get(upAuth.getUsername());
                if (user != null && upAuth.getPassword() != null
                        && getPasswordEncryptor().matches(upAuth.getPassword(), user.getPassword())) {
                    return new BaseUser(user);
                }
                throw new AuthenticationFailedException("Authentication failed");
            }
            throw new AuthenticationFailedException("Authentication not supported by this user manager");
        }
    }
}
