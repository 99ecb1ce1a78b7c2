/*
 * Wraps a single JDBC connection behind a flat interface of integer statement ids, booleans,
 * strings and object arrays. jdbcConnect opens the connection and caches its metadata. After that,
 * each call that produces a statement or metadata result bumps a shared counter, stores a
 * BelneViaStat under the new id in a map and returns the id, or -1 on failure. Later calls find
 * the statement by id: for SQL the usual order is prepare, bind, register out parameters for
 * calls, execute, then describe, fetch or read out values, and finally release. BelneViaStat owns
 * the JDBC statement, the current ResultSet and the counts, and moves from one result to the next
 * as execute and fetch run past them. Failures are caught and reported through the return value,
 * with their text and code kept in shared fields for the caller to read.
 */
package belnevia;

import java.io.ByteArrayInputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Every public method reports failure through its return value (false, -1, null or an empty
 * default) and leaves the driver's message and vendor code in errorText and errorCode. Later
 * failures overwrite those fields and only jdbcClearErrors resets them, so a caller should read
 * them right after the call that failed.
 */
public class BelneViaObj
{
    private final boolean DEBUG = false;

    /**
     * Codes accepted by jdbcGetTables: 1 asks for tables and views, 2 for tables only, 3 for views
     * only.
     */
    private final int TABLE_TYPE_TABLE = 2;
    private final int TABLE_TYPE_VIEW = 3;
    private final int TABLE_TYPE_ALL = 1;

    /**
     * Values returned by jdbcGetCommitBehaviourMode and jdbcGetRollbackBehaviourMode, ordered from
     * least to most kept: 0 when open statements do not survive the end of a transaction, 1 when
     * statements survive but cursors are closed, 2 when both survive.
     */
    private final int BEHAVIOUR_MODE_DELETE = 0;
    private final int BEHAVIOUR_MODE_CLOSE = 1; // Close (release stmt)
    private final int BEHAVIOUR_MODE_PRESERVE = 2;

    /**
     * Values returned by jdbcGetIdentifierCase; 3 is the fallback when the metadata reports none
     * of upper, lower or mixed case storage.
     */
    private final int IDENTIFIER_CASE_UPPER = 1;
    private final int IDENTIFIER_CASE_LOWER = 2;
    private final int IDENTIFIER_CASE_SENSITIVE = 3;
    private final int IDENTIFIER_CASE_MIXED = 4;

    /**
     * Leading keywords that mark a non-RPC command as result-producing. The test in BelneViaStat
     * compares them with the upper-cased command text, so letter case in the command does not
     * matter, but leading whitespace or a leading comment defeats the match.
     */
    private final String SQL_SELECT = "SELECT";
    private final String SQL_EXEC = "EXEC";
    private final String SQL_CALL = "CALL";

    /**
     * Set by jdbcConnect and nulled by jdbcDisconnect. The connection-level and metadata methods
     * and the BelneViaStat constructors read these without a null check, so a successful
     * jdbcConnect must come first.
     */
    private Connection con;
    private DatabaseMetaData dbmd;
    /**
     * Kept so BelneViaStat can choose how to bind LONGVARCHAR values.
     */
    private String driverName;

    private String errorText;
    private int errorCode;
    /**
     * Shared source of statement ids. Each id-producing method increments it before use, so the
     * first id handed out is 100001, and ids are not reused while this object lives, even after a
     * release.
     */
    private int statementIdCount = 100000;

    /**
     * Maps Integer ids to BelneViaStat objects. An entry stays until jdbcReleaseStmt closes it or
     * jdbcPrepare/jdbcPrepareRPC replaces it; jdbcDisconnect does not empty it.
     */
    private HashMap statements = new HashMap();
    
    private Console tConsole;
    
    //----------------------------------------------------------------
    public boolean jdbcConnect(String driver, String url, String userId, String password, int loginTimeout)
    {
        // store the driver name for later use in BelneViaStat
        driverName = driver;
        
	// Class.forName loads the driver class so that it can register with DriverManager. A class
	// that cannot be found ends the call here with false and only errorText set, and any current
	// connection is left untouched.
	try
        {
		Class.forName(driver);
	}
	catch(Exception e)
	{
            errorText = "Unable to load driver - " + e.getMessage();
            return false;
	}
	
	try
	{
	    // The login timeout is DriverManager-wide state, in seconds. Zero or a negative value
	    // leaves whatever timeout was set before in place.
	    if (loginTimeout > 0)
	    {
		DriverManager.setLoginTimeout(loginTimeout);
	    }
	    // A connection left from an earlier call is closed before the new one is made.
	    jdbcDisconnect();
	    // url, userId and password go straight to DriverManager, which picks a registered driver
	    // that accepts the url. The metadata object is fetched once here and reused by every
	    // metadata call.
	    con = DriverManager.getConnection(url, userId, password);
	    dbmd = con.getMetaData();
	}
	catch(SQLException se)
	{
		
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            // Closes any connection still held, so con and dbmd end up null.
            jdbcDisconnect();
            return false;
	}
	return true;
    }
//----------------------------------------------------------------
    public boolean jdbcDisconnect()
    {
    	    	
    	// Calling this with no open connection returns true and changes nothing. If close throws,
    	// con and dbmd keep their old values and false is returned. Statements still in the map
    	// are not closed here.
    	try
    	{
    		if (con != null)
    			con.close();
    	}
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return false;
        }
	con = null;
        dbmd = null;
        return true;
    }
//----------------------------------------------------------------
    public String jdbcGetErrorText()
    {
        // Null until the first failure or the first jdbcClearErrors call, which sets it to an
        // empty string.
        return errorText;
    }
//----------------------------------------------------------------
    public int jdbcGetErrorCode()
    {
        return errorCode;
    }
//----------------------------------------------------------------
    public void jdbcClearErrors()
    {
        // Resets both error fields. No method in this class calls it, so an error stays visible
        // across later successful calls.
        errorCode = 0;
        errorText = "";
    }
