/*
 * Exercises BelneViaObj against an in-memory HSQLDB database that connect opens for each test
 * under a new name and disconnect shuts down. The tests drive statements through the integer ids
 * returned by the prepare and catalog calls. The helpers run, persons, count and column wrap the
 * common prepare, execute and fetch path and unpack the fetch result. That result is an array
 * whose slot 0 holds the row count as a Long and whose slots 1 to n each hold the values of one
 * column. Tests that open a second BelneViaObj reach the same database through the current dbCount
 * name.
 */
package belnevia;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of BelneViaObj, run as a host runs them, on an in-memory HSQLDB of its own per test.
 */
public class BelneViaObjTest
{
    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    /**
     * Incremented once per test so each test's URL names a new in-memory database; it is static so
     * the count survives the new instance JUnit creates for every test method.
     */
    private static int dbCount = 0;

    private BelneViaObj db;

    @Before
    public void connect()
    {
        db = new BelneViaObj();
        dbCount++;
        assertTrue(db.jdbcConnect(DRIVER, "jdbc:hsqldb:mem:test" + dbCount, "SA", "", 5));
    }

    @After
    public void disconnect()
    {
        // SHUTDOWN goes through run while the connection is still open, so it must come before
        // jdbcDisconnect; it closes the in-memory database so its tables do not outlive the test.
        run("SHUTDOWN");
        assertTrue(db.jdbcDisconnect());
    }

    //----------------------------------------------------------------
    private int run(String sql)
    {
        // Id 0 asks for a new statement rather than replacing an existing one; a failed prepare
        // returns -1, which the id > 0 check catches, and the error text becomes the assertion
        // message.
        int id = db.jdbcPrepare(0, sql, false);
        assertTrue(db.jdbcGetErrorText(), id > 0 && db.jdbcExecute(id, 0));
        return id;
    }

    private void persons()
    {
        run("CREATE TABLE PERSONS (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), HEIGHT DOUBLE, BORN DATE)");
        run("INSERT INTO PERSONS VALUES (1, 'Ada', 1.65, DATE '1815-12-10')");
        run("INSERT INTO PERSONS VALUES (2, 'Brian', 1.80, DATE '1942-01-09')");
    }

    private int count(String table)
    {
        // COUNT(*) yields one row with one column, so a fetch of one row finds it at rows[1][0];
        // the Number cast accepts whichever numeric type the driver returns.
        int id = run("SELECT COUNT(*) FROM " + table);
        Object[] rows = db.jdbcFetch(id, 1);
        return ((Number) ((Object[]) rows[1])[0]).intValue();
    }

    // the values of one column of a fetch, as many as its row count
    private static List<Object> column(Object[] rows, int col)
    {
        // rows[0] is a boxed Long, so it is unboxed to long before narrowing to int; copyOf then
        // cuts or null-pads the column array to that count, e.g. a count of 2 keeps only the first
        // two values.
        return Arrays.asList(Arrays.copyOf((Object[]) rows[col], (int) (long) (Long) rows[0]));
    }

    //----------------------------------------------------------------
    @Test
    public void connectsRunsAndDisconnects()
    {
        BelneViaObj other = new BelneViaObj();
        // Connects to the same database as db, because connect has already incremented dbCount for
        // this test.
        assertTrue(other.jdbcConnect(DRIVER, "jdbc:hsqldb:mem:test" + dbCount, "SA", "", 0));
        int id = other.jdbcPrepare(0, "VALUES (42)", false);
        assertTrue(other.jdbcExecute(id, 0));
        // VALUES (42) yields one INTEGER row, so a fetch of up to 5 rows returns only that row and
        // column trims the result to a single Integer 42.
        assertEquals(Arrays.asList((Object) 42), column(other.jdbcFetch(id, 5), 1));
        assertTrue(other.jdbcDisconnect());
    }

    @Test
    public void connectErrors()
    {
        BelneViaObj other = new BelneViaObj();
        assertFalse(other.jdbcConnect("no.such.Driver", "jdbc:hsqldb:mem:x", "SA", "", 0));
        // When the driver class cannot be loaded, jdbcConnect returns false and the error text
        // starts with this fixed prefix.
        assertTrue(other.jdbcGetErrorText().startsWith("Unable to load driver - "));

        assertFalse(other.jdbcConnect(DRIVER, "jdbc:hsqldb:mem:test" + dbCount, "NOBODY", "", 0));
        assertTrue(other.jdbcGetErrorText().contains("NOBODY"));
        // A rejected login leaves the user name in the error text and the code -4001 that this
        // test expects.
        assertEquals(-4001, other.jdbcGetErrorCode());
    }

