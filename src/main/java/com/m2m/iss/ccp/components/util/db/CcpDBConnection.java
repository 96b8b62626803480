/*
 * Checks whether a JDBC database can be reached. It loads a driver class named directly or picked
 * from a DbTypeEnum, opens a connection through DriverManager and closes it straight away. A
 * failure to load or connect yields null, which tryConnect reports as false.
 */
package com.m2m.iss.ccp.components.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class CcpDBConnection {
	
	private static final String DRV_MYSQL = "com.mysql.jdbc.Driver";
    
    private CcpDBConnection() {
    }

    /**
     * Returns null when driverName is null or when loading the driver or connecting throws.
     */
    private static Connection getDBConnection(String driverName, String url, String userId, String userPw) {
        Connection connection = null;
        try {
            if (driverName == null) {
                return null;
            }
            // Loading the class by name lets the driver register itself with DriverManager before
            // getConnection runs.
            Class.forName(driverName);
            connection = DriverManager.getConnection(url, userId, userPw);
        } catch (ClassNotFoundException e) {
            ;
        } catch (SQLException e) {
        	;
        } 
        return connection;
    }    
    
    public static String getDBDriverName(DbTypeEnum dbType) {
        String drvClass = null;
        // Only MYSQL maps to a driver. SQLSERVER and UNKOWN return null, so tryConnect returns
        // false without trying to connect. A null dbType throws NullPointerException at the
        // switch.
        switch (dbType) {
            case MYSQL:
                drvClass = DRV_MYSQL;
                break;
                
            default:
                break;
        }
        return drvClass;
    }
    
    public static boolean tryConnect(DbTypeEnum dbType, String url, String userId, String userPw) {
    	return isOpened(getDBConnection(getDBDriverName(dbType), url, userId, userPw));
    }
    
    public static boolean tryConnect(String driverName, String url, String userId, String userPw) {
        return isOpened(getDBConnection(driverName, url, userId, userPw)); 
    }

    /**
     * Any non-null connection counts as open; it is closed here, and true is returned even if
     * closing fails.
     */
    private static boolean isOpened(Connection connection) {
        if (connection == null) {
            return false;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            ;
        }
        return true;
    }
}
