/*
 * Collects errors under keys such as row indexes, in the order the keys first appear.
 */
package kd.epm.eb.olap.service.view.valid;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 校验结果：出错的键（如导入行号）-> 错误信息，按加入顺序；没有错误时 isOk。
 */
public class ValidResult<T> {

    private final Map<T, String> validResultMap = new LinkedHashMap<>(16);

    public boolean isOk() {
        return validResultMap.isEmpty();
    }

    /**
     * 记一个错误；同一个键的多个错误用换行连接
     */
    public void addError(T key, String message) {
        // Errors for the same key are joined. For example, "x" followed by "y" under key "3" gives
        // "x\r\ny".
        validResultMap.merge(key, message, (a, b) -> a + "\r\n" + b);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<T, String> getValidResultMap() {
        return validResultMap;
    }
}
