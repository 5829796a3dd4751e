/*
 * Creates a schema in HTTP mode that counts as initialized at once and holds a URL string.
 */
package com.hg.appdb;

import com.hg.sql.Schema;

public class HttpSource extends Schema {
    public String url = "";

    public HttpSource(String schemaName, String url) {
        super(schemaName);
        initialized = true;
        mode = "HTTP";
        this.url = url;
    }
}
