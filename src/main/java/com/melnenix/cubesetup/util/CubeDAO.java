/*
 * Reads each dataset row from a control database and builds a Cube from it. The JDBC_URL column
 * has the form user:password@url?options and is split into its three parts. getCubes returns an
 * empty array when there are no rows and null after any exception.
 */
package com.melnenix.cubesetup.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CubeDAO
{
    private String url;
    private String user;
    private String password;

    public CubeDAO(String user, String password, String controlDBURL)
    {
        this.user = user;
        this.password = password;
        this.url = controlDBURL;
    }

    public Cube [] getCubes()
    {
        Connection conn = null;
        Statement stmt= null;
        try
        {
            conn = DbAdapter.getConnection(url, user, password);
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("select * from dataset");
            List<Cube> results = new ArrayList<Cube>();
            while (rs.next())
            {
                Cube info = new Cube();
                info.setName(rs.getString("CUBE_META_ID"));
                String url = rs.getString("JDBC_URL");
                info.setUrl(getConnectionURL(url));
                info.setUser(getUserName(url));
                info.setPassword(getPassword(url));
                info.setDsName(rs.getString("NAME"));
                results.add(info);
            }
            Cube [] cubeList = new Cube[0];
            return  (results.toArray(cubeList));
        } catch (Exception e)
        {
            e.printStackTrace();  
        } finally
        {
            DbAdapter.close(conn);
        }
        return null;
    }

    private String getConnectionURL(String url)
    {
        if(url.indexOf("?") < 0)
        {
            return url.substring(url.indexOf("@") + 1);
        }
        // Options after the first '?' are dropped; with no '?', everything after the first '@' is
        // kept.
        return url.substring(url.indexOf("@")+1, url.indexOf("?"));
    }

    private String getUserName(String url)
    {
        // The user name ends at the first ':'. If there is no ':' or '@', substring throws, and
        // getCubes then returns null.
        return url.substring(0, url.indexOf(":"));
    }

    private String getPassword(String url)
    {
        return url.substring(url.indexOf(":") + 1, url.indexOf("@"));
    }
}