//----------------------------------------------------------------
    public boolean jdbcCommit()
    {
        try
        {
            // Needs a connection from jdbcConnect. With auto-commit on, which is the JDBC default
            // for new connections, the driver rejects an explicit commit and the SQLException is
            // recorded.
            con.commit();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return false;
        }
        return true;
    }
//----------------------------------------------------------------
    public boolean jdbcRollback()
    {
        try
        {
            // Undoes the work done since the last commit on this connection; statements in the map
            // may lose their cursors, as jdbcGetRollbackBehaviourMode reports.
            con.rollback();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return false;
        }
        return true;
    }
//----------------------------------------------------------------
    public boolean jdbcSetCommitMode(boolean mode)
    {
        try
        {
            // true turns auto-commit on, so each statement commits as it completes; false leaves
            // commit and rollback to jdbcCommit and jdbcRollback.
            con.setAutoCommit(mode);
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return false;
        }
        return true;
    }
//----------------------------------------------------------------
    public int jdbcGetCommitBehaviourMode()
    {
        // Starts at 0 and is raised only when the metadata confirms that statements survive a
        // commit. Cursors are checked only in that case, so surviving cursors with closed
        // statements still count as 0. A metadata failure also yields 0, after the error is
        // recorded.
        int retVal = BEHAVIOUR_MODE_DELETE;

        try
        {
            if (dbmd.supportsOpenStatementsAcrossCommit())
            {
                if (dbmd.supportsOpenCursorsAcrossCommit())
                {
                    retVal = BEHAVIOUR_MODE_PRESERVE;
                }
                else
                {
                    retVal = BEHAVIOUR_MODE_CLOSE;
                }
            }
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
        }
        return retVal;
    }
//----------------------------------------------------------------
    public int jdbcGetRollbackBehaviourMode()
    {
        // Same decision as for commit, using the rollback flags; for example, statements kept but
        // cursors closed gives 1.
        int retVal = BEHAVIOUR_MODE_DELETE;

        try
        {
            if (dbmd.supportsOpenStatementsAcrossRollback())
            {
                if (dbmd.supportsOpenCursorsAcrossRollback())
                {
                    retVal = BEHAVIOUR_MODE_PRESERVE;
                }
                else
                {
                    retVal = BEHAVIOUR_MODE_CLOSE;
                }
            }
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
        }
        return retVal;
    }
//----------------------------------------------------------------
    public boolean jdbcSupportsTransactions()
    {
        // false both when the database lacks transaction support and when the query fails;
        // errorCode tells the two apart only if it was cleared beforehand.
        boolean retVal = false;

        try
        {
            retVal = dbmd.supportsTransactions();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
        }
        return retVal;
    }
//----------------------------------------------------------------
    public String jdbcGetDBMSName()
    {
        // Returns an empty string on failure rather than null.
        String retVal = "";

        try
        {
            retVal = dbmd.getDatabaseProductName();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
        }
        return retVal;
    }
//----------------------------------------------------------------
    public boolean jdbcIsMoreResults(int stmtid)
    {
	// The id must name a live statement, because the lookup result is used without a null check.
	// The flag reflects the last jdbcExecute or jdbcFetch that moved past a result. It stays false
	// for metadata statements, which never set it.
	Integer theKey = new Integer(stmtid);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);
	return theStmt.statIsMoreResults();
    }
//----------------------------------------------------------------
    public String jdbcGetDBMSVersion()
    {
        String retVal = "";

        try
        {
            retVal = dbmd.getDatabaseProductVersion();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
        }
        return retVal;
    }
//----------------------------------------------------------------
    public String jdbcGetDriverVersion()
    {
        // Reports the driver's version string, not the database's; empty on failure.
        String retVal = "";

        try
        {
            retVal = dbmd.getDriverVersion();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
        }
        return retVal;
    }
//----------------------------------------------------------------
    public int jdbcGetIdentifierCase()
    {
        // Checks upper, then lower, then mixed storage and takes the first that holds. If none
        // holds, or a metadata call fails, 3 is returned.
        int retVal = IDENTIFIER_CASE_SENSITIVE;

        try
        {
            if (dbmd.storesUpperCaseIdentifiers())
            {
                retVal = IDENTIFIER_CASE_UPPER;
            }
            else
                if (dbmd.storesLowerCaseIdentifiers())
                {
                    retVal = IDENTIFIER_CASE_LOWER;
                }
                else
                if (dbmd.storesMixedCaseIdentifiers())
                {
                    retVal = IDENTIFIER_CASE_MIXED;
                }
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
        }
        return retVal;
    }
//----------------------------------------------------------------
//----------------------------------------------------------------
    public boolean jdbcSetIsolation(int newLevel)
    {
        try
        {
            // newLevel goes straight to Connection.setTransactionIsolation, so it must be one of
            // the java.sql.Connection TRANSACTION_ constants; a level the driver does not support
            // is recorded as an error.
            con.setTransactionIsolation(newLevel);
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return false;
        }
        return true;
    }

//----------------------------------------------------------------
    public int jdbcGetDataTypeMapping()
    {
        // No prepared statement is built, yet a normal id is handed out. The stored BelneViaStat
        // wraps DatabaseMetaData.getTypeInfo, one row per data type; it is read with jdbcFetch and
        // released with jdbcReleaseStmt. The counter moves before the try, so a failed call still
        // uses up an id.
        statementIdCount++;
        Integer theId = new Integer(statementIdCount);

        try
        {
            BelneViaStat stmt = new BelneViaStat();
            statements.put(theId, stmt);
            return theId.intValue();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return -1;
        }
    }