    @Test
    public void keepsTheLastErrorUntilCleared()
    {
        // A failing prepare returns -1 and records the driver's message and code.
        assertEquals(-1, db.jdbcPrepare(0, "SELECT * FROM NO_SUCH_TABLE", false));
        String text = db.jdbcGetErrorText();
        int code = db.jdbcGetErrorCode();
        assertTrue(text, text.contains("NO_SUCH_TABLE"));
        assertNotEquals(0, code);

        // A later successful call leaves the recorded error unchanged; only jdbcClearErrors resets
        // it to an empty text and code 0.
        run("VALUES (1)");
        assertEquals(text, db.jdbcGetErrorText());
        assertEquals(code, db.jdbcGetErrorCode());

        db.jdbcClearErrors();
        assertEquals("", db.jdbcGetErrorText());
        assertEquals(0, db.jdbcGetErrorCode());
    }

    @Test
    public void commitsAndRollsBack()
    {
        persons();
        assertTrue(db.jdbcSetIsolation(Connection.TRANSACTION_SERIALIZABLE));
        // With auto-commit off, each following statement joins an open transaction, so the
        // rollback below restores the deleted row and the count stays 2.
        assertTrue(db.jdbcSetCommitMode(false));
        run("DELETE FROM PERSONS WHERE ID = 1");
        assertTrue(db.jdbcRollback());
        assertEquals(2, count("PERSONS"));

        run("DELETE FROM PERSONS WHERE ID = 1");
        assertTrue(db.jdbcCommit());
        // After the commit, the rollback has nothing left to undo, so one row remains.
        assertTrue(db.jdbcRollback());
        assertEquals(1, count("PERSONS"));

        // Back in auto-commit mode each statement commits as it runs, so this rollback cannot
        // restore the rows and the count drops to 0.
        assertTrue(db.jdbcSetCommitMode(true));
        run("DELETE FROM PERSONS");
        assertTrue(db.jdbcRollback());
        assertEquals(0, count("PERSONS"));
    }

    @Test
    public void reportsDatabaseFacts()
    {
        assertEquals("HSQL Database Engine", db.jdbcGetDBMSName());
        assertTrue(db.jdbcGetDBMSVersion().startsWith("2.7.4"));
        assertTrue(db.jdbcGetDriverVersion().startsWith("2.7.4"));
        assertTrue(db.jdbcSupportsTransactions());
        assertEquals(1, db.jdbcGetIdentifierCase());
        assertEquals(2, db.jdbcGetCommitBehaviourMode());
        assertEquals(1, db.jdbcGetRollbackBehaviourMode());
    }

    @Test
    public void listsDataTypesUnderTheFirstId()
    {
        BelneViaObj other = new BelneViaObj();
        assertTrue(other.jdbcConnect(DRIVER, "jdbc:hsqldb:mem:test" + dbCount, "SA", "", 0));
        int id = other.jdbcGetDataTypeMapping();
        // A fresh object hands out 100001 as its first statement id, and the data type listing is
        // read through that id with jdbcFetch like a query.
        assertEquals(100001, id);
        // Column 1 of the listing holds the type names.
        assertTrue(column(other.jdbcFetch(id, 100), 1).contains("INTEGER"));
        assertTrue(other.jdbcDisconnect());
    }

