package com.lantezo.plainsql;

import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/** An Object representing a JDBC CallableStatement, with some additional functionality 
 * 
 * 
 */
public class PlainProc extends PlainSql {

	private	CallableStatement procStatement;
	private ParameterMetaData procParmMetaData;

	/**
	 * @param myConn a PSConnection object
	 * @param spName the name of the stored procedure
	 * @throws SQLException
	 */
	public PlainProc(PSconnection myConn,String spName) throws SQLException {
		// The superclass prepares a placeholder call with no arguments; both sql and jdbcStatement
		// are replaced at the end of this constructor.
		super(myConn,"{ CALL " +spName + "( ) }");
		myLog = myConn.connLog;
		StringBuffer tmpBuf = new StringBuffer();
		String tmpSql;
		tmpSql="{ CALL " + spName + "( ) }";
		myLog.fine("tmpSql= " + tmpSql);
		// A no-argument call is prepared only to read the parameter metadata, which gives the
		// number of placeholders to generate.
		CallableStatement metaStatement = myConn.getJdbcConnection().prepareCall(tmpSql);
		procParmMetaData = metaStatement.getParameterMetaData();
		metaStatement.close();
		
		myLog.fine("param count=" + procParmMetaData.getParameterCount());
		tmpBuf.append("{CALL " + spName + "(");
		// Example: a procedure reporting 3 parameters produces "{CALL name(?,?,?) }".
		for (int i=1; i<=procParmMetaData.getParameterCount(); i++){
			if (i==1){
				tmpBuf.append("?");
			}
			else
			{
				tmpBuf.append(",?");
			}
		}
		tmpBuf.append(") }");
		this.sql=tmpBuf.toString();
		myLog.fine("final SQL= "+this.sql);
		procStatement = myConn.getJdbcConnection().prepareCall(this.sql);
		this.jdbcStatement.close();
		// Pointing the inherited statement at the callable statement lets execute, bindArgs and
		// fetchAll from PlainSql run the procedure.
		this.jdbcStatement = procStatement;
	}

	/** Execute the procedure with the supplied arguments
	 * @param bindArgs	Values bound in order to the procedure's parameters
	 * @return	A {@link com.lantezo.plainsql.ProcedureResult} object
	 * @throws SQLException
	 */
	public ProcedureResult executeProc(Object... bindArgs) throws SQLException {
		return new ProcedureResult(this,bindArgs);
	}

	public CallableStatement getCallableStatement(){
		return this.procStatement;
	}

	public boolean getMoreResults() throws SQLException{
		boolean moreResults;
		moreResults=this.procStatement.getMoreResults();
		// Only when another result set exists are resultSet and its metadata replaced and executed
		// set, so nextRow and fetchAll read the new set without executing again.
		if (moreResults){
		this.resultSet=this.procStatement.getResultSet();
		this.rsMetaData=this.resultSet.getMetaData();
		this.executed = true;
		}
		return moreResults;
	}
	
	/**
	 * @param i	The 1-based index of the output parameter
	 * @return	The value of the output parameter
	 * @throws SQLException
	 */
	public Object getOutParm(int i) throws SQLException{
		return this.procStatement.getObject(i);
	}
	
	/**
	 * @return the metadata of the procedure's paramter list
	 */
	public ParameterMetaData getProcParmMetaData() {
		return procParmMetaData;
	}
	/**
	 * @return the procedure's CallableStatement
	 */
	public CallableStatement getProcStatement() {
		return procStatement;
	}
}
