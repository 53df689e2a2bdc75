/*
 * Seeds JUNITTEST with rows A=1 and A=2 on every connection, with the log level set to ALL, once
 * before any test runs. It also checks that a row read from PlainSql through execute, nextRow and
 * fetchOne holds exactly the columns A, B and C. The suite tearDown rolls back and closes each
 * connection.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.PlainSql;
import com.lantezo.plainsql.Row;

import java.util.logging.Level;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class RowSetTestOld extends TestCase {
	public Row myRow;
	public static Common common;

	public static Test suite() {
        return new TestSetup(new TestSuite(RowSetTestOld.class)) {
            protected void setUp() throws Exception {
                common = new Common();
                for (PSconnection conn : common.getConnections()) {
                    // Setting Level.ALL lets the logger accept the fine-level messages logged in
                    // _testIter.
                    conn.setLogLevel(Level.ALL);
                    common.rebuildTable(conn);
                    conn.doSql("DELETE FROM JUNITTEST");
                    conn.doSql("INSERT INTO  JUNITTEST VALUES(?,?,'hello')", 1,
                            "one");
                    conn.doSql("INSERT INTO JUNITTEST VALUES(?,?,'two')", 2,
                            "two");
                    conn.commit();
                }
            }

            protected void tearDown() throws Exception {
                for (PSconnection conn : common.getConnections()) {
                    conn.rollback();
                    conn.close();
                }
            }
        };
    }

    public void _testIter(PSconnection conn) throws Exception {
        PlainSql stSql = conn
                .createSql("SELECT A,B,C FROM JUNITTEST ORDER BY A");

        // First set of checks
        for (Row row : (Iterable<Row>) (Iterable) stSql.fetchAll()) {
        }
        stSql.execute();
        // The calls go in order: execute, then nextRow, then fetchOne reads the current row.
        stSql.nextRow();
        Row row = stSql.fetchOne();
        conn.getLogger().fine("log level=" + conn.getLogger().getLevel());
        conn.getLogger().fine("row keyset=" + row.keySet());
        assertTrue(row.containsKey("A"));
        assertTrue(row.containsKey("B"));
        assertTrue(row.containsKey("C"));
        // A size of 3 means the row holds only the three selected columns.
        assertEquals(row.size(), 3);
        // Closes the statement once its row has been checked.
        stSql.close();
    }

}
