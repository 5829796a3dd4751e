/*
 * Runs a TCP service that accepts client connections on its own thread and routes XML requests to
 * database sessions. The constructor loads AppConfig and calls onInit, which creates and loads the
 * SqlEngine; start binds the ServerSocket and launches run. Each accepted socket carries one
 * request: "conn" logs in through the engine and registers the session by name, "close_conn"
 * disconnects and unregisters it, and any other command is handed with its session and socket to a
 * ClientWorker thread. stop clears running and closes the server socket, which makes the blocked
 * accept throw and ends the loop.
 */
package com.hg.sql;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

import com.hg.appdb.DatabaseManager;
import com.hg.core.AppConfig;
import com.hg.core.AppException;
import com.hg.jdbc.JdbcResponse;
import com.hg.jdbc.ResponseMessage;
import com.hg.jdbc.XmlRequest;

/**
 * 数据库服务的通讯管理
 *
 */
public class SqlServer implements Runnable {
    private Logger logger;
    /**
     * 启动标志
     */
    private boolean running;
    /**
     * 主线程
     */
    private Thread serverThread; // 主线程
    /**
     * 执行引擎
     */
    protected SqlEngine engine; // 执行引擎
    /**
     * 服务监听端口
     */
    protected int port; // 服务监听端口
    /**
     * Closing this socket in stop is what unblocks accept in run.
     */
    public ServerSocket serverSocket; // 服务监听
    /**
     * Maps session names from login to their SqlSession; entries are added on conn and removed on
     * close_conn.
     */
    private HashMap sessions; // 用户会话

    // 日志类的缓存
    static Class loggerClass;

    /**
     * 获得服务端口
     *
     * @return int
     */
    public int getPort() {
        return this.port;
    }

    /**
     * 获得服务启动状态
     *
     * @return boolean
     */
    public boolean isRunning() {
        return this.running;
    }

    /*
     * 启动服务
     * @param port int
     * @throws AppException
     */
    public void start(int port) throws AppException {
        // A second start while running is ignored; running is set before the thread starts so run
        // enters its loop, and it stays false if the port cannot be bound.
        if (!this.running) { //未启动
            ((Category) logger).info(new StringBuffer("服务开始,端口").append(port).toString());
            this.port = port;
            try {
                this.serverSocket = new ServerSocket(port);
                this.serverThread = new Thread(this);
                this.running = true;
                this.serverThread.start();
            } catch (IOException e) {
                throw new AppException(e.getMessage());
            }
        }
    }

    /*
     * 使用默认端口启动服务
     */
    public void startOnDefaultPort() throws AppException {
        // Uses the port held in this.port, 1977 unless an earlier start changed it.
        this.start(this.port);
    }

    /*
     * 停止服务
     * @throws AppException
     */
    public void stop() throws AppException {
        if (this.running) {
            try {
                // running is cleared before closing, so the exception accept then throws is not
                // printed and run leaves its loop.
                this.running = false;
                this.serverSocket.close();
                ((Category) logger).info("服务关闭");
            } catch (IOException e) {
                throw new AppException(e.getMessage());
            }
        }
    }

