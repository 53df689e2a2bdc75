/*
 * Calls MySQL stored procedures through PSconnection and checks their result sets and parameters
 * with the SpTestCase assertions. setUp loads the MySQL JDBC driver and wraps a new DriverManager
 * connection for each test. tearDown rolls that connection back and closes it.
 */
package com.lantezo.plainsqltests;

import com.lantezo.plainsql.PSconnection;
import com.lantezo.plainsql.ProcedureResult;
import com.lantezo.plainsql.RowSet;
import com.lantezo.plainsql.SpTestCase;

import java.sql.Connection;
import java.sql.DriverManager;

public class SakilaTest extends SpTestCase {
	PSconnection conn;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		Class.forName("com.mysql.jdbc.Driver").newInstance();
	    Connection connection=DriverManager.getConnection("jdbc:mysql://localhost:3306/sakila?user=root&password=PASSWORD_PLACEHOLDER");
	    conn=new PSconnection(connection);
	    
		
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		 conn.rollback();
		 conn.close();
	}

	public void testCustomerReport() throws Exception {
		// The rowset assertions below use indexes 1 and 2, and the parameter assertions use
		// positions 2 and 3.
		ProcedureResult result=conn.executeProc("customer_report", 431 , 0 , 0);
		assertRowSetCount("Should be two result sets",result,2);
		assertColumnCount("First rowset should have 3 columns",result,1,3);
		assertHasColumn("First rowset should contain column firstname",result,1,"first_name");
		assertRowCount("First rowset should have exactly one row",result,1,1);
		assertHasColumnValue("First result firstname should equal Joel",result,1,"first_name","JOEL");
		
		assertColumnCount("Second result set should have 4 columns",result,2,4);
		assertHasColumn("Second result should include column 'title'",result,2,"title");
		// Positions 2 and 3 are the two trailing arguments that were passed as 0, so the expected
		// 1 and 23 show values written back by the procedure.
		assertParameterValue("2nd parameter should return 1",result,2,1);
		assertParameterValue("3rd parameter should return 23",result,3,23);
		
	}
	public void testReturnVideo() throws Exception {
		final int customer_id = 431;
		final int rental_id = 13587;
		// A row matches only while that rental for that customer has no return_date.
		String sql="SELECT * FROM rental " +
				" WHERE customer_id=? " +
				"  AND rental_id=? " +
				"  AND return_date IS NULL";
		RowSet s=conn.fetchAll(sql,customer_id,rental_id);
		conn.getLogger().info(s.toString());
		assertRowCount(s, 1);
		
		assertRowCount("Should be a single row before video return",s,1);
		// The same query is run again after return_film, so the test needs the rental to be open
		// when it starts, as the first row count asserts.
		conn.executeProc("return_film", customer_id , rental_id);
		
		assertRowCount("Should be no rows after video return",conn.fetchAll(sql,customer_id,rental_id),0);
		
	}

}
