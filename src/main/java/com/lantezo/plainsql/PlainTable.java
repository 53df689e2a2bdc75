package com.lantezo.plainsql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;

/**
 * A PlainTable queries a given table in a database and populates a RowSet structure.
 * The table is then available as a collection of rows to be updated and processed as needed.
 * If a where clause is specified on the object constructor, then only that subset of the table
 * is selected.
 * <p>
 * NOTE: if a PlainTable has a RowSet associated with it, then any updates to that RowSet must be done via
 * a PlainTable method - otherise the updates will get out of synch with the database.
 * 
 * 
 */

public class PlainTable extends PlainSql {
    
    /**
     * Holds the table's column names joined with commas in metadata order; this becomes the SELECT
     * column list.
     */
    protected String   columnList;
    protected ArrayList<String> columnNames;
    protected ArrayList<String> primaryKeys;
    protected PlainSql insStmt;
    protected TreeMap SortedCols;
    protected String    tablenameSupplied;
    protected String   tableSchema;
    protected String   tableCatalog;
    protected String   tableName;
    protected String   tableType;    
    
    protected boolean   updateableResultsAllowed; // based on whether defined primary key exists
    
    protected Object [] updateCols;
    protected PlainSql updateSql;

    // extract all the values from a ArrayList and concatenate them into a comma-delimted string
    // this is an internal method only
    
    private static String collist(ArrayList<String> list) {
       // Joins the names in list order with commas and no spaces: ID, NAME and CITY give
       // "ID,NAME,CITY". An empty list gives an empty string.
       String elem = "";

       int idx = 0;
       for (String str : list) {
         elem = idx == 0 ? str.toString() : elem + "," + str;
         idx++;
       }

       return elem;
    }

    // build a comma-delimited list of "?" placeholders, one per element of the Set
    // this is an internal method only
    
    private static String placeholderList(Set set) {
       // Only the size of the set is used. A set of three elements gives "?,?,?" and an empty set
       // gives an empty string.
       String elem = "";

       for (int i = 0; i < set.size(); i++) {
          elem = i == 0 ? "?" : elem + ",?";
       }

       return elem;
    }

    /**
     * Joins the elements in the set's own iteration order. For a Row's key set that is sorted name
     * order, the same order in which row.values() is bound in insertArray, so column names and
     * values line up.
     */
    private static String insList(Set set) {
       String elem = "";

       int idx = 0;
       for (Object str : set) {
         elem = idx == 0 ? str.toString() : elem + "," + str;
         idx++;
       }

       return elem;
    }
    /**
     * Selects the whole table, because an empty where clause leaves nothing after the table name.
     */
    public  PlainTable (PSconnection connection, String tablenameSupplied) throws SQLException {

      super(connection,tablenameSupplied);
      internalCreatePlainTable(connection, tablenameSupplied, "");

    }

    /**
     * The where clause is appended verbatim after the table name, so it must include the WHERE
     * keyword.
     */
    public PlainTable  (PSconnection connection, String tablenameSupplied, String whereClause) throws SQLException {
      
      super(connection,tablenameSupplied);
      internalCreatePlainTable(connection, tablenameSupplied, whereClause);
      
    }
    
    public  int  colcount() throws SQLException {
      return columnNames.size();
    }
    
    /**
     * Builds the prepared UPDATE from the columns the row holds. A row with CITY, ID and NAME on a
     * table keyed by ID gives "UPDATE t SET CITY=?,NAME=? WHERE ID=?". The placeholders are
     * positional, so updateRow must bind the non-key values in the row's key order and then the
     * key values.
     */
    protected void createUpdateSql(Row row) throws SQLException {
      StringBuilder sqlFrag1 = new StringBuilder();
      StringBuilder sqlFrag2 = new StringBuilder();
      StringBuilder sqlFrag3 = new StringBuilder();
      
      // create a row to contain all the non-key columns
      // This row has no RowSet, so setColumn accepts any column name.
      Row nkColsRow = new Row();
      
      for (String colName : row.keySet()) {
        
        if (!primaryKeys.contains(colName)) {
          nkColsRow.setColumn(colName, row.get(colName));
        }
      }
      
      sqlFrag1.append("UPDATE ");
      sqlFrag1.append(tablenameSupplied);
      sqlFrag2.append(" SET ");
      
      int colOfs = 0;
      
      for (String colname : nkColsRow.keySet()) {
          if (colOfs>0)
            sqlFrag2.append(",");
          
          sqlFrag2.append(colname+"=?");
          colOfs++;
      }
      
      sqlFrag3.append(" WHERE ");
      colOfs=0;
      
      for (String colname: primaryKeys) {
        
        if (colOfs>0)
          sqlFrag3.append(" AND ");
        
        sqlFrag3.append(colname+"=?");
        colOfs++;

      }
      
      String updateSql = sqlFrag1.toString() + sqlFrag2.toString() + sqlFrag3.toString();
      
      psConnection.getLogger().fine("updateSql="+updateSql);
      

      
      this.updateSql = psConnection.createSql(updateSql);

    }
    
