/*
 * Builds engine error text either directly or from a numeric code, whose template in MESSAGES gets
 * its {0}, {1}… placeholders filled from the arguments.
 */
package com.hg.core;

/**
 * The checked exception of the whole engine.
 */
public class AppException extends Exception {
    private static final String[] MESSAGES = {
        null, null, null, null,
        "函数{0}的第{1}个参数不是记录集",
        "函数{0}的参数过多",
        "查询列表为空"
    };

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public AppException(String code, String[] args) {
        super(format(code, args));
    }

    private static String format(String code, String[] args) {
        int n = Integer.parseInt(code);
        // Codes 0–3, which hold null, and codes past the table fall back to 错误 plus the code, so
        // "9" gives 错误9. A code that is not an integer makes parseInt throw NumberFormatException.
        String text = n < MESSAGES.length && MESSAGES[n] != null ? MESSAGES[n] : "错误" + code;
        for (int i = 0; i < args.length; i++) {
            // Replaces every occurrence of {i}, so code "4" with {"sum","2"} gives
            // 函数sum的第2个参数不是记录集.
            text = text.replace("{" + i + "}", args[i]);
        }
        return text;
    }
}
