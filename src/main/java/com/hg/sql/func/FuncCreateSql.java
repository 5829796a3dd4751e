/*
 * Builds SQL text that recreates a catalog object (a schema, table, view, trigger, procedure or
 * sequence) by reading its definition back from the sys.v_* catalog views through the session
 * connection. calculate splits the requested name into schema and object, may put a drop statement
 * first, and hands off to one builder per type. Each builder queries the catalog with values
 * passed through escapeLiteral. It returns an empty string when nothing matches, and otherwise a
 * create statement ending in a semicolon. Table and schema builders first read the schema type,
 * which picks a type-specific catalog view and the extra clauses to write.
 */
package com.hg.sql.func;

import com.hg.core.ParamUtils;
import com.hg.core.AppException;
import com.hg.db.Row;
import com.hg.db.RowSet;
import com.hg.sql.SqlParser;
import com.hg.sql.NamedField;

import java.sql.Types;
import java.util.HashMap;

/**
 * 获取建表语句
 */
public class FuncCreateSql extends Function {
    /**
     * Declares the parameters name, type and replace in that order; only name is required, so one
     * to three arguments are accepted.
     */
    public FuncCreateSql() {
        minParam = 1;
        maxParam = 3;
        defParams.add(new NamedField("name", Types.VARCHAR));
        defParams.add(new NamedField("type", Types.VARCHAR));
        defParams.add(new NamedField("replace", Types.VARCHAR));
    }

    protected Object calculate(HashMap paramMap) throws AppException {
        StringBuffer res = new StringBuffer();
        // Type defaults to TABLE and is uppercased, so 'view' selects the view builder; replace
        // counts only when it equals true, ignoring case.
        String type = ParamUtils.get(paramMap, "type", "TABLE").toUpperCase();
        String replace = ParamUtils.get(paramMap, "replace", "false");
        String schemaName = "";
        // The name is uppercased before any lookup, so catalog values are matched in upper case.
        String objectName = ParamUtils.get(paramMap, "name", "").toUpperCase();
        if (!type.equals("SCHEMA")) {
            // Only a dot after the first character splits the name, and the split is at the first
            // dot: 'hr.emp' gives schema HR and object EMP, and 'A.B.C' gives schema A and object
            // B.C. Otherwise the session resolves the schema and the whole name stays the object.
            if (objectName.indexOf(".") > 0) {
                schemaName = objectName.substring(0, objectName.indexOf("."));
                objectName = objectName.substring(objectName.indexOf(".") + 1);
            } else {
                schemaName = conn.resolveSchema("");
            }
        } else {
            // For a schema the whole name is the schema itself, so no split happens.
            schemaName = objectName;
        }
        // The drop line comes before the create text, e.g. 'drop TABLE HR.EMP;\n'. It stays in the
        // output even when the builder finds nothing and returns an empty string.
        if (replace.equalsIgnoreCase("true")) {
            res.append("drop ").append(type).append(" ").append(schemaName);
            if (!type.equals("SCHEMA")) {
                res.append(".").append(objectName);
            }
            res.append(";\n");
        }
        if (type.equals("SCHEMA")) {
            res.append(buildSchemaSql(schemaName));
        } else if (type.equals("TABLE")) {
            res.append(buildTableSql(schemaName, objectName));
        } else if (type.equals("VIEW")) {
            res.append(buildViewSql(schemaName, objectName));
        } else if (type.equals("TRIGGER")) {
            res.append(buildTriggerSql(schemaName, objectName));
        } else if (type.equals("PROCEDURE")) {
            res.append(buildProcedureSql(schemaName, objectName));
        } else if (type.equals("SEQUENCE")) {
            res.append(buildSequenceSql(schemaName, objectName));
        } else {
            // Any other type returns an empty string, which also drops a drop line built above.
            return "";
        }

        return res.toString();
    }