//----------------------------------------------------------------
    public int jdbcGetTables(int tableType, String tablePattern)
    {
        String[] tableTypes = null;
        String anyString = null;
        ResultSet rs;

        // A tableType other than 1, 2 or 3 leaves tableTypes null, which JDBC takes as no filter
        // on table type.
        if (tableType == TABLE_TYPE_ALL)
        {
            tableTypes = new String[] {"TABLE", "VIEW"};
        }
        else
        if (tableType == TABLE_TYPE_TABLE)
        {
            tableTypes = new String[] {"TABLE"};
        }
        else
        if (tableType == TABLE_TYPE_VIEW)
        {
            tableTypes = new String[] {"VIEW"};
        }

        // An empty pattern becomes null so that this metadata argument drops out of the search
        // instead of matching only an empty name. A null pattern passed in would throw on
        // length().
        if (tablePattern.length() == 0)
        {
            tablePattern = null;
        }

        // The counter moves before the call, so a failing metadata call still uses up an id and
        // returns -1.
        statementIdCount++;
        Integer theId = new Integer(statementIdCount);

        try
        {
            // The catalog argument is always null. The resulting ResultSet belongs to the new
            // BelneViaStat until the id is released.
            rs = dbmd.getTables(null, tablePattern, anyString, tableTypes);
            BelneViaStat stmt = new BelneViaStat(rs);
            statements.put(theId, stmt);
            return theId.intValue();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return -1;
        }
    }
//----------------------------------------------------------------
    public int jdbcGetColumns(String catalog, String schema, String columnPattern)
    {
        ResultSet rs;
	String anyString = null;

        // Empty catalog and schema become null for the same reason as in jdbcGetTables.
        // columnPattern is passed as given, so an empty string there is not turned into null.
        if (catalog.length() == 0)
        {
            catalog = null;
        }

        if (schema.length() == 0)
        {
            schema = null;
        }

        statementIdCount++;
        Integer theId = new Integer(statementIdCount);

        try
        {
            // The fourth argument, the column name pattern, is always null.
            rs = dbmd.getColumns(catalog, schema, columnPattern, anyString);
            BelneViaStat stmt = new BelneViaStat(rs);
            statements.put(theId, stmt);
            return theId.intValue();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return -1;
        }
    }
//----------------------------------------------------------------
    public int jdbcGetPrimaryKeys(String catalog, String schema, String table)
    {
        ResultSet rs;

        // Empty catalog and schema become null. table is passed as given and, unlike the other
        // metadata arguments, is not a pattern for getPrimaryKeys.
        if (catalog.length() == 0)
        {
            catalog = null;
        }

        if (schema.length() == 0)
        {
            schema = null;
        }

        statementIdCount++;
        Integer theId = new Integer(statementIdCount);

        try
        {
            rs = dbmd.getPrimaryKeys(catalog, schema, table);
            BelneViaStat stmt = new BelneViaStat(rs);
            statements.put(theId, stmt);
            return theId.intValue();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return -1;
        }
    }
//----------------------------------------------------------------
    public int jdbcGetIndexes(String catalog, String schema, String table, boolean unique)
    {
        ResultSet rs;
        // approximate is fixed at false, which asks the driver for exact index statistics; unique
        // set to true limits the rows to unique indexes.
        boolean approximate = false;

        if (catalog.length() == 0)
        {
            catalog = null;
        }

        if (schema.length() == 0)
        {
            schema = null;
        }

        statementIdCount++;
        Integer theId = new Integer(statementIdCount);

        try
        {
            rs = dbmd.getIndexInfo(catalog, schema, table, unique, approximate);
            BelneViaStat stmt = new BelneViaStat(rs);
            statements.put(theId, stmt);
            return theId.intValue();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return -1;
        }
    }
//----------------------------------------------------------------
    public int jdbcGetProcedures(String catalog, String schemaPattern)
    {
        ResultSet rs;
	String anyString = null;

        // Empty catalog and schema pattern become null. The procedure name pattern is always null,
        // so every procedure that the other filters allow is listed.
        if (catalog.length() == 0)
        {
            catalog = null;
        }

        if (schemaPattern.length() == 0)
        {
            schemaPattern = null;
        }

        statementIdCount++;
        Integer theId = new Integer(statementIdCount);

        try
        {
            rs = dbmd.getProcedures(catalog, schemaPattern, anyString);
            BelneViaStat stmt = new BelneViaStat(rs);
            statements.put(theId, stmt);
            return theId.intValue();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return -1;
        }
    }
//----------------------------------------------------------------
    public int jdbcGetProcedureColumns(String catalog, String schemaPattern, String procedurePattern)
    {
        ResultSet rs;
	String anyString = null;
        // Here the procedure pattern is given and the column name pattern is always null, so all
        // parameters and result columns of matching procedures are returned.
        if (catalog.length() == 0)
        {
            catalog = null;
        }

        if (schemaPattern.length() == 0)
        {
            schemaPattern = null;
        }

        statementIdCount++;
        Integer theId = new Integer(statementIdCount);

        try
        {
            rs = dbmd.getProcedureColumns(catalog, schemaPattern, procedurePattern, anyString);
            BelneViaStat stmt = new BelneViaStat(rs);
            statements.put(theId, stmt);
            return theId.intValue();
        }
        catch(SQLException se)
        {
            errorText = se.getMessage();
            errorCode = se.getErrorCode();
            return -1;
        }
    }
//----------------------------------------------------------------
    public int jdbcPrepare(int stmtId, String theCommand, boolean scrollable)
    {
	// A positive stmtId names an earlier statement to replace. That statement is closed, close
	// failures are ignored, and its entry is removed regardless. The new statement always gets a
	// fresh id: preparing with id 100004 while the counter is 100004 closes 100004 and returns
	// 100005.
	if (stmtId > 0)
	{
	    Integer checkId = new Integer(stmtId);
	    BelneViaStat stmt = (BelneViaStat) statements.get(checkId);

	    if (stmt != null)
	    {
		try
		{
		    stmt.statClose();
		}
		catch (SQLException se)
		{
		}

		statements.remove(checkId);
	    }
	}

	// If the prepare below fails, the old statement is already gone, -1 is returned and the
	// caller's previous id no longer works.
	statementIdCount++;
	Integer theId = new Integer(statementIdCount);

	try
	{
	    // false marks a plain SQL statement; scrollable set to true requests a scroll-sensitive,
	    // updatable cursor.
	    BelneViaStat stmt = new BelneViaStat(theCommand, false, scrollable);
	    statements.put(theId, stmt);
	    return theId.intValue();
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    return -1;
	}
    }
