/*
 * Runs an interactive SQL console on standard input. main gathers typed lines into a buffer until
 * a line ends with a semicolon, then handles the buffered text as one command: exit or quit,
 * disconnect, connect with user/password@database (or with no database for a manager session), or
 * any other text, which runs on the current SqlSession and reports timing and counts. The
 * DatabaseManager in appDbMgr must be loaded by init before connect can open sessions. Row-set
 * results are drawn as bordered text tables by printRowSet, and rowSetToStr builds the same table
 * as a returned string.
 */
package com.hg;

import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.core.StringUtils;
import com.hg.appdb.DatabaseManager;
import com.hg.db.Field;
import com.hg.db.RowSet;
import com.hg.sql.SqlSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;

public class SqlCmd {

    
    
    /**
     * Opens every session for the console; the static main reaches it through the SqlCmd instance
     * it creates.
     */
    public DatabaseManager appDbMgr = new DatabaseManager();
    
    /**
     * Must run before any connect command, since both login and openManagerSession go through this
     * manager.
     */
    public void init() throws AppException {
    	    
    	    appDbMgr.load();
    }
    
    public void destroy() {
        // Releases what the manager holds; it is the counterpart of init.
        appDbMgr.shutdown();

    }


    static public void main(String[] args) {
    	    
    	    
    	    // 加载系统配置文件
		try {
		    // Configuration is loaded before the SqlCmd and its manager are created; a failure is
		    // only printed and startup continues.
		    AppConfig.load();
		} catch (AppException ex) {
		   
		    ex.printStackTrace();
		}
    	    
    	    
        SqlCmd cmd = new SqlCmd();

        try {
            // A load failure is only printed; the console loop still starts.
            cmd.init();
        } catch (AppException ex) {
          
            ex.printStackTrace();
        }

        // Current connection, or null when there is none; connect replaces it and disconnect
        // clears it.
        SqlSession session = null;

        String user = "";
        String password = "";
        String dbName ="";

        // Reads commands from standard input in the platform default encoding.
        BufferedReader reader =  new BufferedReader(new InputStreamReader(System.in));
        
        String str = "";
        String prompt = "SQL>";

        // Collects every line typed since the last complete command, each followed by a newline,
        // so one statement can span several lines.
        StringBuffer input = new StringBuffer();
        // Holds the result message of one statement; it is emptied after each print.
        StringBuffer output = new StringBuffer();

        System.out.println("Welcome Use HG SQLCMD");
        
        System.out.print(prompt);

        while (true) {

            try {
               
                 str = reader.readLine();
                 
                 // 输入结束时退出
                 if(str == null) {
                     // Substituting the exit text lets the normal exit branch below close the
                     // session and return, instead of looping on a null line.
                     str = "exit;";
                 }
                 
                 input.append(str).append("\n");
                 
            } catch (IOException ex) {
               
                ex.printStackTrace();
            }

            // Only the current line is tested, so a command completes when that line itself ends
            // with a semicolon; a semicolon followed by spaces keeps the console waiting for more
            // input.
            if (str.endsWith(";")) {

                // Exit and quit are matched against the current line alone, not the buffer, so
                // they must stand by themselves on one line with no surrounding spaces; an error
                // while disconnecting is ignored.
                if(str.equalsIgnoreCase("exit;") || str.equalsIgnoreCase("quit;")) {
                    
                    if(session != null) {

                        try { session.disconnect(); } 
                        catch (AppException ex) {  }
                    }
                    
                    System.out.println("Bye Bye!!!");
                    
                    return;
                }
                else if(str.equalsIgnoreCase("disconnect;")) {
                    
                    if(session != null) {

                        // A disconnect error is ignored and the session is dropped either way.
                        try { session.disconnect(); } 
                        catch (AppException ex) { }
                        session = null;
                        
                        System.out.println("连接断开!");
                        
                    }
                    else{
                        System.out.println("未连接!");
                    }
                    
                    System.out.print(prompt); 
                    
                    // The buffer is cleared here because continue skips the shared reset further
                    // down.
                    input.setLength(0);
                    continue;
                }
                
                // Trimming removes the final newline, so the last character is the semicolon that
                // the next step cuts off; for example 'select 1;\n' becomes 'select 1'.
                String sql = input.toString().trim();
                
                sql = sql.substring(0, sql.length()-1);
                
                // The length must exceed 8 so that text follows the prefix; a bare 'connect' has
                // only 7 characters and falls through to be run as SQL.
                if(sql.length() > 8 && sql.substring(0, 8).equalsIgnoreCase("connect ")) {
                    
                    sql = sql.substring(8);
                    
                    // Resetting these keeps values from an earlier connect from leaking into this
                    // one.
                    user = "";
                    password = "";
                    dbName = "";
                    
                    // Splits user/password@db: for 'scott/tiger@orcl' the slash at index 5 gives
                    // user 'scott' and start 6, then the at sign at index 11 gives password
                    // 'tiger' and database 'orcl'. Without an at sign the database stays empty;
                    // with no slash before the at sign, user stays empty and all text before the
                    // at sign becomes the password.
                    for(int k=0, start=0; k<sql.length(); k++) {
                        
                        char c = sql.charAt(k);
		    		if(c == '/') {
		    		    
		    		    user = sql.substring(0, k);
		    		    start = k+1;
		    		}
		    		
		    		if(c == '@') {
		    		    
		    		    password = sql.substring(start, k);
		    		    dbName = sql.substring(k+1);
		    		    break;
		    		}
                    }
                    
                    SqlSession newSession = null;
                    
                    // An empty database name, as in 'connect admin', opens a manager session; the
                    // user and password parsed above are not passed to it.
                    if(dbName.length()==0) {
                    	
                    	
                        try {
                            // The new session is opened before the old one is closed, so if
                            // opening fails the current session stays in place.
                            newSession = cmd.appDbMgr.openManagerSession("", "");
                            
                            
                            if(session != null) {
                                
                                // 断开连接
                                session.disconnect();
                            }

                            session = newSession;
                            
                            System.out.println("管理器已连接!");
                        
                        } catch (AppException ex) {
                            
                            System.out.println(
                             new StringBuffer("连接管理器失败")
                             .append(ex.getMessage())
                             .toString()
                             );
                        }
                    }
                    else{
                        
                        try {

                            // Same order as the manager branch: log in first, then close the
                            // previous session only once the new one exists.
                            newSession = cmd.appDbMgr.login(dbName, user, password);
                            
                            
                            if(session != null) {
                                
                                // 断开连接
                                session.disconnect();
                            }

                            session = newSession;
                            
                            System.out.println(
                             new StringBuffer("数据库<")
                             .append(dbName)
                             .append(">已连接!")
                             .toString()
                             );
                        
                        } catch (AppException ex) {
                            
                            System.out.println(
                                    new StringBuffer("连接数据库<")
                                    .append(dbName)
                                    .append(">失败,")
                                    .append(ex.getMessage())
                                    .toString()
                                    );
                        }
                    }

                }
                else {
                
                    if(session != null) {
                        
                        try {
                            
                            // Wall-clock timing around executeSql; the elapsed milliseconds are
                            // shown as seconds, so 1500 ms prints as 1.5.
                            long t0 = System.currentTimeMillis();
                            
                            session.executeSql(sql);
                            
                            long t1 = System.currentTimeMillis();
                            
                            // -5: update count, 9001: row set
                            if(session.resultType == -5) {
                                
                                // For an update count, session.result is appended as the number of
                                // affected records.
                                output.append(
                                       new StringBuffer("执行时间")
                                       .append((t1-t0)/1000.0)
                                       .append("秒,影响")
                                       .append(session.result)
                                       .append("条记录")
                                       .toString()
                                       );
                        
                            }
                            else if(session.resultType == 9001) {
                                
                                // The table is printed directly, before the summary line, which
                                // goes through output.
                                RowSet rowSet = (RowSet)session.result;

                                printRowSet(rowSet);
                                
                                output.append(
                                        new StringBuffer("执行时间")
                                        .append((t1-t0)/1000.0)
                                        .append("秒,查询到")
                                        .append(rowSet.size())
                                        .append("条记录")
                                        .toString()
                                        );
                                
                                // Dropping the session's reference and clearing the row set after
                                // printing lets the rows be reclaimed before the explicit garbage
                                // collection below.
                                session.result = null;
                                rowSet.clear();
                                rowSet = null;

                            }
                            else{
                                output.append("执行完成!");
                            }
                            
                            System.gc();
                            
                        } 
                        catch(Exception e) {
                            
                            // Any exception from execution or table printing becomes the error
                            // message, and its stack trace is printed as well.
                            output.append(
                             new StringBuffer("执行错误:")
                             .append(e.getMessage())
                             .append("!")
                             .toString()
                             );
                            
                            e.printStackTrace();

                        }
                        
                        // The message is printed once per statement, and the buffer is emptied so
                        // it never carries into the next statement.
                        System.out.println(output.toString());

                        output.setLength(0);

                    }
                    else{
                        // Without a session the statement is not executed; only the not-connected
                        // message is shown.
                        System.out.println("未连接!");
                    }

                }
                
                System.out.print(prompt);
                
                // Emptying the buffer here marks the end of one complete command.
                input.setLength(0);
                
            }
            else {
                // An incomplete line gets a continuation prompt and stays in the buffer.
                System.out.print("   >");
            }

        }
    }
    
    
    /**
     * Prints the row set as a bordered table. A first pass over header names and every cell finds
     * each column's width, then the borders, the header and each row are printed, each line as
     * soon as it is built. Nothing is printed when there are no fields.
     */
    static public void printRowSet(RowSet rowSet) throws AppException
    {
        if(rowSet.fields.size()>0) {

            StringBuffer line = new StringBuffer();
            Field field;
            String text = "";

            // One width per field, in the order of rowSet.fields, counted in bytes of the default
            // encoding rather than in characters.
            int[] widths = new int[rowSet.fields.size()];
            
            String name = "";

            // 记录字段名称字节长度
            for (int i = 0; i < rowSet.fields.size(); i++) {

                field = (Field) rowSet.fields.get(i);
                
                name = field.getShortName();
                
                widths[i] = name.getBytes().length;

            }

            
            // The widths must be known before any line is written, hence this separate pass: a
            // column widens whenever a cell is longer in bytes. For example, header ID (2) with
            // values 7 and 123 ends at width 3.
            for (int j = 0; j < rowSet.size(); j++) {

                for (int i = 0; i < rowSet.fields.size(); i++) {

                    field = (Field) rowSet.fields.get(i);
                    
                    text = rowSet.get(j).getString(field.name, "");

                    if (text.getBytes().length > widths[i]) {
                        widths[i] = text.getBytes().length;
                    }
                }
            }
            
            // 生成控制线
            for (int i = 0; i < widths.length; i++) {
                // Each column takes width plus two dashes, one for each padding space, so width 3
                // gives '+-----+' once the closing plus is added.
                line.append("+").append(StringUtils.repeat("-", widths[i]+2));
            }
            line.append("+").append("\n");
            
            // 生成字段标题
            for (int i = 0; i < rowSet.fields.size(); i++) {

                field = (Field) rowSet.fields.get(i);
                
                name = field.getShortName();
                
                // Header names are left aligned: 'ID' in width 3 becomes '| ID  ', with one filler
                // space and one trailing space.
                line.append("| ").append(name).
                append(StringUtils.repeat(" ", widths[i]-name.getBytes().length)).
                append(" ");
            }
            line.append("|").append("\n");
            
            // 生成控制线
            for (int i = 0; i < widths.length; i++) {
                line.append("+").append(StringUtils.repeat("-", widths[i]+2));
            }
            line.append("+").append("\n");
            
            // The header block is printed and the buffer reset so that each row can reuse it.
            System.out.print(line.toString());
            line.setLength(0);
            
            
            // 生成行数据
            if (rowSet.size() > 0) {

                for (int j = 0; j < rowSet.size(); j++) {

                    for (int i = 0; i < rowSet.fields.size(); i++) {

                        field = (Field) rowSet.fields.get(i);
                        
                        text = rowSet.get(j).getString(field.name, "");

                        // BIGINT and DOUBLE columns are right aligned: value 7 in width 3 gives '|
                        // 7 ', with the padding before the text. Other types are left aligned like
                        // the header.
                        if (field.type == Types.BIGINT || field.type == Types.DOUBLE) {

                            line.append("|").
                            append(StringUtils.repeat(" ", widths[i]-text.getBytes().length)).
                            append(" ").
                            append(text).
                            append(" ");
                        }
                        else {
                            line.append("| ").append(text).
                            append(StringUtils.repeat(" ", widths[i]-text.getBytes().length)).
                            append(" ");
                        }
                    }
                    
                    line.append("|").append("\n");
                    
                    // Each row is printed as soon as it is complete, rather than the whole table
                    // being collected first.
                    System.out.print(line.toString());
                    line.setLength(0);
                }
                
                // 生成控制线
                for (int i = 0; i < widths.length; i++) {
                    line.append("+").append(StringUtils.repeat("-", widths[i]+2));
                }
                line.append("+").append("\n");
                
                System.out.print(line.toString());
                line.setLength(0);
            }
        }
    }