    /**
     * Finds the table only in a schema whose type is not SYS. It then reads that schema type and
     * splices it into the per-type view names, so type TXT gives sys.v_TXT_table and
     * sys.v_TXT_table_column.
     */
    private String buildTableSql(String schemaName, String objectName) throws AppException {
        String sql = new StringBuffer("select a.schema_name, a.schema_type, b.table_name from sys.v_schema a join sys.v_table b on")
                .append(" a.schema_name = b.schema_name where a.schema_name = '")
                .append(escapeLiteral(schemaName))
                .append("' and b.table_name='")
                .append(escapeLiteral(objectName))
                .append("' and a.schema_type != 'SYS'").toString();
        RowSet schemaRs = conn.queryRowSet(sql);
        if (schemaRs.size() > 0) {
            String schemaType = schemaRs.get(0).getString("SCHEMA_TYPE");
            String tableSql = new StringBuffer("select * from sys.v_").append(schemaType).append("_table where schema_name='")
                    .append(escapeLiteral(schemaName)).append("' and table_name='").append(escapeLiteral(objectName)).append("'").toString();
            // The first row of the per-type table view supplies the file, element, URL and other
            // attributes written below.
            Row tableRow = conn.queryRowSet(tableSql).get(0);
            String columnSql = new StringBuffer("select * from sys.v_").append(schemaType).append("_table_column")
                    .append(" where schema_name='").append(escapeLiteral(schemaName)).append("' and table_name='")
                    .append(escapeLiteral(objectName)).append("'").toString();
            RowSet columnRs = conn.queryRowSet(columnSql);

            StringBuffer res = new StringBuffer("create table ");
            res.append(schemaName).append(".").append(objectName);

            // File-based types (XML, EXCEL, TXT, BIN) write the file name; XML, HTTP, EXCEL, TXT
            // and JDBC then each add their own quoted options.
            if (schemaType.equals("XML") ||
                    schemaType.equals("EXCEL") ||
                    schemaType.equals("TXT") ||
                    schemaType.equals("BIN")) {
                res.append(" file ").append(SqlParser.quote(tableRow.getString("FILE_NAME")));
            }
            if (schemaType.equals("XML")) {
                res.append(" tableel ").append(SqlParser.quote(tableRow.getString("TABLE_ELEMENT")));
                res.append(" rowel ").append(SqlParser.quote(tableRow.getString("ROW_ELEMENT")));
            }
            if (schemaType.equals("HTTP")) {
                res.append(" child_url ").append(SqlParser.quote(tableRow.getString("CHILD_URL")));
            }
            if (schemaType.equals("EXCEL")) {
                res.append(" sheetindex ").append(SqlParser.quote(tableRow.getString("SHEET_INDEX")));
                res.append(" beginrow ").append(SqlParser.quote(tableRow.getString("BEGIN_ROW")));
                res.append(" begincolumn ").append(SqlParser.quote(tableRow.getString("BEGIN_COLUMN")));
            }
            if (schemaType.equals("TXT")) {
                res.append(" rowsep ").append(SqlParser.quote(tableRow.getString("ROW_SEP")));
                res.append(" fieldsep ").append(SqlParser.quote(tableRow.getString("FIELD_SEP")));
            }
            if (schemaType.equals("JDBC")) {
                res.append(" DBTABLE ").append(SqlParser.quote(tableRow.getString("DB_TABLE")));
            }
            if (schemaType.equals("XML") || schemaType.equals("HTTP")) {
                // A missing ROW_XPATH falls back to an empty string before quoting.
                res.append(" row_xpath ").append(SqlParser.quote(tableRow.getString("ROW_XPATH", "")));
            }
            // Columns come in catalog order. Each starts on its own line, with a comma before all
            // but the first. For a BIN table with ID INT and NAME VARCHAR the tail is ' (\nID
            // INT,\nNAME VARCHAR\n);'; with no columns the statement just ends with ';'.
            if (columnRs.size() > 0) {
                res.append(" (");
                for (int i = 0; i < columnRs.size(); i++) {
                    Row columnRow = columnRs.get(i);
                    if (i > 0) {
                        res.append(",");
                    }
                    res.append("\n");
                    res.append(columnRow.getString("COLUMN_NAME")).append(" ").append(columnRow.getString("DATA_TYPE_NAME"));
                    if (schemaType.equals("XML") || schemaType.equals("HTTP")) {
                        // FORMAT is written unquoted, while ELEMENT and ATTRIBUTE are quoted.
                        res.append(" format ").append(columnRow.getString("FORMAT"));
                        res.append(" element ").append(SqlParser.quote(columnRow.getString("ELEMENT")));
                        res.append(" attribute ").append(SqlParser.quote(columnRow.getString("ATTRIBUTE")));
                    } else if (schemaType.endsWith("JDBC")) {
                        res.append(" field_exp ").append(SqlParser.quote(columnRow.getString("FIELD_EXP")));
                    }
                }
                res.append("\n);");
            } else {
                res.append(";");
            }

            return res.toString();
        } else {
            return "";
        }
    }