//----------------------------------------------------------------
    public int jdbcPrepareRPC(int stmtId, String theCommand, boolean scrollable)
    {
	// Same replacement rule as jdbcPrepare; only the constructor flag differs.
	if (stmtId > 0)
	{
	    Integer checkId = new Integer(stmtId);
	    BelneViaStat stmt = (BelneViaStat) statements.get(checkId);

	    if (stmt != null)
	    {
		try
		{
		    stmt.statClose();
		}
		catch (SQLException se)
		{
		}

		statements.remove(checkId);
	    }
	}

	statementIdCount++;
	Integer theId = new Integer(statementIdCount);

	try
	{
	    // true makes the constructor use prepareCall, which is what lets jdbcRegisterOutParameter
	    // and jdbcGetOutParamValue cast the statement to CallableStatement.
	    BelneViaStat stmt = new BelneViaStat(theCommand, true, scrollable);
	    statements.put(theId, stmt);
	    return theId.intValue();
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    return -1;
	}
    }
//----------------------------------------------------------------
    public boolean jdbcBind(int stmtId, int colNum, int sqlType, String inVal)
    {
	// Entry point for all text and numeric binds. colNum is the 1-based parameter index and
	// sqlType a java.sql.Types code that decides how the text is parsed. The id must name a live
	// statement. A text that does not parse for its type raises NumberFormatException, which this
	// handler does not catch, so it reaches the caller.
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);

	try
	{
	    theStmt.statBindCol(colNum, sqlType, inVal);
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    return false;
	}
	return true;
    }
//----------------------------------------------------------------
    public boolean jdbcBind(int stmtId, int colNum, int sqlType, Double inVal)
    {
        // A null Double becomes a null string, which binds SQL NULL of the given type. Otherwise
        // the number travels as text: 3.5 with DECIMAL becomes a BigDecimal of 3.5, while with
        // INTEGER even 3.0 becomes "3.0" and fails to parse.
        String theVal = null;

	if (inVal != null)
	{
	    theVal = inVal.toString();

        }
        
	return jdbcBind(stmtId, colNum, sqlType, theVal);
    }
//----------------------------------------------------------------
    public boolean jdbcBind(int stmtId, int colNum, int sqlType, Boolean inVal)
    {
	// Boolean text is "true" or "false", which the BIT case reads back with Boolean.valueOf; types
	// such as INTEGER fail to parse it.
	String theVal = null;

        if (inVal != null)
        {
	    theVal = inVal.toString();
        }

	return jdbcBind(stmtId, colNum, sqlType, theVal);
    }
//----------------------------------------------------------------
    public boolean jdbcBind(int stmtId, int colNum, int sqlType, Long inVal)
    {
	// Long 42 bound as INTEGER travels as "42" and ends in setInt. A value beyond int range fails
	// to parse there, while BIGINT keeps the full range.
	String theVal = null;

        if (inVal != null)
        {
	    theVal = inVal.toString();
        }

	return jdbcBind(stmtId, colNum, sqlType, theVal);
    }
    //----------------------------------------------------------------
    public boolean jdbcBind(int stmtId, int colNum, int sqlType, Date inVal)
    {
        // Dates take their own path. The value is wrapped in a Calendar, and the Calendar binder
        // turns its millisecond value into DATE, TIME or TIMESTAMP according to sqlType; null
        // binds SQL NULL.
        Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);
	Calendar theDate = null;

	try
	{
	    if (inVal != null)
	    {
		theDate = Calendar.getInstance();
		theDate.setTime(inVal);
	    }
	    
            theStmt.statBindCol(colNum, sqlType, theDate);
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    return false;
	}
	return true;
    }
    //----------------------------------------------------------------
    public boolean jdbcBind(int stmtId, int colNum, int sqlType, byte[] inVal)
    {
	// Binary binds can fail with IOException as well as SQLException; that path sets only
	// errorText, so errorCode keeps whatever value it had.
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);

	try
	{
            theStmt.statBindCol(colNum, sqlType, inVal);
	}
	catch(IOException ioe)
	{
	    errorText = ioe.getMessage();
	    return false;
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    return false;
	}
	return true;
    }

//----------------------------------------------------------------
    public boolean jdbcExecute(int stmtId, int timeout)
    {
	// Runs the statement with a timeout in seconds; statExecute handles the results, including
	// which ResultSet becomes current.
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);

	try
	{
	    theStmt.statExecute(timeout);
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    return false;
	}
	return true;
    }
//----------------------------------------------------------------
    public Object[] jdbcDescribe(int stmtId, int colNum)
    {
	Object[] retVal = null;
	// Returns the name, type code, precision, scale and nullability of a 1-based column of the
	// current result, or null after recording the error.
	BelneViaStat theStmt = (BelneViaStat)statements.get(new Integer(stmtId));

	try
	{
	    retVal = theStmt.statDescribe(colNum);
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	}
	return retVal;
    }
//----------------------------------------------------------------
    public boolean jdbcFetchNextRow(int stmtId)
    {
        // Moves the cursor one row without returning data, so a later jdbcFetch does not return
        // the row skipped here. Returns false both at the end of the result and on error.
        boolean more = false;
	BelneViaStat theStmt = (BelneViaStat)statements.get(new Integer(stmtId));
	try
	{
	    more = theStmt.statFetchNextRow();
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	}
        return more;
    }
//----------------------------------------------------------------
    public Object jdbcGetOutParamValue(int stmtId, int colNum, int sqlType)
    {
	// Only valid for statements from jdbcPrepareRPC, after jdbcExecute and with the parameter
	// registered through jdbcRegisterOutParameter. Returns null on error, and also for a NULL
	// value of the string, binary, decimal and date/time kinds.
	Object retVal = null;
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);

	try
	{
	    retVal = theStmt.statGetOutParamValue(colNum, sqlType);
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    retVal = null;
	}
	return retVal;
    }
