package com.lantezo.plainsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**object representing a Sql Statement and its return values or resultset
 */
public class PlainSql {


	/**
	 * Tells nextRow, getColNames and fetchAll whether the statement has already run; fetchAll
	 * clears it so that the next fetch executes again.
	 */
	protected boolean executed=false;
	protected int fetchahead= 100;
	protected Connection jdbcConnection;
	protected PreparedStatement jdbcStatement;
	protected Logger myLog;
	protected PSconnection psConnection;
	protected ResultSet resultSet;
	protected ResultSetMetaData rsMetaData;
	protected String sql;

	/**Construct a PlainSQL object based on an existing PSconnection and SQL Statement
	 * @param psConnection  A valid {@link com.lantezo.plainsql.PSconnection}
	 * @param sql 			A valid SQL statement to use in the PlainSql object
	 * @throws SQLException
	 */
	public PlainSql(PSconnection psConnection,String sql) throws SQLException {
		this.sql = sql;
		this.psConnection = psConnection;
		prepare(psConnection,this.sql);
		myLog = psConnection.getLogger();
	}

	protected void addBatch () throws SQLException{
		this.jdbcStatement.addBatch();
	}

	/** set the supplied objects as parameters to the respective ? in the sql statement. specify them in order
	 * @param argList	array of values to be bound as sql statement input parameters
	 * @return The number of entries in the supplied array argList.  Always returns the number of passed arguments.
	 * @throws SQLException
	 */
	public int bindArgs(Object... argList) throws SQLException{
		int i;
		for (i=0; i<argList.length; i++){
			// JDBC parameter indexes start at 1, so argument 0 binds to the first ?.
			jdbcStatement.setObject(i+1, argList[i]);
		}
		return argList.length;
	}

	/** Close the current statement
	 * @throws SQLException
	 */
	public void close() throws SQLException{
		jdbcStatement.close();
	}

	public int colcount() throws SQLException{
		return rsMetaData.getColumnCount();
	}

	/** Execute the current statement
	 * @return whatever java.sql.PreparedStatement.execute() returns
	 * @throws SQLException
	 */
	public boolean execute() throws SQLException {
		boolean returnValue;
		myLog.fine("execute: " + sql);
		returnValue = jdbcStatement.execute(); 
		// resultSet and rsMetaData change only when a result set is returned; after an update they
		// still hold whatever an earlier query left.
		if (returnValue){
			resultSet=jdbcStatement.getResultSet();
			rsMetaData=resultSet.getMetaData();
		}
		executed=true;
		return returnValue;
	}
	
	/** execute the current statement with the supplied bind arguments
	 * @param bindArgs	An array of Objects which will be used fill in ?'s in the SQL Statement
	 * @return		whatever java.sql.PreparedStatement.execute returns
	 * @throws SQLException
	 */
	public boolean execute(Object ... bindArgs) throws SQLException {
		myLog.fine("execute with args");
		for (int i=0; i<bindArgs.length; i++){
			jdbcStatement.setObject(i+1, bindArgs[i]);
		}
		return this.execute();
	}

	public void executeBatch() throws SQLException {
		jdbcStatement.executeBatch();	
	}

	public int executeUpdate() throws SQLException {
		return jdbcStatement.executeUpdate();
	}

	/** Bind the supplied arguments and execute the statement as an update
	 * @param bindArgs	Values bound in order to the statement's parameters
	 * @return	The update count
	 * @throws SQLException
	 */
	public int executeUpdate(Object[] bindArgs) throws SQLException {
		myLog.fine("execute with args");
		for (int i=0; i<bindArgs.length; i++){
			jdbcStatement.setObject(i+1, bindArgs[i]);
		}
		executed=true;
		return executeUpdate();
	}

