/*
 * Serves the console's commands over HTTP. Each request's cmd parameter is one command without a
 * trailing semicolon, handled as disconnect, as connect user/password@database, or as SQL run on
 * the caller's session. The first request creates and loads a static DatabaseManager under a lock
 * on the class. Each client's SqlSession lives in its HTTP session under dbSession and is written
 * back after every request. The outcome is forwarded to HttpSqlCmd.jsp as the request attributes
 * msg and, for queries, rowSet.
 */
package com.hg;

import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.appdb.DatabaseManager;
import com.hg.db.RowSet;
import com.hg.sql.SqlSession;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SqlCmdServlet extends HttpServlet {

	private static final long serialVersionUID = 3488790099119176583L;
	private Logger log = Logger.getLogger(Logger.class);
	/**
	 * Shared by all requests and clients; it stays null until the first request initialises it.
	 */
	public static DatabaseManager appDbMgr;

	
	/**
	 * Constructor of the object.
	 */
	public SqlCmdServlet() {
		super();
	}


	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// GET and POST are handled alike.
		doPost(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	    
		// The request encoding must be set before any parameter is read for it to apply to cmd.
		request.setCharacterEncoding("GBK");
		response.setContentType("text/html; charset=GBK");
		
		// 初始化工作
		synchronized (SqlCmdServlet.class) {
			// The check and creation run under the class lock, so concurrent first requests create
			// only one manager. The field is set before load runs, so a load failure is only
			// logged and later requests do not retry it.
			if (appDbMgr == null)
			{
				// 加载系统配置文件
				try {
					AppConfig.load();
				} catch (AppException ex) {
			   
					ex.printStackTrace();
				}
			
				appDbMgr = new DatabaseManager();
			
				 try {
				  appDbMgr.load();
				 } catch (AppException ex) {
			  
				  log.error(ex.getMessage());
				 }
			
			}
		}
		
		// 每个客户端的连接存于其HTTP会话
		HttpSession httpSession = request.getSession();
		SqlSession dbSession = (SqlSession) httpSession.getAttribute("dbSession");
		
		String user = "";
		String password = "";
		String dbName ="";
		
		String msg = "";
		
		String cmd = request.getParameter("cmd");
		
		if(cmd == null){
			cmd = "";
		}
		
		// A missing parameter becomes empty and surrounding spaces are removed; unlike the console
		// there is no semicolon to strip.
		cmd = cmd.trim();
		
		if(cmd.equalsIgnoreCase("disconnect")) {
			
			if(dbSession != null) {

				// 断开连接
				try { dbSession.disconnect(); } 
				catch (AppException ex) {  }
				dbSession = null;
				
				msg = "连接断开!";
			}
			else{
				msg = "未连接!";
    		}


		}
		else if(cmd.length() > 8 && 
				cmd.substring(0, 8).equalsIgnoreCase("connect ")
				) {
			
			cmd = cmd.substring(8);
			
			// Same user/password@db scan as the console; these variables start empty on every
			// request, so no reset is needed.
			for(int k=0, start=0; k<cmd.length(); k++) {
	    		
				char c = cmd.charAt(k);
	    		if(c == '/') {
	    		    
	    		    user = cmd.substring(0, k);
	    		    start = k+1;
	    		}
	    		
	    		if(c == '@') {
	    		    
	    		    password = cmd.substring(start, k);
	    		    dbName = cmd.substring(k+1);
	    		    break;
	    		}
			}
			
			
			SqlSession newSession = null;
			
			if(dbName.length()==0) {
				
				
				try {
				    // Opening before closing keeps the old session if the new one cannot be
				    // opened.
				    newSession = appDbMgr.openManagerSession("", "");
					
					
					if(dbSession != null) {
						
						// 断开连接
						dbSession.disconnect();
					}

					dbSession = newSession;
					
					msg = "管理器已连接!";
				
				} catch (AppException ex) {
					
					msg = 
					new StringBuffer("连接管理器失败")
					.append(ex.getMessage())
					.toString();
				}
			}
			else{
				
				try {

					
					newSession = appDbMgr.login(dbName, user, password);
					
					
					if(dbSession != null) {
						
						// 断开连接
						dbSession.disconnect();
					}

					dbSession = newSession;
					
					msg = 
					new StringBuffer("数据库<")
					.append(dbName)
					.append(">已连接!")
					.toString();
				
				} catch (AppException ex) {
					
					msg = 
							new StringBuffer("连接数据库<")
							.append(dbName)
							.append(">失败,")
							.append(ex.getMessage())
							.toString();
				}
			}


		}
		else if(dbSession != null) {
			
		    try {
		        
		        // Elapsed milliseconds are reported as seconds, so 250 ms shows as 0.25.
		        long t0 = System.currentTimeMillis();
		        
		        dbSession.executeSql(cmd);
		        
		        long t1 = System.currentTimeMillis();
	
		        // -5: update count, 9001: row set
		        if(dbSession.resultType == -5) {
	
		        	msg = new StringBuffer("执行时间")
		                 .append((t1-t0)/1000.0)
		                 .append("秒,影响")
		                 .append(dbSession.result)
		                 .append("条记录")
		                 .toString();
	
		        }
		        else if(dbSession.resultType == 9001) {
		            
		            RowSet rowSet = (RowSet)dbSession.result;
		            
		            // The JSP reads the row set from the request, so unlike the console it is not
		            // cleared here; only the session's reference is dropped.
		            request.setAttribute("rowSet", rowSet);
		            
		            msg = 
		            new StringBuffer("执行时间")
		            .append((t1-t0)/1000.0)
		            .append("秒,查询到")
		            .append(rowSet.size())
		            .append("条记录")
		            .toString();
		            
		            dbSession.result = null;
		            rowSet = null;
	
		        }
		        else{
		        	msg = "执行完成!";
		        }
		        
		        System.gc();
		        
		    } 
		    catch(Exception e) {
		    	
		        // Execution errors become the message; nothing is printed or logged.
		        msg = 
		        new StringBuffer("执行错误:")
		         .append(e.getMessage())
		         .append("!")
		         .toString();
		    }
		    
		}
		else{
			msg = "未连接!";
		}
		
		// Writing the attribute back is needed because dbSession may have been replaced or set to
		// null above.
		httpSession.setAttribute("dbSession", dbSession);
		
		request.setAttribute("msg", msg);
		
		RequestDispatcher dispatcher =	
			request.getRequestDispatcher("HttpSqlCmd.jsp");

		// The JSP renders msg and, after a query, the row set.
		dispatcher.forward(request, response);
	}
}