//----------------------------------------------------------------
    public Object[] jdbcFetch(int stmtId, int numToFetch)
    {
	// statFetch is called before statGetRowCount because it resets and then sets the count. The
	// result packs that count as a Long in slot 0, then one array per column, each numToFetch
	// long, with row r of column c at [c + 1][r]; slots past the count stay null. For example, 2
	// columns and numToFetch 10 with 3 rows left gives {3L, col1[10], col2[10]}.
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);
	try
	{
	    Object[][] theRows = theStmt.statFetch(numToFetch);
	    long theRowCount = theStmt.statGetRowCount();
	    Object[] theVector = new Object[theRows.length + 1];
	    theVector[0] = new Long(theRowCount);

	    for (int i = 1; i <= theRows.length; i++)
	    {
		theVector[i] = theRows[i-1];
	    }

	    return theVector;
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	}
	// null signals a database error while reading; a short or empty batch is not an error and
	// still returns an array.
	return null;
    }
//----------------------------------------------------------------
    public int jdbcGetColCount(int stmtId)
    {
	// Returns 0 when the statement has no current result metadata and -1 on error.
	int retVal = 0;
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);

	try
	{
	    retVal = theStmt.statGetColCount();
	}
	catch(SQLException se)
	{
	    errorText = se.getMessage();
	    errorCode = se.getErrorCode();
	    retVal = -1;
	}
	return retVal;
    }
//----------------------------------------------------------------
    public int jdbcGetRowsAffected(int stmtId)
    {
	// There is no error path, because statGetRowsAffected throws nothing. The id must name a live
	// statement.
	int retVal = 0;
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);
	retVal = theStmt.statGetRowsAffected();
	return retVal;
    }
//----------------------------------------------------------------
    public boolean jdbcReleaseStmt(int stmtId)
    {
	// An unknown id is not an error and returns true. The entry is removed only after a clean
	// close; if closing throws, it stays in the map.
	boolean retVal = true;
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);

	if (theStmt != null)
	{
	    try
	    {
	        theStmt.statClose();
	        statements.remove(theKey);
	    }
	    catch(SQLException se)
	    {
	        errorText = se.getMessage();
	        errorCode = se.getErrorCode();
	        retVal = false;
	    }
	}

	return retVal;
    }
//----------------------------------------------------------------
    public boolean jdbcRegisterOutParameter(int stmtId, int paramIndex, int sqlType)
    {
	// paramIndex is 1-based and sqlType a java.sql.Types code. Registration has to come before
	// jdbcExecute for the value to be readable afterwards. An unknown id is accepted silently and
	// returns true.
	boolean retVal = true;
	Integer theKey = new Integer(stmtId);
	BelneViaStat theStmt = (BelneViaStat)statements.get(theKey);

	if (theStmt != null)
	{
	    try
	    {
	        theStmt.statRegisterOutParameter(paramIndex, sqlType);	    }
	    catch(SQLException se)
	    {
	        errorText = se.getMessage();
	        errorCode = se.getErrorCode();
	        retVal = false;
	    }
	}
	return retVal;
    }