    /**
     * Looks up the schema outside type SYS and reads its settings from sys.v_ plus the schema type
     * plus _schema. It then writes 'create schema NAME type TYPE' with the quoted location
     * clauses: path for file types, url for HTTP, and driver, url, user, password, dbschema and
     * loadtype for JDBC.
     */
    private String buildSchemaSql(String schemaName) throws AppException {
        String sql = new StringBuffer("select schema_name, schema_type from sys.v_schema where schema_name = '")
                .append(escapeLiteral(schemaName)).append("' and schema_type != 'SYS'").toString();
        RowSet schemaRs = conn.queryRowSet(sql);
        if (schemaRs.size() > 0) {
            String schemaType = schemaRs.get(0).getString("SCHEMA_TYPE");
            String schemaDetailSql = new StringBuffer("select * from sys.v_").append(schemaType)
                    .append("_schema where schema_name='").append(escapeLiteral(schemaName)).append("'").toString();
            Row schemaDetailRow = conn.queryRowSet(schemaDetailSql).get(0);

            StringBuffer res = new StringBuffer("create schema ");
            res.append(schemaName).append(" type ").append(schemaType);

            if (schemaType.equals("XML") ||
                    schemaType.equals("EXCEL") ||
                    schemaType.equals("TXT") ||
                    schemaType.equals("BIN")) {
                res.append(" path ").append(SqlParser.quote(schemaDetailRow.getString("FILE_PATH")));
            }
            if (schemaType.equals("HTTP")) {
                res.append(" url ").append(SqlParser.quote(schemaDetailRow.getString("SCHEMA_URL")));
            }
            if (schemaType.equals("JDBC")) {
                res.append(" driver ").append(SqlParser.quote(schemaDetailRow.getString("DB_DRIVER")));
                res.append(" url ").append(SqlParser.quote(schemaDetailRow.getString("DB_URL")));
                res.append(" user ").append(SqlParser.quote(schemaDetailRow.getString("DB_USER")));
                res.append(" password ").append(SqlParser.quote(schemaDetailRow.getString("DB_PASS")));
                res.append(" dbschema ").append(SqlParser.quote(schemaDetailRow.getString("DB_SCHEMA")));
                res.append(" loadtype ").append(SqlParser.quote(schemaDetailRow.getString("LOAD_TYPE")));
            }
            res.append(";");
            return res.toString();
        } else {
            //not include sys schema
            return "";
        }
    }

    /**
     * The stored SQL_STR is copied verbatim after AS on a new line, giving 'create view HR.V
     * AS\n<query>;'. A view whose SQL_STR is empty also yields an empty string.
     */
    private String buildViewSql(String schemaName, String objectName) throws AppException {
        String sql = new StringBuffer("select * from sys.v_view where")
                .append(" schema_name='")
                .append(escapeLiteral(schemaName))
                .append("' and view_name='").append(escapeLiteral(objectName))
                .append("'").toString();

        // A missing view gives an empty string, as a missing table does.
        RowSet viewRs = conn.queryRowSet(sql);
        if (viewRs.size() == 0) {
            return "";
        }
        Row viewRow = viewRs.get(0);

        if (viewRow.getString("SQL_STR").length() > 0) {
            StringBuffer res = new StringBuffer("create view ");
            res.append(schemaName).append(".").append(objectName).append(" AS\n");
            res.append(viewRow.getString("SQL_STR"));
            res.append(";");
            return res.toString();
        } else {
            return "";
        }
    }