    @Test
    public void readsTheCatalog()
    {
        persons();
        run("CREATE VIEW TALL AS SELECT NAME FROM PERSONS WHERE HEIGHT > 1.7");
        run("CREATE PROCEDURE SCALE(IN A INTEGER, OUT B INTEGER) BEGIN ATOMIC SET B = A * 3; END");

        // the pattern of jdbcGetTables goes in the schema position
        assertEquals(Arrays.asList("PERSONS"), column(db.jdbcFetch(db.jdbcGetTables(2, "PUBLIC"), 10), 3));
        // Type 3 lists only the view and type 1 lists both tables and views; column 3 is
        // TABLE_NAME in the JDBC getTables layout.
        assertEquals(Arrays.asList("TALL"), column(db.jdbcFetch(db.jdbcGetTables(3, "PUBLIC"), 10), 3));
        assertEquals(Arrays.asList("PERSONS", "TALL"), column(db.jdbcFetch(db.jdbcGetTables(1, "PUBLIC"), 10), 3));

        // Columns come back in table order; column 4 is COLUMN_NAME in the JDBC getColumns layout,
        // and in the primary key rows as well.
        assertEquals(Arrays.asList("ID", "NAME", "HEIGHT", "BORN"),
            column(db.jdbcFetch(db.jdbcGetColumns("", "PUBLIC", "PERSONS"), 10), 4));
        assertEquals(Arrays.asList("ID"), column(db.jdbcFetch(db.jdbcGetPrimaryKeys("", "PUBLIC", "PERSONS"), 10), 4));
        // Index rows carry the column name in column 9, as in JDBC getIndexInfo; only the index on
        // ID appears here.
        assertEquals(Arrays.asList("ID"), column(db.jdbcFetch(db.jdbcGetIndexes("", "PUBLIC", "PERSONS", true), 10), 9));
        // Column 3 of the procedure rows is the procedure name, and column 4 of the parameter rows
        // is the parameter name, in declared order.
        assertEquals(Arrays.asList("SCALE"), column(db.jdbcFetch(db.jdbcGetProcedures("", "PUBLIC"), 10), 3));
        assertEquals(Arrays.asList("A", "B"),
            column(db.jdbcFetch(db.jdbcGetProcedureColumns("", "PUBLIC", "SCALE"), 10), 4));
    }

    @Test
    public void preparesAgainOverAnId()
    {
        persons();
        int first = db.jdbcPrepare(0, "SELECT NAME FROM PERSONS ORDER BY ID", true);
        // Passing an existing id replaces that statement: a different id comes back and the old id
        // no longer maps to a statement.
        int second = db.jdbcPrepare(first, "SELECT ID FROM PERSONS ORDER BY ID", true);
        assertNotEquals(first, second);
        try
        {
            // Using the replaced id ends in a NullPointerException rather than a false return, and
            // the test relies on that.
            db.jdbcExecute(first, 0);
            fail("the old statement is still there");
        }
        catch (NullPointerException e)
        {
        }
        assertTrue(db.jdbcExecute(second, 0));
        assertEquals(Arrays.asList((Object) 1, 2), column(db.jdbcFetch(second, 10), 1));
    }