//----------------------------------------------------------------
//----------------------------------------------------------------
    class BelneViaStat
    {
        /**
         * Holds one prepared statement or one metadata ResultSet together with its cursor state;
         * as an inner class it reads con, dbmd and driverName of the enclosing object.
         * currStatement is null for metadata-backed instances, which is how statFetch knows not to
         * look for further results.
         */
        private PreparedStatement currStatement;
        private ResultSet results;
        /**
         * Rows stored by the last statFetch, returned through statGetRowCount.
         */
        private long rowCounter;
        private ResultSetMetaData rsmd;
        /**
         * Update count from the last execute, -1 when the first result was a ResultSet; it is
         * reported only when isSelect is false.
         */
        private int updateRows;
        /**
         * True for calls, for commands starting with SELECT, EXEC or CALL, and for all metadata
         * instances; its only effect is on whether statGetRowsAffected reports updateRows.
         */
        private boolean isSelect;
	/**
	 * Whether a ResultSet is current after the last step past a result; false until first set.
	 */
	private boolean moreResults;

        public BelneViaStat(String theCommand, boolean isRPC, boolean isScrollable) throws SQLException
        {
            // Calls always count as result-producing, even a procedure that only updates rows, so
            // their rows-affected value is 0.
            if (isRPC)
            {
                currStatement = con.prepareCall(theCommand);
		isSelect = true;
            }
            else
            {
		// Scroll-sensitive, updatable cursors are requested only on demand; JDBC lets the driver
		// substitute another cursor type it supports.
		if (isScrollable)
		{
		    currStatement = con.prepareStatement(theCommand, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		}
		else
		{
		    currStatement = con.prepareStatement(theCommand);
		}

                // The command is upper-cased for each test, so "select * from t" and "exec p" set
                // isSelect, while "update t ..." leaves it false and its row count is reported.
                if (theCommand.toUpperCase().startsWith(SQL_SELECT))
                {
                    isSelect = true;
                }
                else
		if (theCommand.toUpperCase().startsWith(SQL_EXEC))
		{
                    isSelect = true;
		}
		else
		if (theCommand.toUpperCase().startsWith(SQL_CALL))
		{
                    isSelect = true;
		}
            }

            // No result exists until statExecute runs.
            updateRows = 0;
            results = null;
            rsmd = null;
        }

        /**
         * Instance for jdbcGetDataTypeMapping. The type-info ResultSet is opened at once, so it
         * can be fetched without jdbcExecute.
         */
        public BelneViaStat() throws SQLException
        {
//  Setup for getTypeInfo
            currStatement = null;
            isSelect = true;
            updateRows = 0;

            results = dbmd.getTypeInfo();
            rsmd = results.getMetaData();
        }
        
        
        public BelneViaStat(ResultSet rs) throws SQLException
        {
//  Setup for getters
            currStatement = null;
            // Wraps a metadata ResultSet. Like the type-info instance it has no statement, so
            // jdbcExecute must not be called on it.
            isSelect = true;
            updateRows = 0;

            results = rs;
            rsmd = results.getMetaData();
        }

	public boolean statIsMoreResults()
	{
	    return moreResults;
	}
        public void statClose() throws SQLException
        {
            // The fields are reset first, so the object reports no columns and no affected rows
            // even if a close below throws. The ResultSet is closed before its statement; if
            // results.close throws, the statement stays open and referenced.
            isSelect = false;
            updateRows = 0;
            rsmd = null;

            if (results != null)
            {
                results.close();
                results = null;
            }

            if (currStatement != null)
            {
                currStatement.close();
                currStatement = null;
            }
        }

        public void statBindCol(int colNum, int sqlType, String inVal) throws SQLException
        {
            int iVal;
            short sVal;
            long lVal;
            double dVal;
            float fVal;
            boolean bVal;
            BigDecimal bdVal;
            ByteArrayInputStream bi;

            // Null input always binds SQL NULL with the given type, whatever that type is, so the
            // default-case error never applies to nulls.
            if (inVal != null)
            {
                switch(sqlType)
                {
                    case Types.CHAR:
                    case Types.VARCHAR:
                      	currStatement.setString(colNum, inVal);
                    	break;

                    // Boolean.valueOf yields true only for "true" in any letter case; "1", "yes"
                    // or an empty text all bind false.
                    case Types.BIT:		
                       bVal = Boolean.valueOf(inVal);
                       currStatement.setBoolean(colNum, bVal);
                       break;

                    // TINYINT is bound through setShort, so "300" is accepted here and any range
                    // check is left to the database.
                    case Types.TINYINT:
                    case Types.SMALLINT:
                       sVal = Short.valueOf(inVal);
                       currStatement.setShort(colNum, sVal);
                       break;

                    case Types.INTEGER:
                       iVal = Integer.valueOf(inVal);
                       currStatement.setInt(colNum, iVal);
                       break;

                    case Types.BIGINT:
                       lVal = Long.valueOf(inVal);
                       currStatement.setLong(colNum, lVal);
                       break;

                    case Types.REAL:
                       fVal = Float.valueOf(inVal);
                       currStatement.setFloat(colNum, fVal);
                       break;

                    case Types.FLOAT:
                    case Types.DOUBLE:
                       dVal = Double.valueOf(inVal);
                       currStatement.setDouble(colNum, dVal);
                       break;

                    // Parsed as BigDecimal so that the decimal text keeps its exact digits; for
                    // example "0.10" keeps scale 2.
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                       bdVal = new BigDecimal(inVal);
                       currStatement.setBigDecimal(colNum, bdVal);
                       break;

	            // CLOB text is handed to setObject as a String and the driver does the conversion.
	            case Types.CLOB:
			currStatement.setObject(colNum, inVal);
		        break;

                    case Types.LONGVARCHAR:
                       // The length passed to setCharacterStream counts characters. The stream
                       // holds the bytes of the platform default charset, which InputStreamReader
                       // decodes again with the same charset.
                       int theLength = inVal.length();
                        try
                        {
                           
                            bi = new ByteArrayInputStream(inVal.getBytes());
                            
                            // the DB2 net driver takes the value as an object instead of a stream
                            if(driverName.equals("COM.ibm.db2.jdbc.net.DB2Driver"))
                            	currStatement.setObject(colNum, inVal, sqlType);
                            else
                            	currStatement.setCharacterStream(colNum, new InputStreamReader(bi), theLength);
                        }
                        catch (Exception e)
                        {
                            // Any failure here, including unchecked ones, is rethrown as an
                            // SQLException that carries only the message, so callers see it
                            // through the usual error fields.
                            throw new SQLException(e.getMessage());
                        }
                    	break;

                    // Types such as DATE or BINARY are refused here because they have their own
                    // overloads.
                    default:
                      	throw new SQLException("Invalid type for binding String or Numeric data");
                }
            }
            else
            {
               	currStatement.setNull(colNum, sqlType);
            }
        }

        public void statBindCol(int colNum, int sqlType, Calendar inVal) throws SQLException
        {
            Timestamp theStamp;
            Time theTime;
            java.sql.Date theDate;

            if (inVal != null)
            {
                switch(sqlType)
                {
                    // Each case builds its java.sql type from the Calendar's millisecond value, so
                    // the time-of-day part of a DATE bind and the date part of a TIME bind are
                    // whatever those milliseconds hold.
                    case Types.TIME:
                        theTime = new Time(inVal.getTime().getTime());
                       currStatement.setTime(colNum, theTime);
                	break;

                    case Types.TIMESTAMP:
                        theStamp = new java.sql.Timestamp(inVal.getTime().getTime());
                       currStatement.setTimestamp(colNum, theStamp);
                	break;

                    case Types.DATE:
                        theDate = new java.sql.Date(inVal.getTime().getTime());
                       currStatement.setDate(colNum, theDate);
                	break;

                    default:
                    	throw new SQLException("Invalid type for binding Date data");

                }
            }
            else
            {
               	currStatement.setNull(colNum, sqlType);
            }

        }

        public void statBindCol(int colNum, int sqlType, byte[] inVal) throws SQLException, IOException
        {
            ByteArrayInputStream bi;
            int dataLength;

            if (inVal != null)
            {
                switch(sqlType)
                {
                    // LONGVARBINARY goes as a stream of exactly inVal.length bytes. Closing a
                    // ByteArrayInputStream has no effect, so the driver can still read it later.
                    case Types.LONGVARBINARY:
                        dataLength = inVal.length;
                        bi = new ByteArrayInputStream(inVal);
                        currStatement.setBinaryStream(colNum, bi, dataLength);
                        bi.close();
                        break;
                    case Types.BINARY:
                    case Types.VARBINARY:
                        currStatement.setBytes(colNum, inVal);
                        break;
                    // BLOB bytes go to setObject and the driver converts them.
                    case Types.BLOB:
			currStatement.setObject(colNum, inVal);
                       break;
                    default:
                      	throw new SQLException("Invalid type for binding binary data");
                }
            }
            else
            {
               	currStatement.setNull(colNum, sqlType);
            }
        }

        public void statExecute(int timeout) throws SQLException
        {

            // The query timeout is in seconds, with 0 meaning no limit. A driver that refuses it
            // does not stop the execute, which then runs without this timeout.
            try
            {
                currStatement.setQueryTimeout(timeout);
            }
            catch(SQLException se)
            {
            }

            // execute is used for every kind of command, so the code below has to work out whether
            // an update count or a ResultSet came first.
            currStatement.execute();
	    
	    // JDBC gives -1 from getUpdateCount when the current result is a ResultSet or there are no
	    // results. A zero or positive count means the first result was an update count, and
	    // getMoreResults reports whether a ResultSet follows; if so it is picked up below.
	    updateRows = currStatement.getUpdateCount();

	    // Worked case: a procedure that updates 2 rows and then selects gives updateRows 2.
	    // getMoreResults moves to the select and returns true, and the block after this branch
	    // picks up its ResultSet.
	    if (updateRows > 0)
	    {
		moreResults = currStatement.getMoreResults();
	    }
	    else
		if (updateRows == 0)
		{
		    moreResults = currStatement.getMoreResults();
		}
		else
		{
		    // -1 means either a ResultSet is current or there are no results at all. In the latter
		    // case getResultSet gives null and moreResults keeps its earlier value.
		    results = currStatement.getResultSet();
		    
		    if ( results != null)
		    {
			moreResults = true;
			rsmd = results.getMetaData();
			
		    }
		}

	    // Only the update-count branches reach here with moreResults true, so the ResultSet is
	    // fetched after getMoreResults has moved to it.
	    if (updateRows >= 0 && moreResults)
	    {
		results = currStatement.getResultSet();
		rsmd = results.getMetaData();
	    }
        }

        public boolean statFetchNextRow() throws SQLException
        {
            boolean retVal;

            // Requires a current ResultSet; returns false at its end.
            retVal = results.next();
            return retVal;
        }

        public Object[][] statFetch(int numToFetch) throws SQLException
        {
            byte b[];
            String strObj;
            java.sql.Date theDBDate;
            Time theDBTime;
            Timestamp theDBStamp;
            boolean more = false;
            boolean bitVal;
            Clob ClobObject;
            Blob BlobObject;

            int i, j;
            int colCnt;

            // The array is column-major, [column][row], and sized for the full request; slots
            // beyond the rows read stay null. Columns are counted from the current metadata, which
            // the tail of this method may replace for the next call.
            rowCounter = 0;
            colCnt = rsmd.getColumnCount();
            Object[][] retVal = new Object[colCnt][numToFetch];

            // The count is tested before next(), so once numToFetch rows are stored the cursor is
            // not moved past a row that would then be lost.
            for (i = 0; (i < numToFetch) && results.next(); i++)
            {
                for (j = 0; j < colCnt; j++)
                {
                    switch (rsmd.getColumnType(j+1))
                    {
                        // For handling binary object
                        case Types.VARBINARY :
                        case Types.LONGVARBINARY :
                        case Types.BINARY :
                            b = results.getBytes(j+1);
                            retVal[j][i] = b;

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        // DECIMAL and NUMERIC are read through getDouble, so they arrive as
                        // Double; values with more digits than a double holds are rounded.
                        case Types.DECIMAL :
                        case Types.NUMERIC :
                        case Types.DOUBLE :
                        case Types.FLOAT :
                            retVal[j][i] = new Double(results.getDouble(j+1));

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        case Types.INTEGER :
                            // Primitive getters return 0 or false for SQL NULL, so wasNull is
                            // checked after each read so that null is stored instead.
                            retVal[j][i] = new Integer(results.getInt(j+1));

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        case Types.BIT :
                           bitVal = results.getBoolean(j+1);
                            retVal[j][i] = new Boolean(bitVal);

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        case Types.BIGINT :
                            retVal[j][i] = new Long(results.getLong(j+1));

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        case Types.REAL :
                            retVal[j][i] = new Float(results.getFloat(j+1));

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        case Types.SMALLINT :
			case Types.TINYINT:
                            retVal[j][i] = new Short(results.getShort(j+1));

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }
 
                            break;

                        // Dates, times and timestamps all become java.util.Date holding the same
                        // milliseconds; a Timestamp's fraction below a millisecond is dropped.
                        case Types.DATE :
                            theDBDate = results.getDate(j+1);

                            if (theDBDate != null)
                            {
                                retVal[j][i] = new Date(theDBDate.getTime());
                            }

                            if (results.wasNull() || theDBDate == null)
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        case Types.TIME :
                            theDBTime = results.getTime(j+1);

                            if (theDBTime != null)
                            {
                                retVal[j][i] = new Date(theDBTime.getTime());
                            }

                            if (results.wasNull() || theDBTime == null)
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        case Types.TIMESTAMP :
                            theDBStamp = results.getTimestamp(j+1);

                            if (theDBStamp != null)
                            {
                                retVal[j][i] = new Date(theDBStamp.getTime());
                            }

                            if (results.wasNull() || theDBStamp == null)
                            {
                                retVal[j][i] = null;
                            }

                            break;

                        // The whole LOB is copied into memory. Its length is cast to int, and
                        // getBytes and getSubString count positions from 1.
                        case Types.BLOB:
                            BlobObject = results.getBlob(j+1);
                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }
                            else
                            {
                            	retVal[j][i] = BlobObject.getBytes(1, (int)BlobObject.length());
                            }
                            break;

                        case Types.CLOB:
                            ClobObject = results.getClob(j+1);
                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }
                            else
                            {
                            	retVal[j][i] = ClobObject.getSubString(1, (int)ClobObject.length());
                            }
                            break;

                        // Every other type, including CHAR, VARCHAR and driver-specific codes, is
                        // read as a String.
                        default :
                            strObj = results.getString(j+1);
                            retVal[j][i] = strObj;

                            if (results.wasNull())
                            {
                                retVal[j][i] = null;
                            }
                    }
                }
                rowCounter++;

            }
