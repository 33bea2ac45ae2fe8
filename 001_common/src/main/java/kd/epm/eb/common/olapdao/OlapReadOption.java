/*
 * Mutable flags for one OLAP read, set by the caller and read back through the getters.
 * excludeNull, useDynamicCalcV2 and dataLimit start true. excludeDynamicCalcResult,
 * excludeNullOrDefault and useDistinct start false. A new instance therefore excludes null values,
 * reads aggregated results and applies OLAP data permissions unless a caller turns these off.
 */
package kd.epm.eb.common.olapdao;

public class OlapReadOption {
    /**
     * 排除关联计算结果
     */
    private boolean excludeDynamicCalcResult;
    /**
     * 排除空值
     */
    private boolean excludeNull=true;
    /**
     * 排除默认值
     */
    private boolean excludeNullOrDefault;
    /**
     * 是否去重
     */
    private boolean useDistinct;
    /**
     * 是否读取聚合结果
     */
    private boolean useDynamicCalcV2=true;

    /**
     * 开启olap数据权限
     */
    private boolean  dataLimit = true;


    public boolean isExcludeDynamicCalcResult() {
        return excludeDynamicCalcResult;
    }

    public void setExcludeDynamicCalcResult(boolean excludeDynamicCalcResult) {
        this.excludeDynamicCalcResult = excludeDynamicCalcResult;
    }

    public boolean isExcludeNull() {
        return excludeNull;
    }

    /**
     * Defaults to true, unlike the other exclude flags, so nulls are left out unless this is set
     * to false.
     */
    public void setExcludeNull(boolean excludeNull) {
        this.excludeNull = excludeNull;
    }

    public boolean isExcludeNullOrDefault() {
        return excludeNullOrDefault;
    }

    public void setExcludeNullOrDefault(boolean excludeNullOrDefault) {
        this.excludeNullOrDefault = excludeNullOrDefault;
    }

    public boolean isUseDistinct() {
        return useDistinct;
    }

    public void setUseDistinct(boolean useDistinct) {
        this.useDistinct = useDistinct;
    }

    public boolean isUseDynamicCalcV2() {
        return useDynamicCalcV2;
    }

    public void setUseDynamicCalcV2(boolean useDynamicCalcV2) {
        this.useDynamicCalcV2 = useDynamicCalcV2;
    }

    public boolean isDataLimit() {
        return dataLimit;
    }

    /**
     * Defaults to true; a read without data permissions needs an explicit false here.
     */
    public void setDataLimit(boolean dataLimit) {
        this.dataLimit = dataLimit;
    }
}
