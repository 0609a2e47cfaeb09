package com.dorsavik.expensemap.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

//User state Bean
public class UserState {

    /** Variables related to user's session. */
    private String          ivSession;

    /** user id. */
    private String          ivUserId;

    /** user name. */
    private String          ivUserName;

    /** Company Id. */
    private String          ivCompanyId;

    /** Company Name. */
    private String          ivCompanyName;

    /** Cube or Dataset Name. */
    private String ivCube;

    /** Last user login time. */
     private long ivLoginTime;

     /** Last user login date time. */
     private Date ivDateLoginTime;

    /** Last user activity. */
     private String ivLastActivity;

     /** Session life - active time. */
     private long ivLastActiveTime;

     /** Session life - active date time. */
     private Date ivDateLastActiveTime;



    /** Sets the seession id.
      * @param session The session id. */
    public void setSession(final String session) {
        ivSession = session;
    }


    /** Return the session id.
     * @return Thre sessio id. */
    public String getSession() {
        return ivSession;
    }


    /** Set userid.
     * @param userid The userid to set. */
     public void setUserid(final String userid) {
         ivUserId = userid;
     }

     /** Return userid.
      * @return userid. */
     public String getUserid() {
         return ivUserId;
     }

     /** Set user name.
      * @param uname The user name to set.    */
    public void setUserName(final String uname) {
        ivUserName = uname;
    }

    /** Return user name.
     * @return user name */
     public String getUserName() {
         return ivUserName;
     }

     /** Set company id.
      * @param userid The company id to set. */
      public void setCompanyid(final String userid) {
          ivCompanyId = userid;
      }

      /** Return company id.
       * @return company id. */
      public String getCompanyid() {
          return ivCompanyId;
      }

      /** Set company name.
       * @param uname The company name to set.    */
    public void setCompanyName(final String uname) {
        ivCompanyName = uname;
    }

    /** Return company name.
     * @return company name. */
     public String getCompanyName() {
         return ivCompanyName;
     }


    /** Set login time.     */
    public void setLoginTime() {
        // The epoch milliseconds and the Date are taken by two separate clock reads, so they can
        // differ by a few milliseconds.
        ivLoginTime       = System.currentTimeMillis();
        ivDateLoginTime   = new Date();
    }

    /** Return user's login time.
     * @return login time. */
    public long getLoginTime() {
        return ivLoginTime;
    }

    /** Return user's login date time.
    * @param dateTimeFormat The format in which the date time is to be returned.
    * @param tz The time zone associated with which date time is to be returned.
    * @return The login date time. */
    public String getLoginTimeString(String dateTimeFormat, TimeZone tz) {
        // Callers get "unknown" when no login time was set, because format throws
        // NullPointerException on a null Date.
        String dateString="";
        try {
            // Time and zone are always appended, so a date-only pattern such as "yyyy-MM-dd"
            // gives, for example, "2020-01-31 14:05:09 UTC". An invalid pattern throws
            // IllegalArgumentException, which is not caught.
            SimpleDateFormat formatter      =   new SimpleDateFormat(dateTimeFormat+" HH:mm:ss z");
            formatter.setTimeZone(tz);
            dateString =   formatter.format(ivDateLoginTime);
        } catch (NullPointerException e) { // Ignore and return unknown
            dateString = "unknown";
        }
        return dateString;
    }

    /** Set last active time.     */
    public void setLastActiveTime() {
        ivLastActiveTime       = System.currentTimeMillis();
        ivDateLastActiveTime    = new Date();
    }

    /** Return last active time
     * @return last active time. */
    public long getLastActiveTime() {
        return ivLastActiveTime;
    }

    /** Return last active date time.
     * @param dateTimeFormat The format in which the date time string is to be returned.
     * @param tz The time zone in which the date time string is to be returned.
     * @return The last active date time. */
    public String getLastActiveTimeString(String dateTimeFormat, TimeZone tz) {
        String dateString="";
        try {
            // Same rule as the login string: the pattern gets " HH:mm:ss z" appended, and an unset
            // active time gives "unknown".
            SimpleDateFormat formatter      =   new SimpleDateFormat(dateTimeFormat+" HH:mm:ss z");
            formatter.setTimeZone(tz);
            dateString =   formatter.format(ivDateLastActiveTime);
        } catch (NullPointerException e) { // ignore and return unknown
            dateString = "unknown";
        }
        return dateString;
    }


    /** Set last active activity.
     * @param lastActivity The last activity of user. */
    public void setLastActivity(final String lastActivity) {
    ivLastActivity = lastActivity;
    }

    /** Returns last activity of user.
     * @return The last activity of user. */
    public String getLastActivity() {
        return ivLastActivity;
    }

    /** Set Cube or Dataset name.
     *  @param cube The cube or dataset name.     */
    public void setCube(final String cube) {
        ivCube = cube;
    }

    /** Returns cube or datset name.
     *  @return cube or dataset name. */
    public String getCube() {
        return ivCube;
    }

   /** Provide the amount of time that has elasped since the last activity.
    * @return The amount of time in milli seconds since last activity. */
   public long getQuietTime() {
        // If setLastActiveTime was never called, ivLastActiveTime is 0, so the result is the whole
        // time since the epoch and counts as long idle.
        long currentTime = new Date().getTime();
        long quietTime = currentTime - ivLastActiveTime;
        return quietTime;
    }
}