//  Fewer rows than requested: move on to the next result, if there is one.
            if (currStatement != null)
            {
		// Example: numToFetch 50 with 20 rows left stores 20, so getMoreResults, which closes the
		// current ResultSet, moves on, and a following ResultSet becomes current for the next
		// call. With exactly 50 rows left nothing advances; the following call reads 0 rows and
		// moves on then.
		if (rowCounter < numToFetch)
		{
		    more = currStatement.getMoreResults();
		    moreResults = more;

		    if (more)
		    {
			results = currStatement.getResultSet();
			rsmd = results.getMetaData();
		    }
		}
            }
            return retVal;
        }

        public void statRegisterOutParameter(int paramIndex, int sqlType) throws SQLException
        {
            ((java.sql.CallableStatement)currStatement).registerOutParameter(paramIndex, sqlType);
        }

        public long statGetRowCount()
        {
            return rowCounter;
        }

        public Object statGetOutParamValue(int colNum, int sqlType) throws SQLException
        {
            // Out values come back in three shapes: text and numeric types as String, binary types
            // as byte[], and DATE, TIME and TIMESTAMP as java.util.Date built through a Calendar.
            String strObj = null;
            boolean boolVal;
            byte byteVal;
            short shortVal;
            int iVal;
            long lVal;
            Timestamp tVal;
            double dVal;
            float fVal;
            byte[] byteArray;
            java.sql.Date dateVal;
            Time timeVal;
            Calendar theCal;
            BigDecimal bigVal;
            Object retVal = null;

            // default shares the string branch, so a type code without a case of its own, such as
            // CLOB, is read with getString.
            switch (sqlType)
            {
                case Types.CHAR :
                case Types.VARCHAR :
                case Types.LONGVARCHAR :
                default :
                    strObj = ((java.sql.CallableStatement)currStatement).getString(colNum);
                    retVal = strObj;
                    break;
                // binary values come back as byte[], as jdbcFetch returns binary columns
                case Types.BINARY :
                case Types.VARBINARY :
                case Types.LONGVARBINARY :
                    byteArray = ((java.sql.CallableStatement)currStatement).getBytes(colNum);
                    retVal = byteArray;
                    break;
                // BigDecimal.toString keeps the exact digits, though for some scales it uses
                // exponent form; a NULL stays null.
                case Types.DECIMAL :
                case Types.NUMERIC :
                    bigVal = ((java.sql.CallableStatement)currStatement).getBigDecimal(colNum);
                    if (bigVal != null)
                    {
                        strObj = bigVal.toString();
                    }
                    retVal = strObj;
                    break;
                // The primitive getters here give 0, 0.0 or false for SQL NULL and no wasNull
                // check follows, so such a NULL returns "0", "0.0" or "false" rather than null.
                case Types.DOUBLE :
                case Types.FLOAT :
                    dVal = ((java.sql.CallableStatement)currStatement).getDouble(colNum);
                    strObj = (new Double(dVal)).toString();
                    retVal = strObj;
                    break;
                case Types.REAL :
                    fVal = ((java.sql.CallableStatement)currStatement).getFloat(colNum);
                    strObj = (new Float(fVal)).toString();
                    retVal = strObj;
                    break;
                case Types.BIT :
                    boolVal = ((java.sql.CallableStatement)currStatement).getBoolean(colNum);
                    strObj = (new Boolean(boolVal)).toString();
                    retVal = strObj;
                    break;
                case Types.TINYINT:
                    byteVal = ((java.sql.CallableStatement)currStatement).getByte(colNum);
                    strObj = (new Byte(byteVal)).toString();
                    retVal = strObj;
                   break;
                case Types.SMALLINT :
                    shortVal = ((java.sql.CallableStatement)currStatement).getShort(colNum);
                    strObj = (new Short(shortVal)).toString();
                    retVal = strObj;
                    break;
                case Types.INTEGER :
                    iVal = ((java.sql.CallableStatement)currStatement).getInt(colNum);
                    strObj = (new Integer(iVal)).toString();
                    retVal = strObj;
                    break;
                case Types.BIGINT :
                    lVal = ((java.sql.CallableStatement)currStatement).getLong(colNum);
                    strObj = (new Long(lVal)).toString();
                    retVal = strObj;
                    break;
                // Passing through Calendar yields a plain java.util.Date with the same millisecond
                // value as the driver's object; a NULL leaves retVal null.
                case Types.DATE :
                    dateVal = ((java.sql.CallableStatement)currStatement).getDate(colNum);
                    if (dateVal != null)
                    {
                        theCal = Calendar.getInstance();
                        theCal.setTime(dateVal);
                        retVal = theCal.getTime();
                    }
                    break;
                case Types.TIME :
                    timeVal = ((java.sql.CallableStatement)currStatement).getTime(colNum);
                    if (timeVal != null)
                    {
                        theCal = Calendar.getInstance();
                        theCal.setTime(timeVal);
                        retVal = theCal.getTime();
                    }
                    break;
                case Types.TIMESTAMP :
                    tVal = ((java.sql.CallableStatement)currStatement).getTimestamp(colNum);
                    if (tVal != null)
                    {
                        theCal = Calendar.getInstance();
                        theCal.setTime(tVal);
                        retVal = theCal.getTime();
                    }
                    break;

            }
            return retVal;
        }

        public int statGetColCount() throws SQLException
        {
            // Returns 0 when there is no current metadata: before execute, after an execute that
            // produced only an update count, or after close.
            int retVal = 0;

            if (rsmd != null)
            {
                retVal = rsmd.getColumnCount();
            }

            return retVal;
        }

        public int statGetRowsAffected()
        {
            // For a non-select such as "delete from t" that removes 4 rows this gives 4;
            // result-producing statements and metadata instances always give 0.
            int retVal = 0;

            if (!isSelect)
            {
                retVal = updateRows;
            }

            return retVal;
        }

        public Object[] statDescribe(int colNum) throws SQLException
        {
            // Slots: 0 column name, 1 java.sql.Types code, 2 precision, 3 scale, 4
            // ResultSetMetaData nullability code (0 no nulls, 1 nullable, 2 unknown); colNum
            // counts from 1.
            Object[] retVal = new Object[5];
            retVal[0] = rsmd.getColumnName(colNum);
            retVal[1] = new Integer(rsmd.getColumnType(colNum));
            retVal[2] = new Integer(rsmd.getPrecision(colNum));
            retVal[3] = new Integer(rsmd.getScale(colNum));
            retVal[4] = new Integer(rsmd.isNullable(colNum));
            return retVal;
        }
    }
}
