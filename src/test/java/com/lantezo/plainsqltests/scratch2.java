/*
 * A standalone main program that opens an Oracle connection through OracleDataSource with an OCI
 * URL and tries to create table x. It then queues two identical rows (1,1,1) as one JDBC batch,
 * executes the batch and commits.
 */
package com.lantezo.plainsqltests;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.pool.OracleDataSource;

class scratch2 {
	public scratch2(){
		
	}
	public static void main(String[] args) throws SQLException {
		OracleDataSource ds = new oracle.jdbc.pool.OracleDataSource();
		ds.setUser("junittest");
		ds.setPassword("PASSWORD_PLACEHOLDER");
		ds.setURL("jdbc:oracle:oci:@dbhost.example");
		
		Connection c=ds.getConnection();
		Statement s=c.createStatement();
		try {
			s.executeUpdate("Create table x (a int, b int, c int)");
		} catch (SQLException e) {}
		PreparedStatement p=c.prepareStatement("INSERT INTO x VALUES (?,?,?)");
		p.setInt(1,1);p.setInt(2,1);p.setInt(3,1);
		p.addBatch();
		p.setInt(1,1);p.setInt(2,1);p.setInt(3,1);
		p.addBatch();
		// Sends both rows queued by addBatch. The parameters are set again before each addBatch
		// call.
		p.executeBatch();
		c.commit();
	}

}
