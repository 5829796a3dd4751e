/*
 * Generates Java source for a bean class from a list of Field objects: string members, a map
 * constructor, toMap, toBeanList and toRowSet, the same shape as the record classes. The
 * constructor queues the imports the generated text needs, generateCode builds the member text,
 * and main sets up a FieldBean and calls writeFile. toPascalCase and stripPrefix are standalone
 * helpers that reshape underscore names.
 */
package com.hg.core;

import com.hg.db.Field;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;

public class BeanGenerator extends CodeGenBase {
    public ArrayList fields = new ArrayList();

    /**
     * Sets up a FieldBean class in com.hg.db with fields name (VARCHAR) and type (INTEGER); only
     * IOException from writeFile is caught and printed.
     */
    public static void main(String[] args) {
        BeanGenerator bean = new BeanGenerator();
        bean.packageName = "com.hg.db";
        bean.className = "FieldBean";
        bean.fileClassName = bean.className;
        bean.fields.add(new Field("name", Types.VARCHAR));
        bean.fields.add(new Field("type", Types.INTEGER));

        try {
            bean.writeFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * These imports go into the generated source, which refers to Types, ArrayList, HashMap,
     * AppException and the com.hg.db classes.
     */
    public BeanGenerator() {
        imports.add("com.hg.core.AppException");
        imports.add("com.hg.db.Field");
        imports.add("com.hg.db.Row");
        imports.add("com.hg.db.RowSet");
        imports.add("java.sql.Types");
        imports.add("java.util.ArrayList");
        imports.add("java.util.HashMap");
    }

 /**
  * Each underscore part gets its first letter upper-cased and the rest lower-cased, e.g.
  * "F_SET_NAME" splits into F, SET, NAME and gives "FSetName". An empty part, as in "A__B" or a
  * leading underscore, makes substring(0,1) throw StringIndexOutOfBoundsException. Trailing
  * underscores are dropped by split and cause no error.
  */
 public static String toPascalCase(String name){
     String result = "";

     String[] nameParts = name.split("_");

     for(int i = 0; i < nameParts.length; i++){
         result += nameParts[i].substring(0,1).toUpperCase() + nameParts[i].substring(1).toUpperCase().toLowerCase();
     }
     return result;
 }

 // Drops the part before the first underscore, e.g. "F_SET_NAME" -> "SET_NAME"
 public static String stripPrefix(String fieldName) {
     String result = "";

     // split drops trailing empty parts, so "F_" yields one part and is returned unchanged, while
     // "A__B" yields A, empty, B and gives "_B".
     String[] names = fieldName.split("_");
     if (names.length > 1) {
         for (int i = 1; i < names.length; i++) {
             result += "_" + names[i];
         }
         return result.substring(1);
     }
     else {
         return fieldName;
     }
 }

    /**
     * Returns only the member text, with no package, import or class lines. Every field becomes a
     * public String named by the lower-cased field name and keyed by the upper-cased one, e.g.
     * field "name" gives member name and key "NAME". Two names that differ only in case therefore
     * produce duplicate members.
     */
    public String generateCode() {
        StringBuffer classDef = new StringBuffer();

        Field field;
        for (int i = 0; i < fields.size(); i++){
            field = (Field) fields.get(i);
            classDef.append("    /**\n");
            classDef.append("     * " + field.name + "\n");
            classDef.append("     */\n");
            classDef.append("    public String " + field.name.toLowerCase() + " = \"\";\n");
        }
        classDef.append("    /**\n");
        classDef.append("     * 构造器\n");
        classDef.append("     */\n");
        classDef.append("    public " + className + " () {\n");
        classDef.append("    }\n");
        classDef.append("    /**\n");
        classDef.append("     * 由HashMap生成Bean\n");
        classDef.append("     * @param map\n");
        classDef.append("     */\n");
        classDef.append("    public " + className + " (HashMap map) {\n");
        for (int i = 0; i < fields.size(); i++){
            field = (Field) fields.get(i);
            // The generated constructor casts each value to String, so the map entries for these
            // keys must be strings or null.
            classDef.append("        this." + field.name.toLowerCase() + " = (String) map.get(\"" + field.name.toUpperCase() + "\");\n");
        }
        classDef.append("    }\n");
        classDef.append("    /**\n");
        classDef.append("     * 转换为HashMap\n");
        classDef.append("     */\n");
        classDef.append("    public HashMap toMap() {\n");
        classDef.append("        HashMap map = new HashMap();\n");

        for (int i = 0; i < fields.size(); i++){
            field = (Field) fields.get(i);
            classDef.append("        map.put(\"" + field.name.toUpperCase() + "\", this." + field.name.toLowerCase() + ");\n");
        }
        classDef.append("        return map;\n");
        classDef.append("    }\n");
        classDef.append("    /**\n");
        classDef.append("     * 转换为Bean列表\n");
        classDef.append("     * @param rowSet\n");
        classDef.append("     * @return\n");
        classDef.append("     */\n");
        classDef.append("    public static ArrayList toBeanList(RowSet rowSet) throws AppException {\n");
        classDef.append("        ArrayList beanList = new ArrayList();\n");
        classDef.append("        " + className + " bean;\n");
        classDef.append("        for (int i = 0; i < rowSet.size(); i++) {\n");
        classDef.append("            bean = new " + className + "(rowSet.get(i).data);\n");
        classDef.append("            beanList.add(bean);\n");
        classDef.append("        }\n");
        classDef.append("        return beanList;\n");
        classDef.append("    }\n");
        classDef.append("    /**\n");
        classDef.append("     * 转换为RowSet\n");
        classDef.append("     * @param rowSet\n");
        classDef.append("     * @return\n");
        classDef.append("     */\n");
        classDef.append("    public static RowSet toRowSet(ArrayList beanList) throws AppException {\n");
        classDef.append("        " + className + " bean;\n");
        classDef.append("        ArrayList fields = new ArrayList();\n");

        // Every column is declared VARCHAR whatever the field's type, matching the String members;
        // the INTEGER type field in main still becomes a String member and a VARCHAR column.
        for (int i = 0; i < fields.size(); i++){
            field = (Field) fields.get(i);
            classDef.append("        fields.add(new Field(\"" + field.name.toUpperCase() + "\", Types.VARCHAR));\n");
        }
        classDef.append("        RowSet rowSet = new RowSet(fields);\n");
        classDef.append("        for (int i = 0; i < beanList.size(); i++) {\n");
        classDef.append("            bean = (" + className + ") beanList.get(i);\n");
        classDef.append("            rowSet.add(new Row(bean.toMap()));\n");
        classDef.append("        }\n");
        classDef.append("        return rowSet;\n");
        classDef.append("    }\n");
        return classDef.toString();
    }
}
