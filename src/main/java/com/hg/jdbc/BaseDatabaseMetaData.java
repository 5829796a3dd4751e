/*
 * Answers JDBC metadata queries for a BaseConnection with constant values. The three catalogue
 * queries that return results go through emptyResult, which turns a space-separated list of column
 * labels into a MemoryResultSet over a RowSet with those fields and no rows. Every other
 * ResultSet-returning query throws SQLFeatureNotSupportedException. Identity methods return fixed
 * names and versions, every getMax limit returns 0, and the capability flags return false. The
 * only state is the connection given at construction. getConnection hands that connection back,
 * and unwrap and isWrapperFor look only at this object's own types.
 */
package com.hg.jdbc;

import com.hg.db.Field;
import com.hg.db.RowSet;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;

/**
 * Connection metadata: the engine publishes no catalogue here, so getTables, getColumns and
 * getTypeInfo give empty results with the standard JDBC columns, and other capabilities answer
 * false or 0.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {
  /**
   * The object given to the constructor, returned unchanged by getConnection and never reassigned.
   */
  private BaseConnection connection;

  /**
   * Stores the connection without any check, so a null one would only show up as a null from
   * getConnection.
   */
  public BaseDatabaseMetaData(BaseConnection connection) {
    this.connection = connection;
  }

  /**
   * Turns the labels, in order, into Fields of an empty result: "A B C" gives three columns A, B
   * and C. The split is on single spaces, so a double space, as in "A  B", would add a column with
   * an empty name between them.
   */
  private ResultSet emptyResult(String columns) {
    ArrayList fields = new ArrayList();
    String[] names = columns.split(" ");
    for (int i = 0; i < names.length; i++)
      fields.add(new Field(names[i]));
    // The RowSet is given only the field list and no rows are added, so the result carries column
    // labels but no data.
    return new MemoryResultSet(new RowSet(fields));
  }

  /**
   * From here on, the boolean capability flags answer false, so a JDBC client reading them sees
   * each feature as absent.
   */
  public boolean allProceduresAreCallable() throws SQLException { return false; }
  public boolean allTablesAreSelectable() throws SQLException { return false; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean deletesAreDetected(int type) throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  /**
   * Unlike getTables, getColumns and getTypeInfo, this and the other catalogue queries throw
   * instead of returning an empty result, so a caller walking the metadata has to catch
   * SQLFeatureNotSupportedException.
   */
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * The separator and the catalogue, procedure and schema terms are fixed strings that nothing in
   * this class reads back.
   */
  public String getCatalogSeparator() throws SQLException { return "."; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  public ResultSet getCatalogs() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * Ignores all four filter arguments, null or not, and returns the 24 standard column labels with
   * no rows.
   */
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    // Each literal ends with a space, so the joined text has exactly one space between
    // neighbouring names. Dropping one would merge two labels into a single column, and
    // emptyResult splits on exactly that single space.
    return emptyResult("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE TYPE_NAME COLUMN_SIZE "
        + "BUFFER_LENGTH DECIMAL_DIGITS NUM_PREC_RADIX NULLABLE REMARKS COLUMN_DEF "
        + "SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE "
        + "SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE IS_AUTOINCREMENT "
        + "IS_GENERATEDCOLUMN");
  }

  /**
   * Returns the same connection object held since construction.
   */
  public Connection getConnection() throws SQLException { return connection; }
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * The major and minor numbers here and the version strings below all express 1.0, and they agree
   * only while kept in step.
   */
  public int getDatabaseMajorVersion() throws SQLException { return 1; }
  public int getDatabaseMinorVersion() throws SQLException { return 0; }
  public String getDatabaseProductName() throws SQLException { return "HG"; }
  public String getDatabaseProductVersion() throws SQLException { return "1.0"; }
  /**
   * READ_COMMITTED is named as the default even though supportsTransactionIsolationLevel answers
   * false for every level, this one included.
   */
  public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_READ_COMMITTED; }
  /**
   * The two driver-version methods have no throws clause, matching their declaration in
   * DatabaseMetaData.
   */
  public int getDriverMajorVersion() { return 1; }
  public int getDriverMinorVersion() { return 0; }
  public String getDriverName() throws SQLException { return "HG"; }
  public String getDriverVersion() throws SQLException { return "1.0"; }
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * An empty string means no identifier characters beyond letters, digits and underscore are
   * announced.
   */
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * A double quote is the quoting character, so a client quoting a name from metadata writes
   * "NAME".
   */
  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * Reports JDBC API level 4.0 through the major and minor numbers.
   */
  public int getJDBCMajorVersion() throws SQLException { return 4; }
  public int getJDBCMinorVersion() throws SQLException { return 0; }
  /**
   * For every getMax limit, 0 is the JDBC value for no limit or an unknown limit, so a client
   * takes no bound from these.
   */
  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }
  /**
   * Each function list is an empty comma-separated list, so no numeric, string, system or date
   * functions are announced.
   */
  public String getNumericFunctions() throws SQLException { return ""; }
  /**
   * Key and index queries also throw, so no primary, imported or exported keys can be read through
   * this object.
   */
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * CLOSE_CURSORS_AT_COMMIT is named as the holdability, while supportsResultSetHoldability
   * answers false for any value.
   */
  public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  /**
   * ROWID_UNSUPPORTED tells clients that no RowId type is offered.
   */
  public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
  public String getSQLKeywords() throws SQLException { return ""; }
  /**
   * sqlStateSQL states that SQLSTATE values follow the SQL standard form.
   */
  public int getSQLStateType() throws SQLException { return DatabaseMetaData.sqlStateSQL; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public ResultSet getSchemas() throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * A backslash is named as the escape for _ and % in pattern arguments, though getTables and
   * getColumns ignore their patterns.
   */
  public String getSearchStringEscape() throws SQLException { return "\\"; }
  public String getStringFunctions() throws SQLException { return ""; }
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public String getSystemFunctions() throws SQLException { return ""; }
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public ResultSet getTableTypes() throws SQLException { throw new SQLFeatureNotSupportedException(); }

  /**
   * Ignores catalog, schema, name pattern and types array, null or not, and returns the 10
   * standard table labels with no rows.
   */
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    return emptyResult("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM "
        + "TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION");
  }

  public String getTimeDateFunctions() throws SQLException { return ""; }

  /**
   * Returns the 18 standard type-info labels with no rows, so a client choosing a column type from
   * this result finds none.
   */
  public ResultSet getTypeInfo() throws SQLException {
    return emptyResult("TYPE_NAME DATA_TYPE PRECISION LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS "
        + "NULLABLE CASE_SENSITIVE SEARCHABLE UNSIGNED_ATTRIBUTE FIXED_PREC_SCALE "
        + "AUTO_INCREMENT LOCAL_TYPE_NAME MINIMUM_SCALE MAXIMUM_SCALE SQL_DATA_TYPE "
        + "SQL_DATETIME_SUB NUM_PREC_RADIX");
  }

  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  /**
   * URL and user name are null; the connection is not asked for them.
   */
  public String getURL() throws SQLException { return null; }
  public String getUserName() throws SQLException { return null; }
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
  public boolean insertsAreDetected(int type) throws SQLException { return false; }
  public boolean isCatalogAtStart() throws SQLException { return false; }
  public boolean isReadOnly() throws SQLException { return false; }
  /**
   * True only when iface is a type this object is an instance of, such as DatabaseMetaData or
   * Object. Wrapping is never passed on to the connection.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  /**
   * All four null-ordering flags answer false, so no position of NULLs in sorted results is
   * stated.
   */
  public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  public boolean nullsAreSortedLow() throws SQLException { return false; }
  /**
   * The visibility and detection flags answer false whatever result-set type is passed.
   */
  public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
  /**
   * All six identifier-case flags are false, so no case folding of stored names is claimed either
   * way.
   */
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  /**
   * Every grammar level, the minimum grammar included, is reported as unsupported.
   */
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return false; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
  /**
   * Aliasing, conversion, subqueries, GROUP BY, joins and outer joins are all reported as
   * unsupported through the flags that follow.
   */
  public boolean supportsColumnAliasing() throws SQLException { return false; }
  public boolean supportsConvert() throws SQLException { return false; }
  public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
  public boolean supportsGroupBy() throws SQLException { return false; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
  public boolean supportsGroupByUnrelated() throws SQLException { return false; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsLikeEscapeClause() throws SQLException { return false; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsNamedParameters() throws SQLException { return false; }
  public boolean supportsNonNullableColumns() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOrderByUnrelated() throws SQLException { return false; }
  public boolean supportsOuterJoins() throws SQLException { return false; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  /**
   * Answers false for every type, concurrency and holdability argument, TYPE_FORWARD_ONLY and
   * CONCUR_READ_ONLY included.
   */
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return false; }
  public boolean supportsResultSetHoldability(int holdability) throws SQLException { return false; }
  public boolean supportsResultSetType(int type) throws SQLException { return false; }
  /**
   * Savepoints, SELECT FOR UPDATE, statement pooling and stored procedures are reported as
   * unsupported.
   */
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
  public boolean supportsStoredProcedures() throws SQLException { return false; }
  /**
   * All four subquery forms, in comparisons, EXISTS, IN and quantified predicates, answer false.
   */
  public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
  public boolean supportsSubqueriesInExists() throws SQLException { return false; }
  public boolean supportsSubqueriesInIns() throws SQLException { return false; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
  public boolean supportsTableCorrelationNames() throws SQLException { return false; }
  /**
   * Answers false for every isolation level, and supportsTransactions below also answers false.
   */
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return false; }
  public boolean supportsTransactions() throws SQLException { return false; }
  /**
   * UNION and UNION ALL are both reported as unsupported.
   */
  public boolean supportsUnion() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }

  /**
   * Casts and returns this object when iface matches. Any other type, including one the connection
   * may implement, throws SQLException with 不是 plus the type's name.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("不是" + iface.getName());
  }

  /**
   * The last flags answer false too, so neither local files nor per-table files are claimed.
   */
  public boolean updatesAreDetected(int type) throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  public boolean usesLocalFiles() throws SQLException { return false; }
}