    /**
     * Creates a Row object with the table structure, with every column set to null.
     * To get an empty RowSet use the emptyRowSet() method.
     * 
     * @return A synthesized row containing columns with the same name as the PlainTable
     * @throws SQLException
     */
    
    public Row emptyrow() throws SQLException {
      
      // Row is a TreeMap, so the columns come back sorted by name rather than in table order.
      Row row = new Row();
      
      for (Object colname : this.getColumnNames()) {
        row.put(colname.toString(), null);
      }
      
      return row;
    }
    /**
     * Creates a RowSet which has the columns of the table but no rows.
     * Rows can then be added with the addRow methods.
     * 
     * @return An empty rowSet
     * @throws SQLException
     */
    public RowSet emptyRowSet() throws SQLException {
      
      // The RowSet(Row) constructor takes its columns from the row and adds that row as row 0.
      // clear() drops the row and keeps the columns.
      RowSet rs = new RowSet(emptyrow());
      rs.clear();
      return rs;
      
    }
    public RowSet fetchAll() throws SQLException {
      
      // Linking the RowSet to this table is what lets RowSet.updateRow and deleteRow run. Without
      // the link they throw.
      RowSet rs = super.fetchAll();
      rs.setTableName(this);
      
      return rs;
    }
    
    public String getColumnList() {
      return columnList;
    }
    
    public ArrayList<String> getColumnNames() {
      return columnNames;
    }
    
    public ArrayList<String> getPrimaryKeys() {
      return primaryKeys;
    }
    
    /**
     * 
     * @return the databases catalog name for the table
     */
    public String getTableCatalog() {
      return this.tableCatalog;
    }
    
    /**
     * Reads the catalog, schema, name, type, columns and primary keys from JDBC metadata.
     */
    protected void  getTableDetails(PSconnection connection, String tablenameSupplied) throws SQLException {
      
      columnNames = new ArrayList<String>();
      primaryKeys = new ArrayList<String>();
      String tablePattern;
      String schemaPattern;

      // try first to parse out the schema overrides
      
      if (tablenameSupplied.contains(".")) {
        // Splits at the first dot. "sales.orders" gives schema "sales" and table "orders", while
        // "a.b.c" gives schema "a" and table "b.c". Without a dot, "%" matches any schema. Both
        // values are metadata patterns, so "_" and "%" in a name act as wildcards.
        schemaPattern = tablenameSupplied.substring(0, tablenameSupplied.indexOf('.'));
        tablePattern = tablenameSupplied.substring(tablenameSupplied.indexOf('.')+1);
        connection.getLogger().fine(schemaPattern+"=="+tablePattern);
      }
      else  {
        schemaPattern = "%";
        tablePattern = tablenameSupplied;
      }
      
      DatabaseMetaData md = connection.getJdbcConnection().getMetaData();
      ResultSet tableRS = md.getTables(null, schemaPattern, tablePattern, null);
      
      // Only the first table returned is used. If the pattern matches in several schemas, the
      // others are ignored.
      if (tableRS!=null && tableRS.next()) {

        this.tableCatalog = tableRS.getString("TABLE_CAT");
        this.tableSchema  = tableRS.getString("TABLE_SCHEM");
        this.tableName    = tableRS.getString("TABLE_NAME");
        this.tableType    = tableRS.getString("TABLE_TYPE");
        tableRS.close();
  
        // The catalog, schema and name found above are passed, not the supplied patterns, so the
        // columns and keys all belong to that one table.
        ResultSet cols = md.getColumns(tableCatalog, tableSchema, tableName, "%");
   
        while (cols.next() ) {
          String colname =cols.getString("COLUMN_NAME");
          columnNames.add(colname);
        }
        cols.close();
        
        // The column order here follows the metadata and drives the SELECT column list.
        columnList = collist(columnNames);
        
        ResultSet pkRS = md.getPrimaryKeys(tableCatalog, tableSchema, tableName);
        
        while (pkRS.next()) {
          primaryKeys.add(pkRS.getString("COLUMN_NAME"));
        }
        pkRS.close();
        
        // At least one primary key column is needed; updateRow throws without one.
        if (primaryKeys.size() > 0) {
          updateableResultsAllowed = true;
        }
        else {
          updateableResultsAllowed = false;
        }
      }
      else
      {
        connection.getLogger().fine("No table found; db="+md.getDatabaseProductName());
        if (tableRS!=null)
          tableRS.close();
        throw(new SQLException("No matching table found for name "+tablenameSupplied+" (table name may be case sensitive"));
      }
    }
    public String getTableName() {
      
      return tableName;
    }
    
