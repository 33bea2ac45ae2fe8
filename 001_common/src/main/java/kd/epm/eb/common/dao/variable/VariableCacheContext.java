/*
 * Keeps one cache snapshot: the variables keyed by their number, plus the version id the snapshot
 * was built from.
 */
package kd.epm.eb.common.dao.variable;

import java.util.Collections;
import java.util.Map;

/**
 * 一个业务模型的变量缓存：变量（按编码）及其所基于的缓存版本号。
 */
public class VariableCacheContext {

    /**
     * Starts as an empty string, and the map starts as an immutable empty map, so a fresh context
     * returns no null from either getter until a setter stores one.
     */
    private String versionId = "";

    private Map<String, VariableDto> variableDtoMap = Collections.emptyMap();

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public Map<String, VariableDto> getVariableDtoMap() {
        return variableDtoMap;
    }

    public void setVariableDtoMap(Map<String, VariableDto> variableDtoMap) {
        this.variableDtoMap = variableDtoMap;
    }
}
