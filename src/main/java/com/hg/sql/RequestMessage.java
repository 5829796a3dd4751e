/*
 * Plain holder for one request: tag, connection ID, action and payload strings, plus a retry count
 * and priority that both start at zero.
 */
package com.hg.sql;

/**
 * 请求消息
 *
 */
public class RequestMessage {
    /**
     * 标识
     */
    public String tag;
    /**
     * 连接ID
     */
    public String connId;
    /**
     * 动作
     */
    public String action;
    /**
     * 有效载荷
     */
    public String payload;

    /**
     * 重试次数
     */
    public int retries;

    /**
     * 优先级
     */
    public int priority;

    /**
     * 构造方法
     */
    public RequestMessage() {
        this.retries = 0;
        this.priority = 0;
    }
}