    /**
     * Get the table name as advertised (eg with case specified as originally requested)
     * @return the table name as supplied
     */
    public String getTablenameSupplied() {
      return tablenameSupplied;
    }
    public String getTableSchema() {
      
      return tableSchema;
    }
    
    /**
     * Get the type of table (often "TABLE")
     * 
     * @return the type of table (often "TABLE")
     */
    
    public String getTableType() {
      
      return tableType;
    }
    
    /**
     * Insert an array of rows into the PlainTable in the database.
     * <p>
     * All rows in the array are assumed to have the same columns.  In fact, since the
     * column names of the first row are used to insert all rows, the column names and case
     * must match the table exactly.
     * <p>
     * 
     * @param rowSet  A RowSet with data to be inserted
     * @return        The number of rows that were inserted
     * @throws SQLException 
     */

    public int insertArray(RowSet rowSet) throws SQLException {

      // getRow(0) throws IndexOutOfBoundsException on an empty RowSet, before any SQL is built.
      int rowCount = 0;

      // prepare the SQL for insertion
      
      String insColList  = insList(rowSet.getRow(0).keySet());
      String insPlaceholders  = placeholderList(rowSet.getRow(0).keySet());
          
      String insertSql = "INSERT INTO "+tablenameSupplied+"("+insColList+") VALUES ("+
                                                                                    insPlaceholders+")";
      if (insStmt == null || !insertSql.equals(insStmt.getSql())) {
        myLog.fine("Insert SQL="+insertSql);
        insStmt = psConnection.createSql(insertSql);
      }

      for (Row row : rowSet.getRows()) {
        
        // values() follows the Row's sorted key order, which matches the column list taken from
        // the first row. Every row must therefore hold exactly the same column names, or values
        // land in the wrong columns.
        Collection rowValues = row.values();
        myLog.fine("inserting batch"+rowValues);
        insStmt.bindArgs(rowValues.toArray());
        insStmt.addBatch();
        rowCount++;
      }

      // All rows go to the database in one batch. The return value counts the rows added to the
      // batch, not the driver's update counts.
      insStmt.executeBatch();
      myLog.fine("Batch complete");

      
      return rowCount;
    }

    
    /**
     * The order of steps matters: the metadata read sets columnList, which the SELECT needs.
     * Columns ID and NAME with where clause "WHERE ID>5" give "SELECT ID,NAME FROM orders WHERE
     * ID>5".
     */
    protected void internalCreatePlainTable(PSconnection connection, String tablenameSupplied, String whereClause) throws SQLException  {
      this.tablenameSupplied = tablenameSupplied;
      getTableDetails(connection, tablenameSupplied);
      sql ="SELECT "+columnList+" FROM "+tablenameSupplied+" "+whereClause;
      jdbcStatement.close();
      prepare(connection, sql);
      connection.getLogger().fine("createPlainTable SQL: "+sql);
      execute();
    }   
    
    /**
     * Throws when the table has no primary key. Binds the row's non-key values in key order, then
     * one value per primary key column. A key column missing from the row binds null.
     */
    public int updateRow(Row row) throws SQLException {
      
      if (this.primaryKeys.size()==0)
        throw new SQLException("Cannot update table"+tableName+" - no primary keys");
      
      if (!row.keySet().toArray().equals(updateCols)) {
        createUpdateSql(row);
        
      }
      
      ArrayList updateColVals = new ArrayList();
      
      for (String colname : row.keySet()) {
        if (!primaryKeys.contains(colname)) {
          psConnection.getLogger().fine("update col="+colname);
          updateColVals.add(row.get(colname));
        }
      }

      for (String colname : primaryKeys) {
        psConnection.getLogger().fine("pk col="+colname);
        updateColVals.add(row.get(colname));
      }
     
      updateSql.bindArgs(updateColVals.toArray());
      return updateSql.executeUpdate();
            
    }

}