    /**
     * The trigger names TABLE_NAME exactly as the catalog stores it, and its body is the quoted
     * Java class name: 'create trigger S.TR for T AS\n javaclass <quoted CLASS_NAME>;'.
     */
    private String buildTriggerSql(String schemaName, String objectName) throws AppException {
        String sql = new StringBuffer("select * from sys.v_trigger where")
                .append(" schema_name='")
                .append(escapeLiteral(schemaName))
                .append("' and trigger_name='").append(escapeLiteral(objectName))
                .append("'").toString();

        // A missing trigger gives an empty string, as a missing table does.
        RowSet triggerRs = conn.queryRowSet(sql);
        if (triggerRs.size() == 0) {
            return "";
        }
        Row triggerRow = triggerRs.get(0);

        StringBuffer res = new StringBuffer("create trigger ");
        res.append(schemaName).append(".").append(objectName);
        res.append(" for ").append(triggerRow.getString("TABLE_NAME"));
        res.append(" AS\n");
        res.append(" javaclass ");
        res.append(SqlParser.quote(triggerRow.getString("CLASS_NAME")));
        res.append(";");
        return res.toString();

    }

    private String buildSequenceSql(String schemaName, String objectName) throws AppException {
        String sql = new StringBuffer("select * from sys.v_sequence where")
                .append(" schema_name='")
                .append(escapeLiteral(schemaName))
                .append("' and sequence_name='").append(escapeLiteral(objectName))
                .append("'").toString();

        // A missing sequence gives an empty string, as a missing table does. Numeric options are
        // written unquoted and the affixes are quoted.
        RowSet seqRs = conn.queryRowSet(sql);
        if (seqRs.size() == 0) {
            return "";
        }
        Row seqRow = seqRs.get(0);

        // For a row with START 1, STEP 1 and CACHE_QUANTITY 20 this gives 'create sequence S.SEQ
        // start 1 step 1 cache 20 prefix ... postfix ...;'.
        StringBuffer res = new StringBuffer("create sequence ");
        res.append(schemaName).append(".").append(objectName);
        res.append(" start ").append(seqRow.getString("START"));
        res.append(" step ").append(seqRow.getString("STEP"));
        res.append(" cache ").append(seqRow.getString("CACHE_QUANTITY"));
        res.append(" prefix ").append(SqlParser.quote(seqRow.getString("PREFIX")));
        res.append(" postfix ").append(SqlParser.quote(seqRow.getString("POSTFIX")));
        res.append(";");
        return res.toString();

    }

    /**
     * Returns an empty string when the procedure is missing. Parameters are written in the order
     * the catalog returns them. An empty parameter list omits the parentheses.
     */
    private String buildProcedureSql(String schemaName, String objectName) throws AppException {
        String sql = new StringBuffer("select * from sys.v_procedure where")
                .append(" schema_name='")
                .append(escapeLiteral(schemaName))
                .append("' and proc_name='").append(escapeLiteral(objectName))
                .append("'").toString();

        RowSet procRs = conn.queryRowSet(sql);
        if (procRs.size() == 0) {
            return "";
        }
        Row procRow = procRs.get(0);
        StringBuffer res = new StringBuffer("create procedure ");
        res.append(schemaName).append(".").append(objectName);
        String paramSql = new StringBuffer("select * from sys.v_proc_param where")
                .append(" schema_name='")
                .append(escapeLiteral(schemaName))
                .append("' and proc_name='").append(escapeLiteral(objectName))
                .append("'").toString();
        // Parameters are read from sys.v_proc_param by the same schema and procedure name and
        // joined with ', ', e.g. ' (A INT, B VARCHAR)'.
        RowSet paramRs = conn.queryRowSet(paramSql);
        if (paramRs.size() > 0) {
            res.append(" (");
            for (int i = 0; i < paramRs.size(); i++) {
                if (i > 0) {
                    res.append(", ");
                }
                Row paramRow = paramRs.get(i);
                res.append(paramRow.getString("PARAM_NAME")).append(" ");
                res.append(paramRow.getString("DATA_TYPE"));
            }
            res.append(")");
        }
        // Return type and procedure type are always written, with or without parameters.
        res.append(" return ").append(procRow.getString("RES_DATA_TYPE"));
        res.append(" type ").append(procRow.getString("PROC_TYPE"));
        res.append(" AS\n");
        // Only a JAVA procedure has its source quoted; any other type appends PROC_SOURCE as raw
        // text after AS.
        if (procRow.getString("PROC_TYPE").equals("JAVA")) {
            res.append(SqlParser.quote(procRow.getString("PROC_SOURCE")));
        } else {
            res.append(procRow.getString("PROC_SOURCE"));
        }

        res.append(";");
        return res.toString();

    }

    /**
     * Doubles each single quote so a value can sit inside a quoted literal, e.g. O'NEIL becomes
     * O''NEIL; null is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