    @Test
    public void bindsEachKindOfValue()
    {
        run("CREATE TABLE VALS (S VARCHAR(10), D DOUBLE, B BOOLEAN, L BIGINT, T DATE, BI VARBINARY(4), N INTEGER)");
        int id = db.jdbcPrepare(0, "INSERT INTO VALS VALUES (?, ?, ?, ?, ?, ?, ?)", false);
        java.util.Date born = java.sql.Date.valueOf("2001-02-03");
        assertTrue(db.jdbcBind(id, 1, Types.VARCHAR, "text"));
        assertTrue(db.jdbcBind(id, 2, Types.DOUBLE, Double.valueOf(2.5)));
        // A Boolean bound as BIT is stored, and the fetch below returns the BOOLEAN column as the
        // string TRUE rather than a Boolean.
        assertTrue(db.jdbcBind(id, 3, Types.BIT, Boolean.TRUE));
        assertTrue(db.jdbcBind(id, 4, Types.BIGINT, Long.valueOf(1L << 40)));
        assertTrue(db.jdbcBind(id, 5, Types.DATE, born));
        assertTrue(db.jdbcBind(id, 6, Types.VARBINARY, new byte[] {1, 2}));
        // A null String binds SQL NULL for the INTEGER column, which reads back as null.
        assertTrue(db.jdbcBind(id, 7, Types.INTEGER, (String) null));
        assertTrue(db.jdbcExecute(id, 0));

        Object[] rows = db.jdbcFetch(run("SELECT * FROM VALS"), 5);
        // One row was inserted, so the count in slot 0 is 1.
        assertEquals(1L, rows[0]);
        assertEquals("text", column(rows, 1).get(0));
        assertEquals(2.5, column(rows, 2).get(0));
        assertEquals("TRUE", column(rows, 3).get(0));
        assertEquals(1L << 40, column(rows, 4).get(0));
        // The DATE value reads back equal to the java.sql.Date that was bound.
        assertEquals(born, column(rows, 5).get(0));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) column(rows, 6).get(0));
        assertNull(column(rows, 7).get(0));
    }

    @Test
    public void refusesValuesForOtherTypes()
    {
        persons();
        int id = db.jdbcPrepare(0, "SELECT * FROM PERSONS WHERE NAME = ?", false);
        // Each value class is accepted only with matching types: a String with DATE, a Date with
        // VARCHAR and a byte array with VARCHAR are each refused with a false return and a fixed
        // message.
        assertFalse(db.jdbcBind(id, 1, Types.DATE, "Ada"));
        assertEquals("Invalid type for binding String or Numeric data", db.jdbcGetErrorText());
        assertFalse(db.jdbcBind(id, 1, Types.VARCHAR, new java.util.Date()));
        assertEquals("Invalid type for binding Date data", db.jdbcGetErrorText());
        assertFalse(db.jdbcBind(id, 1, Types.VARCHAR, new byte[] {1}));
        assertEquals("Invalid type for binding binary data", db.jdbcGetErrorText());
    }

    @Test
    public void executesWithTimeoutAndCountsRows()
    {
        persons();
        int id = db.jdbcPrepare(0, "UPDATE PERSONS SET HEIGHT = HEIGHT + ?", false);
        assertTrue(db.jdbcBind(id, 1, Types.DOUBLE, Double.valueOf(0.01)));
        assertTrue(db.jdbcExecute(id, 5));
        // Both rows change, so 2 rows are reported as affected; a SELECT reports 0.
        assertEquals(2, db.jdbcGetRowsAffected(id));
        assertEquals(0, db.jdbcGetRowsAffected(run("SELECT * FROM PERSONS")));
    }

    @Test
    public void describesTheResult()
    {
        persons();
        int id = run("SELECT ID, NAME, HEIGHT FROM PERSONS");
        assertEquals(3, db.jdbcGetColCount(id));
        // Each description is the name, the java.sql.Types code, the precision, the scale and the
        // nullability; HSQLDB gives INTEGER a precision of 32, and the primary key column ID
        // cannot hold nulls.
        assertArrayEquals(new Object[] {"ID", Types.INTEGER, 32, 0, ResultSetMetaData.columnNoNulls},
            db.jdbcDescribe(id, 1));
        assertArrayEquals(new Object[] {"NAME", Types.VARCHAR, 20, 0, ResultSetMetaData.columnNullable},
            db.jdbcDescribe(id, 2));
    }

    @Test
    public void fetchesInBlocksAndSkipsARow()
    {
        persons();
        run("INSERT INTO PERSONS VALUES (3, 'Cleo', NULL, NULL)");
        int id = run("SELECT ID, NAME, HEIGHT, BORN FROM PERSONS ORDER BY ID");
        // Skipping the first row makes the one-row fetch below start at the second row, and leaves
        // only the third row for the fetch of 10.
        assertTrue(db.jdbcFetchNextRow(id));

        Object[] rows = db.jdbcFetch(id, 1);
        // One slot for the count plus four column slots.
        assertEquals(5, rows.length);
        assertEquals(Arrays.asList("Brian"), column(rows, 2));
        assertEquals(Arrays.asList(1.80), column(rows, 3));
        assertEquals(java.sql.Date.valueOf("1942-01-09"), column(rows, 4).get(0));

        // Asking for 10 rows when only one remains returns a count of 1; the NULL HEIGHT and BORN
        // come back as Java null.
        rows = db.jdbcFetch(id, 10);
        assertEquals(1L, rows[0]);
        assertEquals(Arrays.asList(3, "Cleo", null, null),
            Arrays.asList(column(rows, 1).get(0), column(rows, 2).get(0), column(rows, 3).get(0), column(rows, 4).get(0)));
        // Once the only result set has been read out, no further set is reported.
        assertFalse(db.jdbcIsMoreResults(id));
    }

    @Test
    public void fetchesTheResultSetsOfAProcedure()
    {
        persons();
        run("CREATE PROCEDURE TWO_SETS(IN LIMIT_ID INTEGER) READS SQL DATA DYNAMIC RESULT SETS 2 BEGIN ATOMIC"
            + " DECLARE C1 CURSOR WITH RETURN FOR SELECT ID FROM PERSONS WHERE ID <= LIMIT_ID ORDER BY ID;"
            + " DECLARE C2 CURSOR WITH RETURN FOR SELECT NAME, HEIGHT, BORN FROM PERSONS ORDER BY ID;"
            + " OPEN C1; OPEN C2; END");
        // jdbcPrepareRPC takes the JDBC call escape syntax for a stored procedure.
        int id = db.jdbcPrepareRPC(0, "{call TWO_SETS(?)}", false);
        // The limit is bound as the string "1" under INTEGER, so the first cursor yields only the
        // row with ID 1.
        assertTrue(db.jdbcBind(id, 1, Types.INTEGER, "1"));
        assertTrue(db.jdbcExecute(id, 0));
        assertTrue(db.jdbcIsMoreResults(id));
        assertEquals(1, db.jdbcGetColCount(id));
        Object[] rows = db.jdbcFetch(id, 10);
        assertEquals(Arrays.asList((Object) 1), column(rows, 1));

        assertTrue(db.jdbcIsMoreResults(id));
        // The column count changes from 1 to 3 after this second true answer, so the next fetch
        // reads the second cursor.
        assertEquals(3, db.jdbcGetColCount(id));
        rows = db.jdbcFetch(id, 10);
        assertEquals(Arrays.asList("Ada", "Brian"), column(rows, 1));
        assertEquals(Arrays.asList(1.65, 1.80), column(rows, 2));
        assertEquals(java.sql.Date.valueOf("1815-12-10"), column(rows, 3).get(0));
        assertFalse(db.jdbcIsMoreResults(id));
    }

    @Test
    public void readsOutParameters()
    {
        run("CREATE PROCEDURE SCALE(IN A INTEGER, OUT B INTEGER, OUT C VARBINARY(4), OUT D VARCHAR(10), OUT E DECIMAL(5, 2))"
            + " BEGIN ATOMIC SET B = A * 3; SET C = X'0A0B'; SET D = 'done'; SET E = NULL; END");
        int id = db.jdbcPrepareRPC(0, "{call SCALE(?, ?, ?, ?, ?)}", false);
        // A Long is accepted for an INTEGER parameter; with 14 passed in, the procedure sets B to
        // 42.
        assertTrue(db.jdbcBind(id, 1, Types.INTEGER, Long.valueOf(14)));
        // Each OUT parameter is registered with its type before jdbcExecute so its value can be
        // read afterwards.
        assertTrue(db.jdbcRegisterOutParameter(id, 2, Types.INTEGER));
        assertTrue(db.jdbcRegisterOutParameter(id, 3, Types.VARBINARY));
        assertTrue(db.jdbcRegisterOutParameter(id, 4, Types.VARCHAR));
        assertTrue(db.jdbcRegisterOutParameter(id, 5, Types.DECIMAL));
        assertTrue(db.jdbcExecute(id, 0));
        // An INTEGER out value comes back as the string 42, a VARBINARY one as a byte array and a
        // NULL DECIMAL as null.
        assertEquals("42", db.jdbcGetOutParamValue(id, 2, Types.INTEGER));
        assertArrayEquals(new byte[] {10, 11}, (byte[]) db.jdbcGetOutParamValue(id, 3, Types.VARBINARY));
        assertEquals("done", db.jdbcGetOutParamValue(id, 4, Types.VARCHAR));
        assertNull(db.jdbcGetOutParamValue(id, 5, Types.DECIMAL));
    }

    @Test
    public void releasesAStatement()
    {
        int id = run("VALUES (1)");
        // Releasing drops the id, so a later fetch on it throws NullPointerException.
        assertTrue(db.jdbcReleaseStmt(id));
        try
        {
            db.jdbcFetch(id, 1);
            fail("the statement is still there");
        }
        catch (NullPointerException e)
        {
        }
        // Releasing an id that is already gone still returns true.
        assertTrue(db.jdbcReleaseStmt(id));
    }
}
