/*
 * Runs the web app in a Jetty server started once for the class and drives it the way a browser
 * would. Each command is posted as the GBK-encoded form field cmd, and the reply page is searched
 * for the console's status messages. The session cookie the server sets for a named client is kept
 * in a static map and sent back on that client's later posts, so each client keeps its own server
 * session across calls.
 */
package com.hg;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app (web.xml + HttpSqlCmd.jsp) in an embedded Jetty 9.4 on a free loopback port.
 */
public class SqlCmdServletTest {
  /**
   * One charset for both directions: commands are encoded in it, replies are decoded with it, and
   * post checks that the reply's content type names it.
   */
  private static final Charset GBK = Charset.forName("GBK");
  private static Server server;
  private static String base;
  /** client name -> its session cookie */
  private static final Map<String, String> cookies = new HashMap<>();

  @BeforeClass
  public static void startJetty() throws Exception {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; the port actually bound is read back after start to
    // build base.
    connector.setPort(0);
    server.addConnector(connector);
    // JSP support comes in through the annotation scan of the container initialisers
    Configuration.ClassList.setServerDefault(server).addBefore(
        "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
        "org.eclipse.jetty.annotations.AnnotationConfiguration");
    WebAppContext app = new WebAppContext("src/main/webapp", "/");
    // The web app's class loader asks the test class path first, so the pages run on the same
    // project classes as the tests.
    app.setParentLoaderPriority(true);
    // Only apache-jsp jars on the container class path are scanned, which is enough to find the
    // JSP initialiser.
    app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
    server.setHandler(app);
    server.start();
    base = "http://127.0.0.1:" + connector.getLocalPort() + "/SqlCmd";
  }

  @AfterClass
  public static void stopJetty() throws Exception {
    server.stop();
  }

  private static String post(String cmd) throws Exception {
    return post("a", cmd);
  }

  /**
   * A client's first post goes without a cookie. Only the name=value part before the first ';' of
   * Set-Cookie is kept. A status other than 200, or a content type without GBK, fails the test
   * before the body is read.
   */
  private static String post(String client, String cmd) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setDoOutput(true);
    if (cookies.containsKey(client)) {
      c.setRequestProperty("Cookie", cookies.get(client));
    }
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = c.getOutputStream()) {
      out.write(("cmd=" + URLEncoder.encode(cmd, "GBK")).getBytes(GBK));
    }
    assertEquals(200, c.getResponseCode());
    if (c.getHeaderField("Set-Cookie") != null) {
      cookies.put(client, c.getHeaderField("Set-Cookie").split(";")[0]);
    }
    assertTrue(c.getContentType().toUpperCase().contains("GBK"));
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), GBK);
    }
  }

  @Test
  public void commandsAnswerInThePage() throws Exception {
    // Before any connect, disconnect only reports that there is none; a connect without @database
    // logs into the manager.
    assertTrue(post("disconnect").contains("未连接!"));
    String page = post("connect sa/sa@sample");
    // The page writes the message's angle brackets as HTML entities.
    assertTrue(page, page.contains("数据库&lt;sample&gt;已连接!"));
    assertTrue(page.contains("name=\"cmd\""));
    assertTrue(post("select * from sys.v_schema").contains("执行错误:测试版过期!"));
    assertTrue(post("disconnect").contains("连接断开!"));
    assertTrue(post("select 1").contains("未连接!"));
    assertTrue(post("connect sa/bad@sample").contains("连接数据库&lt;sample&gt;失败,口令错误！"));
    assertTrue(post("connect sa/sa").contains("管理器已连接!"));
    assertTrue(post("disconnect").contains("连接断开!"));
  }

  @Test
  public void eachClientHasItsOwnConnection() throws Exception {
    assertTrue(post("b", "connect sa/sa@sample").contains("已连接!"));
    // Client c never connected, so it stays unconnected while b is connected.
    assertTrue(post("c", "select 1").contains("未连接!"));
    assertTrue(post("c", "disconnect").contains("未连接!"));
    assertTrue(post("b", "select 1").contains("测试版过期!"));
    assertTrue(post("b", "disconnect").contains("连接断开!"));
  }
}
