/*
 * Opens a JDBC connection using the URL, user name and password in classpath
 * contextVariables.properties, which is reloaded on every call.
 */
package bap.core.jdbc;

import bap.util.properties.PropertiesUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class JDBCConnector {
    /**
     * The caller owns the returned connection and must close it.
     */
    public static Connection getContextConn() throws SQLException {
        Properties properties = PropertiesUtil.getProperties("contextVariables.properties");
        return DriverManager.getConnection(properties.getProperty("jdbc.url"),
                properties.getProperty("jdbc.username"), properties.getProperty("jdbc.password"));
    }
}
