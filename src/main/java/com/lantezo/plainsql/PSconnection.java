package com.lantezo.plainsql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** Connection object which buffers and stores all objects and SQL Statements for a particular database connection
 * 
 */
public class PSconnection {

	protected Logger connLog;

	protected int fetchahead = 100;

	protected Connection jdbcConnection;

	public DatabaseMetaData dbMetaData;

	protected StmtCache stmtcache;

	protected String rdbmsName;

	/**
	 * @param jdbcConnection 		A valid JDBC connection to use with all objects built through this object
	 * @throws SQLException
	 */
	public PSconnection(Connection jdbcConnection) throws SQLException {
		this.jdbcConnection = jdbcConnection; 
		stmtcache= new StmtCache(30,20);
		connLog = Logger.getLogger("com.lantezo.log");

		// With auto-commit off, every statement on this connection stays in an open transaction
		// until commit() or rollback() is called; PSsequence depends on this and commits
		// explicitly.
		jdbcConnection.setAutoCommit(false);
		dbMetaData = jdbcConnection.getMetaData();
		rdbmsName = dbMetaData.getDatabaseProductName();
		this.connLog.fine("rdbmsName="+rdbmsName);
		connLog.fine("Logging started for new connection: " + this.hashCode());
	}

	/**
	 * @return a java.sql.Date representing date part of today's date as a java.sql.Date in the local time zone 
	 */
	public Date javaSqlDateNow(){
		Calendar cal =  java.util.Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based, Date.valueOf expects 1-12
		return java.sql.Date.valueOf(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH));
	}
	/**Execute a SQL procedure
	 * @param procName	Name of the stored procedure
	 * @param args	Array of arguments.  Must be in the correct order for the stored procedure input parameters
	 * @return	A {@link com.lantezo.plainsql.ProcedureResult} object
	 * @throws SQLException
	 */
	public ProcedureResult executeProc(String procName,Object... args) throws SQLException{
		// A new PlainProc is built on every call, so the procedure's parameter metadata is looked
		// up and the call is prepared again each time; procedures do not go through stmtcache.
		return this.createProc(procName).executeProc(args);
	}
	/** @return the name of the RDBMS as returned from java.sql.Connection.DatabaseMetaData.getDatabaseProductName()
	 */
	public String getRdbmsName() {
		return rdbmsName;
	}
	/**Close the connection
	 * @throws SQLException
	 */
	public void close() throws SQLException{
		jdbcConnection.close();
	}
	/**Commit the current transaction
	 * @throws SQLException
	 */
	public void commit() throws SQLException{
		jdbcConnection.commit();
	}
	/**Create a PlainProc object for the specified procedure name
	 * @param procName	Name of the stored procedure
	 * @return	A {@link com.lantezo.plainsql.PlainProc} object
	 * @throws SQLException
	 */
	public PlainProc createProc(String procName) throws SQLException{
		return new PlainProc(this, procName);
	}
	/**Create a PSsequence object for the specified sequence name
	 * Check for the sequencing table, create it if it doesn't exist.
	 * Check for the specific entry for the sequence by name.
	 * If not existant, create the entry then retrieve the next block
	 * Fetch the next block (size based on batchSize (default 10000). 
	 * @param sequenceName
	 * @return	A {@link com.lantezo.plainsql.PSsequence} object
	 * @throws SQLException
	 */
	public PSsequence createSequence(String sequenceName) throws SQLException{
		return new PSsequence(this, sequenceName); 
	}
	/**Create a PlainSql object for the specified sql statement
	 * @param sqlText 	Text of a valid SQL Statement
	 * @return			A {@link com.lantezo.plainsql.PlainSql} object
	 * @throws SQLException
	 */
	public PlainSql createSql(String sqlText)throws SQLException{
		PlainSql tmpSql; 
		// On a hit the same PlainSql object is handed out again rather than re-prepared, so
		// callers using identical SQL text share one statement and its current result set.
		if (stmtcache.isCached(sqlText)){
			tmpSql = stmtcache.get(sqlText);
		}
		else
		{
			tmpSql =new PlainSql(this,sqlText);
			stmtcache.add(tmpSql);
		}
		// Applied on every hand-out, not only on creation, so a value changed through
		// setFetchahead also reaches statements already in the cache.
		tmpSql.setFetchAhead(fetchahead);
		return tmpSql;
	}
	/**
	 * @param xmlFile	Path/URL of the XML file containing the SQL statement
	 * @param sqlName	Unique name of the SQL statement
	 * @return			A {@link com.lantezo.plainsql.PlainSql} object
	 * @throws SQLException
	 * @throws IOException
	 */
	public PlainSql createSql(String xmlFile, String sqlName) throws SQLException, IOException {
		SqlXmlHandler xmlHandler;
		try {
            XMLReader xr = XMLReaderFactory.createXMLReader();
            // External entities are switched off so the parser does not fetch or expand outside
            // content referenced from the XML file.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Creating the handler replaces sqlTexts with an empty map, so only statements from
            // this file are visible and the file is parsed again on every call.
            xmlHandler = new SqlXmlHandler();
            xr.setContentHandler(xmlHandler);
            // parse(String) treats its argument as a system ID, so xmlFile is resolved as a URI.
            xr.parse(xmlFile);
            if (!sqlTexts.containsKey(sqlName)){
            	throw new SQLException("No SQL statment \"" + sqlName + "\" in \"" + xmlFile);
            }
           // The looked-up text goes through the string overload and therefore through the
           // statement cache.
           return createSql(sqlTexts.get(sqlName));
        } catch (SAXException e) {
        	throw new SQLException("Failed to parse XML: " + e.getMessage() );
        }	
	}
	/**
	 * @param tableName	The name of an existing database table
	 * @return	A {@link com.lantezo.plainsql.PlainTable} object
	 * @throws SQLException
	 */
	public PlainTable createTable(String tableName) throws SQLException{
		return new PlainTable(this, tableName);
	}
	/**
	 * @param tableName	The name of an existing database table
	 * @param tableAlias	Supply an alias for the table which may be used as prefix for column names in internal variable generation
	 * @return	A {@link com.lantezo.plainsql.PlainTable} object
	 * @throws SQLException
	 */
	public PlainTable createTable(String tableName,String tableAlias) throws SQLException{
		return new PlainTable(this, tableName, tableAlias);
		}
	/**
	 * @param tableName	The name of the table to operate on (e.g. drop, create)
	 * @return	A {@link com.lantezo.plainsql.PlainTableDDL} object that can be used to create, drop, or otherwise affect database tables
	 * @throws SQLException
	 */
	public PlainTableDDL createTableDDL(String tableName) throws SQLException{
		return new PlainTableDDL(this, tableName);
	}
	/**
	 * @param sqlText	A valid SQL Statement
	 * @param bindArgs	Zero or more Objects that will be bound as input parameters to the supplied SQL statement (in order)
	 * @return	Integer updateCount 
	 * @throws SQLException
	 */
	public int doSql(String sqlText, Object ... bindArgs) throws SQLException{
		int returnCount;
		// A fresh statement is prepared and closed here instead of using the cache, so one-off
		// updates do not take cache slots.
		PlainSql  tmpSql = new PlainSql(this,sqlText);
		try {
			returnCount= tmpSql.executeUpdate(bindArgs);
		} finally {
			tmpSql.close();
		}
		return returnCount;
	}
	/** Execute a query with the supplied bind arguments and fetch all of its rows
	 * @param sqlText	A valid SQL query
	 * @param bindArgs	Zero or more Objects bound in order to the statement's parameters
	 * @return	A RowSet holding every fetched row
	 * @throws SQLException
	 */
	public RowSet fetchAll(String sqlText,Object ... bindArgs) throws SQLException{
		// Uses the cache, so repeated queries with the same text share one prepared statement.
		PlainSql tmpSql = this.createSql(sqlText);
		tmpSql.execute(bindArgs);
		// Called without arguments after execute, so it reads the result just produced instead of
		// executing again.
		return tmpSql.fetchAll();
	}
	public int getFetchahead() {
		return fetchahead;
	}
	/**
	 * @return the jdbcConnection
	 */
	public Connection getJdbcConnection() {
		return jdbcConnection;
	}
	/**
	 * @return the connLog
	 */
	public Logger getLogger(){
		return this.connLog;
	}
	/**
	 * @return the stmtcache
	 */
	public StmtCache getStmtcache() {
		return stmtcache;
	}
	public PlainTable getTable(String tableName) throws SQLException{
		return new PlainTable(this, tableName);
	}
	/**Perform a rollback on the current transaction
	 * @throws SQLException
	 */
	public void rollback() throws SQLException{
		jdbcConnection.rollback();
	}
	/**Set the number of rows to fetch from the database at a time (e.g. setFetchSize).
	 * The value is passed to each PlainSql object created from this PSconnection.
	 * @param fetchahead The number of rows to fetch (default is 100)
	 */
	public void setFetchahead(int fetchahead) {
		this.fetchahead = fetchahead;
	}

	public void setLogLevel(Level myLevel) {
		// The logger is looked up by name, so the level applies to every PSconnection, since all
		// of them log through that same named logger.
		LogManager.getLogManager().getLogger("com.lantezo.log").setLevel(myLevel);
	}
	/**
	 * Filled by SqlXmlHandler; null until the first XML file is parsed and replaced on each later
	 * parse.
	 */
	HashMap<String,String> sqlTexts;
	/**Check for existence of a table 
	 * @param tableName The name of an existing database table
	 * @return			True if the table exists.  False if the table does not exist, or if an error occurs.
	 */
	public boolean tableExists(String tableName){
		String tmpSql ;
		// WHERE 0=1 returns no rows but still fails when the table is missing. Any SQLException,
		// whatever its cause, is reported as false. The probe goes through createSql, so it is
		// also cached.
		tmpSql = "Select * FROM "+tableName+ " WHERE 0=1";
		try{
			this.fetchAll(tmpSql);
		}catch(SQLException e){
			return false;
		}
		return true;
	}

	/**
	 * Expects entries shaped as sql elements holding a sqlname element followed by a sqltext
	 * element; element names are compared ignoring case.
	 */
	class SqlXmlHandler extends DefaultHandler {
		boolean issql = false;
		boolean issqlname = false;
		boolean issqltext;
		String thisSqlName;
		StringBuffer sqlText;
		public String requiredSqlName;

		public SqlXmlHandler() throws SAXException{
			sqlTexts = new HashMap<String,String>();
		}
		public void startElement( String uri, String localName,
		          String qName, Attributes attributes )
		     	   throws SAXException
		   {
				connLog.fine( "Got element " + qName);
				if (qName.equalsIgnoreCase("sql")){
					issql = true;
				}
				// Any other start element clears this flag and the sqltext flag, so a name or text
				// is captured only while its own element is the most recently opened one.
				if (qName.equalsIgnoreCase("sqlname")){
					issqlname = true;
					thisSqlName = "";
				}
				else
				{
					issqlname = false;
				}
				if (qName.equalsIgnoreCase("sqltext")){
					issqltext = true;
					// A new buffer for each sqltext element keeps one statement's text from
					// running into the next.
					sqlText = new StringBuffer();
				}
				else
				{
					issqltext = false;
				}
		   }
		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) {
			connLog.fine(length + " chars of whitespace");
		}		
		public void endElement( String uri, String localName, String qName, Attributes attributes)
 	     	throws SAXException
		{
			connLog.fine("End element="+ qName);
		}
		@Override
		public void characters(char[] ch, int start, int length) {
			String tmpString= new String(ch, start,length);
			// Whitespace-only chunks, such as indentation between elements, are kept out of the
			// name and are stored in the text only once more text follows them, as a line break
			// between two words may come as a chunk of its own.
			if (!StringUtils.isWhitespace(tmpString)) {
				if (issql && issqlname) {
					// The name, too, may come in several chunks.
  				thisSqlName = thisSqlName + tmpString;
  				connLog.fine("SqlName= " + thisSqlName);
				}
				if (issql && issqltext){
					// A SAX parser may deliver one element's text in several chunks, so the text
					// is accumulated and the map entry rewritten with the full text so far. It is
					// stored under the last name seen, so sqlname must come before sqltext, and a
					// repeated name replaces the earlier entry.
					sqlText.append(tmpString);
					connLog.fine("SqlText for "+ thisSqlName + "=" + sqlText);
					sqlTexts.put(thisSqlName,sqlText.toString());
				}
			}
			else if (issql && issqltext){
				sqlText.append(tmpString);
			}
		}
		
	}
}