	/** Fetch all remaining rows, executing first if not yet executed or if arguments are supplied
	 * @param bindArgs	Values bound in order to the statement's parameters
	 * @return	A RowSet holding every fetched row
	 * @throws SQLException
	 */
	public RowSet fetchAll(Object... bindArgs) throws SQLException {
		this.myLog.fine("allrows()");
		int tmpCount=0;
		RowSet returnRows;
		// With no arguments on an already executed statement, reading continues from the current
		// cursor, so rows already consumed through nextRow are not included.
		if (!executed || bindArgs.length > 0) {
			this.execute(bindArgs);
		}
		returnRows = new RowSet(this.resultSet);
		while (this.nextRow()){
			returnRows.addRow(this.fetchOne());
			tmpCount++;
		}
		this.myLog.fine("rows="+tmpCount);
		// Cleared so the next fetch executes again instead of reading an exhausted cursor.
		executed=false;
		return returnRows;
	}

	/** Build a Row from the current position of the result set
	 * @throws SQLException
	 */
	public Row fetchOne() throws SQLException {
		Row returnRow = new Row();
		String colName;
		// Values are read by name. With duplicate column names, JDBC returns the first matching
		// column, so later duplicates receive that same value.
		for (Object tmpObj : getColNames()){
			colName =tmpObj.toString();
			returnRow.setColumn(colName, this.resultSet.getObject(colName));
		}
		return returnRow;
	}


	public Row makeRow(ResultSet thisResultSet) throws SQLException {
		int i;
		String tmpColumn;
		Row returnRow;
		returnRow = new Row();
		ResultSetMetaData makeRowMD = thisResultSet.getMetaData();
		myLog.fine("colcount=" + makeRowMD.getColumnCount());
		if (makeRowMD.getColumnCount()!=0) {
			for (i=1;i<=makeRowMD.getColumnCount();i++){
				tmpColumn = makeRowMD.getColumnName(i).toString();
				if (tmpColumn.length() < 1){
					myLog.fine("Oh my god!");
				}
				myLog.fine("makeRow: colno="+i+" colname="+tmpColumn );
				returnRow.setColumn(tmpColumn, thisResultSet.getObject(tmpColumn));
			}
		}
		return returnRow;
	}

	/** Column names of the result set, executing the statement first if needed
	 * @throws SQLException
	 */
	public List getColNames() throws SQLException {
	    List colNames = new ArrayList();
		myLog.fine("colnames()");
		if (!executed) {
			execute();
		}
		// Column names come from the metadata of the most recent result-producing execute.
		for (int i=1; i<=rsMetaData.getColumnCount();i++){
			colNames.add(rsMetaData.getColumnName(i).toString());
		}
		myLog.fine(colNames.toString());
		return colNames;
	}

	public int getFetchahead() {
		return fetchahead;
	}

	public Connection getJdbcConnection() {
		return jdbcConnection;
	}

	public PreparedStatement getJdbcStatement(){
		return this.jdbcStatement;
	}
	public PSconnection getPsConnection() {
		return psConnection;
	}

	public ResultSet getResult() {
		return resultSet;
	}

	public ResultSetMetaData getRsMetaData(){
		return rsMetaData;
	}

	public String getSql() {
		return sql;
	}

	/** Advance to the next row, executing the statement first if needed
	 * @throws SQLException
	 */
	public boolean nextRow() throws SQLException {
		// The first call executes without binding, so any parameters must already have been set.
		if (!executed) {
			execute();
		}
		return resultSet.next();
	}

	/** Prepare a forward-only, read-only statement for the given SQL
	 * @throws SQLException
	 */
	protected void prepare(PSconnection connection,String sqlText) throws SQLException {
		// A forward-only cursor can be read only once and in order, which is why fetchAll cannot
		// rewind past rows already read.
		jdbcStatement = connection.getJdbcConnection().prepareStatement(sqlText, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * @param fetchahead	The number of rows to fetch from the database at a time
	 * @throws SQLException
	 */
	public void setFetchAhead(int fetchahead) throws SQLException {
		this.fetchahead = fetchahead;
		// The fetch size is only a hint to the driver on how many rows to get per round trip.
		this.jdbcStatement.setFetchSize(fetchahead);
	}

}
