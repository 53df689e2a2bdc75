/*
 * Exercises stored procedure calls through PlainProc, against MySQL only, using a connection
 * obtained from Common's MySQL helper rather than its connection list. The suite wrapper fills
 * JUNITTEST with nine rows once. Each test then opens its own connection and replaces junittest
 * with a small table. It creates sp_junittest, executes the procedure and reads the rows it
 * returns, then drops both the procedure and the table.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainProc;
import com.lantezo.plainsql.RowSet;

import java.util.logging.Logger;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class PlainProcTest extends TestCase {
  /**
   * Shared by the suite wrapper and the tests. Each test assigns a new connection to it, so the
   * suite's tearDown rolls back and closes whichever connection was assigned last.
   */
  static PSconnection conn ;
  Logger myLog;
  public static Common common;

  public static Test suite() {
    TestSetup setup = new TestSetup(new TestSuite(PlainProcTest.class)) {

      protected void setUp() throws Exception{
      	common = new Common();
      	conn = common.getMySQLconnection();
        // Do setup once for all tests
        // Rebuild table on MySQL
          common.rebuildTable(conn);
          conn.doSql("DELETE FROM JUNITTEST");
          conn.doSql("INSERT INTO  JUNITTEST VALUES(?,?,'hello')",1,"one");
          conn.doSql("INSERT INTO JUNITTEST VALUES(?,?,'two')",2,"two");
          for (Integer a = 3;a<10;a++){
            conn.doSql("INSERT INTO JUNITTEST  VALUES(?,?,?)",
                a,"i=".concat(a.toString()),"i=".concat(a.toString()));
          }
          conn.commit();
      }
      protected void tearDown() throws Exception {
        // Rollback the connection
        conn.rollback();
        conn.close();
      }

    };
    return setup;
  }


  /**
   * The method name does not start with "test", so the JUnit runner does not pick it up. It builds
   * a procedure containing one SELECT and checks column b of the first row.
   */
  public void NottestPlainProc() throws Exception {
    conn = common.getMySQLconnection();
    myLog = conn.getLogger();
    myLog.fine("Junit setup: creating proc");
    conn.doSql("DROP PROCEDURE IF EXISTS sp_junittest");
    conn.doSql("DROP TABLE IF EXISTS junittest");
    conn.doSql("CREATE TABLE junittest(a int, b varchar(30),c date)");
    conn.doSql("INSERT INTO junittest VALUES(?,?,now())",1,"one");
    /* 
     CREATE PROCEDURE sp_junittest() SELECT * FROM junittest
     */
    StringBuffer sp;
    sp  = new StringBuffer("");
    sp.append("CREATE PROCEDURE sp_junittest() ");
    sp.append("SELECT * FROM junittest");
    conn.doSql(sp.toString());
    PlainProc pp;
    pp = conn.createProc("sp_junittest");
    pp.execute();
    RowSet results = pp.fetchAll();
    assertEquals(results.getValue(0,"b").toString(),"one");
    conn.doSql("DROP PROCEDURE IF EXISTS sp_junittest");
    conn.doSql("DROP TABLE IF EXISTS junittest");
  }
  
  public void testMultiResult() throws Exception {
    conn = common.getMySQLconnection();
    myLog = conn.getLogger();
    myLog.fine("Junit testMultiResult: creating proc");
    conn.doSql("DROP PROCEDURE IF EXISTS sp_junittest");
    // Recreating junittest here gives the procedure a table holding only the two rows inserted
    // below, with c set by now().
    conn.doSql("DROP TABLE IF EXISTS junittest");
    conn.doSql("CREATE TABLE junittest(a int, b varchar(30),c date)");
    conn.doSql("INSERT INTO junittest VALUES(?,?,now())",1,"one");
    conn.doSql("INSERT INTO junittest VALUES(?,?,now())",2,"two");
   
    /* 
     CREATE PROCEDURE sp_junittest() 
     BEGIN 
     SELECT * FROM junittest WHERE a=1;
     SELECT * FROM junittest WHERE a=2;
     END;
     */
    StringBuffer sp;
    sp  = new StringBuffer("");
    sp.append("CREATE PROCEDURE sp_junittest() ");
    sp.append("BEGIN "); 
    sp.append("SELECT * FROM junittest WHERE a=1;");
    sp.append("SELECT * FROM junittest WHERE a=2;");
    sp.append("END;");
    PlainProc pp;
    // The whole BEGIN ... END body, including its inner semicolons, is passed to doSql as a single
    // string.
    this.conn.doSql(sp.toString());
    pp = conn.createProc("sp_junittest");
    pp.execute();
    // The first fetchAll reads the result of the first SELECT, which is the a=1 row.
    RowSet results = pp.fetchAll();
    assertEquals("First result set", results.getValue(0,"b"),"one");
    // Called between the two fetchAll calls so that the second one reads the procedure's next
    // result, the a=2 row.
    pp.getMoreResults();
    String s=pp.fetchAll().getValue(0,"b").toString();
    myLog.fine("Second result set:"+s);
    assertEquals("Second result set",s,"two");
    // Drops the procedure and table so the next run can create them again.
    conn.doSql("DROP PROCEDURE IF EXISTS sp_junittest");
    conn.doSql("DROP TABLE IF EXISTS junittest");
  }

}
