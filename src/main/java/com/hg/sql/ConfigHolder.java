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
    public TableModel2 config;

    /**
     * 获得配置表
     *
     * @return TableModel2
     */
    public TableModel2 getConfig() {
        return this.config;
    }

    /*
     * 获得配置路径
     * @return String
     */
    protected String getConfDir() {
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
        return new ArrayList();
    }
}
