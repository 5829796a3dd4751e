<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8"
    import="com.hg.db.Field,com.hg.db.Row,com.hg.db.RowSet" %>
<%!
  static String h(Object o) {
    return o == null ? "" : String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
%>
<html>
<head><title>SQL</title></head>
<body>
<form method="post" action="SqlCmd">
  <textarea name="cmd" rows="6" cols="80"></textarea><br>
  <input type="submit" value="执行">
</form>
<p><%= h(request.getAttribute("msg")) %></p>
<%
  RowSet rowSet = (RowSet) request.getAttribute("rowSet");
  if (rowSet != null) {
%>
<table border="1">
  <tr>
<%  for (int j = 0; j < rowSet.fields.size(); j++) { %>
    <th><%= h(((Field) rowSet.fields.get(j)).getShortName()) %></th>
<%  } %>
  </tr>
<%  for (int i = 0; i < rowSet.size(); i++) {
      Row row = rowSet.get(i); %>
  <tr>
<%    for (int j = 0; j < rowSet.fields.size(); j++) { %>
    <td><%= h(row.getString(((Field) rowSet.fields.get(j)).name, "")) %></td>
<%    } %>
  </tr>
<%  } %>
</table>
<%  rowSet.clear();
  } %>
</body>
</html>
