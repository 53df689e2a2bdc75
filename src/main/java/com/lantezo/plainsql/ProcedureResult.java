package com.lantezo.plainsql;

import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The result of executing a stored procedure in a database - not an object.
 * 
 * 
 */
public class ProcedureResult {
  
  /**
   * The accessors read both lists and both counts back with 1-based indexes.
   */
  protected   ArrayList<RowSet> rowSets;
  protected   ArrayList<Object> parameterValues;
  protected   ParameterMetaData parameterMetaData;
  protected   int rowSetCount=0;
  protected   int parameterCount=0;

  /**
   * 
   * Returns the indicated output parameter for the stored procedure.
   * These are the values returned from an OUT or INOUT parameter.
   * IN parameters cause an SQLException.
   * 
   * @param idx - parameter to return value for.  1 is the first parameter.
   * @return Object - value of the parameter
   * @throws SQLException
   */
  public Object getOutParameter(int idx ) throws SQLException{
    // Only the upper bound is checked here. IN parameters throw below, even though their slot
    // holds null.
    if (idx>parameterCount)
      throw new SQLException("Parameter value "+idx+" is greater than parameter count, which is "+parameterCount);
    
    if (parameterMetaData.getParameterMode(idx)==ParameterMetaData.parameterModeIn)
      throw new SQLException("Parameter "+idx+" is not an OUT or INOUT parameter");
   
    // Parameters are numbered from 1 and the list from 0.
    return parameterValues.get(idx-1);
  }
  
  /**
   * Returns the indicated row set from the stored procedure.
   * Row sets are indexed by 1 (the first rowset returned by proc)
   * instead of 0.
   * 
   * @param idx
   * @return
   * @throws SQLException
   */
  
  public RowSet getRowSet(int idx) throws SQLException {

    if ( idx>rowSetCount)
      throw(new SQLException("Requested rowSet# "+idx+" but only "+rowSetCount+" exist"));
    
    if (idx<1)
      throw(new SQLException("Row Set indexing starts at 1.  There is no rowSet 0"));
    
    // Index 1 maps to list position 0.
    return rowSets.get(idx-1);
  }
  
  
  
  /**
   * Return an object with the RowSet and ArrayList of parameters produced by the stored proc.
   * 
   * @exception SQLException
   */

  public ProcedureResult(PlainProc ps, Object ... params) throws SQLException {
    // params needs one entry per procedure parameter. IN and INOUT values are read from it, and
    // OUT and INOUT values are written back into it at the end.
    Logger myLog = ps.getPsConnection().getLogger(); 
    rowSets = new ArrayList();
    parameterValues = new ArrayList();
    CallableStatement stmt = ps.getCallableStatement();
    ParameterMetaData parmMeta = ps.getProcParmMetaData();
    parameterCount = parmMeta.getParameterCount();
    
    // register any required OUT parameters and set input values
    
    for (int idx=1; idx<=parmMeta.getParameterCount(); idx++) {

      // register OUT parameters
      
      if (!(parmMeta.getParameterMode(idx)==ParameterMetaData.parameterModeIn)) {
        // An INOUT parameter is both registered here and given its input value below.
        myLog.fine("Registering OUT parameter "+idx);
        stmt.registerOutParameter(idx, parmMeta.getParameterType(idx));
      }
      
      boolean inOrInout = ( (parmMeta.getParameterMode(idx)==ParameterMetaData.parameterModeInOut) |
                            (parmMeta.getParameterMode(idx)==ParameterMetaData.parameterModeIn));
      
      if (inOrInout) {
        stmt.setObject(idx, params[idx-1]);     
      }
    }
   
    // execute the procedure and get results; executing through ps marks it executed, so the
    // first fetchAll reads this execution's result set instead of running the call again
    
    boolean moreResults = ps.execute();

    // Each result set is fetched before getMoreResults is called, because that call closes the
    // current one.
    while (moreResults ) {

      rowSetCount++;
      rowSets.add(ps.fetchAll());
      ps.executed=true;

      // getMoreResults returns false both when results run out and when the next result is an
      // update count, so the loop stops at either.
      moreResults = stmt.getMoreResults();
        
        if (moreResults) {
          ResultSet rs = stmt.getResultSet();
          // Pointing ps at the next result set is what lets the following fetchAll read it.
          ps.resultSet = rs;
          ps.rsMetaData = rs.getMetaData();
          
        }
      }
   
    // transfer OUT parameter values into ProcedureResult structure
    
    myLog.fine("parameter count="+parmMeta.getParameterCount());
    // OUT values are read only after all result sets have been consumed.
    for (int idx=1; idx<=parmMeta.getParameterCount(); idx++)  {

      if (parmMeta.getParameterMode(idx)==ParameterMetaData.parameterModeIn) {
        myLog.fine(String.format("Paramter %d is IN",idx));
        // The null keeps list position idx-1 aligned with parameter idx.
        parameterValues.add(null);
      }
      else {
        myLog.fine("getting parameter value for parm "+idx+"="+stmt.getObject(idx));
        parameterValues.add(stmt.getObject(idx));
        // Copies the OUT value back into the caller's varargs array.
        params[idx-1] = stmt.getObject(idx);
        
      }
    }
    
    parameterMetaData = parmMeta;  
  }

  
  /**
   * Get the ParmeterMetaData for the Procedure call.  This information
   * can be used by the caller in order to interrogate the data returned
   * in the parameterValues array.
   * 
   * @see ProcedureResult#getParameterValues()
   * 
   * @return ParameterMetaData
   */
  
  public ParameterMetaData getParameterMetaData() {
    return parameterMetaData;
  }
  
  /**
   * Returns an array containing the parameter values after the procedure executes.
   * IN parameters are represented by null values.
   *  
   * @return ArrayList<Object> containing values of any OUT parameters.
   * @see ProcedureResult#getParameterMetaData()
   */
  
  public ArrayList<Object> getParameterValues() {
    return parameterValues;
  }
  
  public ArrayList<RowSet> getRowSets() {
    return rowSets;
  }
  
  public int getRowSetCount() {
    return this.rowSetCount;
  }

}
