package com.hg.sql;

import java.util.ArrayList;

import com.hg.core.AppException;

/**
 * 配置管理
 *
 */
public class ConfigHolder {
    /**
     * 配置表
     */
    public Table config;

    /**
     * 获得配置表
     *
     * @return Table
     */
    public Table getConfig() {
        return this.config;
    }

    /*
     * 获得配置路径
     * @return String
     */
    protected String getConfDir() {
        // Resolves to the working directory plus "/conf/". If user.dir were unset, String.valueOf
        // would give "null/conf/".
        String home = System.getProperty("user.dir");
        return new StringBuffer(String.valueOf(home)).append("/conf/").toString();
    }

    /**
     * 获得配置数据列表
     *
     * @return ArrayList
     * @throws AppException 异常
     */
    public ArrayList getEntries() throws AppException {
        // Returns a new empty list on every call.
        return new ArrayList();
    }
}
