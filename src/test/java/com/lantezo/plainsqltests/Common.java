package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.jdbc.pool.OracleDataSource;

// Common methods used by all test classes

public class Common {

  public Logger myLog = Logger.getLogger("PlainSQL tests");

  // Creates two test tables in the same format in each database
  protected void rebuildTable(PSconnection conn) throws Exception {
    // Drop and recreate table in each RDBMS

    try {
      conn.doSql("DROP TABLE JUNITTEST");
    } catch (SQLException e) {
      myLog.fine("Can't drop JUNITTEST -" + e.getMessage());
    } finally {
      try {
        conn.doSql("CREATE TABLE JUNITTEST(A int primary key, B varchar(30),C  varchar(30))");
        myLog.fine("Table JUNITTEST created");
      } catch (SQLException e) {
        myLog.severe("Can't create table JUNITTEST -" + e.getMessage());
      }finally{
        // Runs even if create failed, so a table that survived the drop still starts empty. A
        // failure here is not caught.
        conn.doSql("DELETE FROM JUNITTEST");
        conn.commit();
      }
    }
 
    try {
      conn.doSql("DROP TABLE JUNITTEST2");
    } catch (SQLException e) {
      myLog.fine("Can't drop JUNITTEST2 -" + e.getMessage());
    } finally{
      try{
        conn.doSql("CREATE TABLE JUNITTEST2 (PKCOL1 INTEGER, PKCOL2 INTEGER,"+
            "COL3 INTEGER, COL4 INTEGER, COL5 INTEGER, PRIMARY KEY (PKCOL1,PKCOL2) )");
        myLog.fine("Table JUNITTEST2 created");
      }catch(SQLException e){
        myLog.severe("Can't create table JUNITTEST2 -" + e.getMessage());
      }finally{
        conn.doSql("DELETE FROM JUNITTEST2");
        conn.commit();}
    }
  }

  // A bunch of connections to test database
  public Common() throws Exception {
    myLog.fine("Logging started for plainsql tests: ");
    // The list must exist before createConnections appends to it.
    connections = new ArrayList<PSconnection>();
    createConnections();
  }
  
  // Used when need to start test with a clean connection
  public void resetConnections() throws Exception {
    // Close before clearing so the old connections are not left open.
    for (PSconnection conn : connections) {
      conn.close();
    }
    connections.clear();
    createConnections();
  }
  
  public void createConnections() throws Exception {
    // Order is MySQL, Oracle, SQL Server. The tests loop over those opened, and a failed MySQL or
    // Oracle connect throws out of the constructor.
    connections.add(MySQLConnection());
    // Oracle and SQL Server are tested only where a setting names their server.
    if (System.getProperty("plainsql.oracle.url") != null) {
      connections.add(OracleConnection());
    }
    if (System.getProperty("plainsql.sqlserver.url") != null) {
      connections.add(SQLServerConnection());
    }
  }

  public ArrayList<PSconnection> connections;

  /**
   * Opens a new connection on each call; it is not one of those held in connections.
   */
  public PSconnection getMySQLconnection() throws Exception {
    return MySQLConnection();
  }

  public PSconnection SQLServerConnection() throws Exception {
    Connection conn = null;
    try {
      // Loads the driver class so DriverManager can find it.
      Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
      conn = DriverManager.getConnection(System.getProperty("plainsql.sqlserver.url"));
      myLog.fine("SQL Server connection established");
    } catch (SQLException e) {
      e.printStackTrace();
    }


    return new PSconnection(conn);
  }

  // Make connection to Oracle
  public PSconnection OracleConnection() throws Exception {

    Connection conn = null;
    //Requires OracleDataSource
    OracleDataSource ds;
    // Oracle is reached through its data source rather than through DriverManager.
    ds = new OracleDataSource();

    ds.setUser("junittest");
    ds.setPassword("junittest");
    ds.setURL(System.getProperty("plainsql.oracle.url"));  
    conn = ds.getConnection();
    myLog.fine("Oracle connection established");
    return new PSconnection(conn);
  }

  // Make connection to MySQL
  public PSconnection MySQLConnection() throws Exception {
    Connection conn = null;
    String url = System.getProperty("plainsql.mysql.url");
    Class.forName ("com.mysql.jdbc.Driver").newInstance ();
    conn = DriverManager.getConnection (url);
    myLog.fine("MySQL connection established");
    return new PSconnection(conn);
  }

  // A PSconnection whose JDBC connection hands every call on to conn's and keeps each statement
  // it returns in prepared
  public PSconnection recordStatements(PSconnection conn, final List<Statement> prepared) throws Exception {
    final Connection jdbc = conn.getJdbcConnection();
    return new PSconnection((Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
        new Class[] { Connection.class }, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = method.invoke(jdbc, args);
            if (result instanceof Statement) prepared.add((Statement) result);
            return result;
          }
        }));
  }

  public  ArrayList<PSconnection> getConnections(){
    return connections;
  }
}