    /**
     * 构造方法
     *
     * @throws AppException 异常
     */
    public SqlServer() throws AppException {
        // The log4j Logger class is resolved once and cached in a static field; the logger is
        // named after that class.
        Class clazz = loggerClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("org.apache.log4j.Logger");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            loggerClass = clazz;
        }
        logger = Logger.getLogger(clazz);
        this.running = false;
        this.port = 1977; // 端口1977
        this.sessions = new HashMap();
        // Configuration is loaded before onInit, and onInit runs inside the constructor, so an
        // override sees subclass fields not yet initialized.
        AppConfig.load();
        this.onInit(); // 初始化动作
    }

    /**
     * 初始化动作，用于实例化执行引擎
     *
     * @throws AppException 异常
     */
    public void onInit() throws AppException {
        // The engine is loaded here, before start can accept any login.
        this.engine = new DatabaseManager();
        this.engine.load(); // 载入数据库
    }

    /**
     * 启动用户请求监听处理
     */
    public void run() {

        ResponseMessage rep;

        for (; this.running; ) {
            Socket socket = null;
            try {
                // Blocks until a client connects; each connection carries a single request, read
                // as one UTF string of XML.
                socket = this.serverSocket.accept(); // 用户请求
                DataInputStream input = new DataInputStream(socket.getInputStream());
                String xml = input.readUTF();
                XmlRequest xmlRequest = new XmlRequest(xml);
                rep = new ResponseMessage();
                if (xmlRequest.command.equals("conn")) { // 连接请求
                    String inst = xmlRequest.getString("inst");
                    String user = xmlRequest.getString("user");
                    String pass = xmlRequest.getString("pass");
                    try {
                        ((Category) logger).info(new StringBuffer("尝试连接数据库,IP(").append(socket.getInetAddress().getHostAddress())
                                .append(") 用户(").append(user).append(") 数据库(").append(inst).append(")").toString());
                        // 实例化用户会话
                        SqlSession session = this.engine.login(inst, user, pass);
                        // 客户机IP
                        session.host = socket.getInetAddress().getHostAddress();
                        // The session is registered under its name, which goes back to the client
                        // as connid and identifies it in later requests.
                        this.sessions.put(session.sessionName, session);
                        rep.put("connid", session.sessionName);
                        rep.success = true;
                        ((Category) logger).info(new StringBuffer("连接成功,连接ID:").append(session.sessionName).toString());
                    } catch (Exception e) {
                        // Any login failure is answered on the same socket with success false and
                        // the exception message.
                        rep.success = false;
                        rep.message = e.getMessage();
                        ((Category) logger).info(new StringBuffer("连接失败:").append(rep.message).toString());
                    }
                    DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                    JdbcResponse.writeXml(output, rep.toXml());
                    output.flush();
                    socket.close();
                } else if (xmlRequest.command.equals("close_conn")) { // 断开请求
                    String connId = xmlRequest.connectionName;
                    try {
                        ((Category) logger).info(new StringBuffer("尝试断开连接,连接ID:").append(connId).toString());
                        ((SqlSession) this.sessions.get(connId)).disconnect();
                        this.sessions.remove(connId);
                        rep.success = true;
                        ((Category) logger).info("断开连接");
                    } catch (Exception e) {
                        rep.success = false;
                        rep.message = e.getMessage();
                        ((Category) logger).info(new StringBuffer("断开连接失败:").append(rep.message).toString());
                    }
                    DataOutputStream d = new DataOutputStream(socket.getOutputStream());
                    JdbcResponse.writeXml(d, rep.toXml());
                    d.flush();
                    socket.close();
                } else { // 其他请求,异步执行
                    String connId = xmlRequest.connectionName; // 连接ID
                    SqlSession session = (SqlSession) this.sessions.get(connId);
                    // The socket is not closed here; the worker thread takes it over, and the loop
                    // returns at once to accept the next client.
                    if (session != null) { // 有效连接
                        (new ClientWorker(session, xmlRequest, socket)).start();
                    } else { // 无效连接
                        rep.success = false;
                        rep.message = "无效连接";
                        DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                        JdbcResponse.writeXml(output, rep.toXml());
                        output.flush();
                        socket.close();
                    }
                }
            } catch (Exception e) {
                // After stop, the closed server socket makes accept throw; the trace is printed
                // only while the service is still running.
                if (this.isRunning()) {
                    e.printStackTrace();
                }
                try {
                    // Also closes the client socket when reading the request or writing the reply
                    // failed.
                    if (socket != null) {
                        socket.close(); // 读请求或应答出错时也关闭
                    }
                } catch (IOException e2) {
                }
            }
        }
    }

    public String resolveInstance(String inst, String user, String pass) {
        return "";
    }

    public void onLog(String msg) {
    }

    /**
     * 服务启动
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        try {
            (new SqlServer()).startOnDefaultPort();
        } catch (AppException e) {
            e.printStackTrace();
        }
    }
}