    /**
     * Builds the same table as printRowSet but appends every line to one buffer and returns it.
     * Cells are read with get(...).toString() instead of getString. An empty string comes back
     * when there are no fields.
     */
    static public String rowSetToStr(RowSet rowSet) throws AppException {
        StringBuffer line = new StringBuffer();

        if(rowSet.fields.size()>0) {

            Field field;
            String text = "";
            
            String name="";
            
            int[] widths = new int[rowSet.fields.size()];

            // 记录字段名称字节长度
            for (int i = 0; i < rowSet.fields.size(); i++) {

                field = (Field) rowSet.fields.get(i);
                
                name = field.getShortName();
                
                widths[i] = name.getBytes().length;

            }

            
            // Second pass over every row, so that all widths are final before any border or cell
            // text is appended.
            for (int j = 0; j < rowSet.size(); j++) {

                for (int i = 0; i < rowSet.fields.size(); i++) {

                    field = (Field) rowSet.fields.get(i);
                    
                    text = rowSet.get(j).get(field.name, "").toString();

                    if (text.getBytes().length > widths[i]) {
                        widths[i] = text.getBytes().length;
                    }
                }
            }
            
            // 生成控制线
            for (int i = 0; i < widths.length; i++) {
                line.append("+").append(StringUtils.repeat("-", widths[i]+2));
            }
            line.append("+").append("\n");
            
            // 生成字段标题
            for (int i = 0; i < rowSet.fields.size(); i++) {

                field = (Field) rowSet.fields.get(i);
                
                name = field.getShortName();
                
                line.append("| ").append(name).
                append(StringUtils.repeat(" ", widths[i]-name.getBytes().length)).
                append(" ");
            }
            line.append("|").append("\n");
            
            // 生成控制线
            for (int i = 0; i < widths.length; i++) {
                line.append("+").append(StringUtils.repeat("-", widths[i]+2));
            }
            line.append("+").append("\n");
            

            // Rows and a closing border are added only when there is at least one row; otherwise
            // the header border ends the table.
            if (rowSet.size() > 0) {

                for (int j = 0; j < rowSet.size(); j++) {

                    for (int i = 0; i < rowSet.fields.size(); i++) {

                        field = (Field) rowSet.fields.get(i);
                        
                        text = rowSet.get(j).get(field.name, "").toString();

                        // BIGINT and DOUBLE values are right aligned and everything else left
                        // aligned, matching printRowSet.
                        if (field.type == Types.BIGINT || field.type == Types.DOUBLE) {

                            line.append("|").append(StringUtils.repeat(" ", widths[i]-text.getBytes().length)).
                            append(" ").
                            append(text).
                            append(" ");
                        }
                        else {
                            line.append("| ").append(text).append(StringUtils.repeat(" ", widths[i]-text.getBytes().length)).append(" ");
                        }
                    }
                    line.append("|").append("\n");
                    
                }
                
                // 生成控制线
                for (int i = 0; i < widths.length; i++) {
                    line.append("+").append(StringUtils.repeat("-", widths[i]+2));
                }
                line.append("+").append("\n");
            }
        }

        // Holds the full table text, or is empty when the row set has no fields.
        return line.toString();
    }
}
