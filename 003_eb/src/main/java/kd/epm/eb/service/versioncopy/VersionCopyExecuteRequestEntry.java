/*
 * Holds the parameters of one version copy request as a plain mutable bean: the model and business
 * model numbers, the period, data type and entity number lists, the source and target versions, a
 * filter condition map, and the source and target trial lists. Each getter returns the stored
 * reference and each setter stores the given one, so the caller and this object share the same
 * list and map objects. No field is validated or defaulted, so any of them may be null.
 */
package kd.epm.eb.service.versioncopy;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VersionCopyExecuteRequestEntry implements Serializable {
    /**
     * Set explicitly so the serialized form does not depend on a compiler-computed value. A stream
     * written under one value will not deserialize into a class that declares another.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 模型
     */
    private String modelNumber;
    /**
     * 业务模型
     */
    private String businessModelNumber;
    /**
     * 期间
     */
    private List<String> priodNumbers;
    /**
     * 数据类型
     */
    private List<String> datatypeNumbers;
    /**
     * 源版本
     */
    private String srcVersion;
    /**
     * 目标版本
     */
    private String targetVersion;
    /**
     * 实体
     */
    private List<String> entityNumbers;
    /**
     * 过滤条件
     */
    private Map<String, List<Map<String, String>>> conditionMap;
    /**
     * 源试算组合
     */
    private List<String> srcTrial;
    /**
     * 目标试算组合
     */
    private List<String> tarTrial;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getBusinessModelNumber() {
        return businessModelNumber;
    }

    public void setBusinessModelNumber(String businessModelNumber) {
        this.businessModelNumber = businessModelNumber;
    }

    public List<String> getPriodNumbers() {
        return priodNumbers;
    }

    public void setPriodNumbers(List<String> priodNumbers) {
        this.priodNumbers = priodNumbers;
    }

    public List<String> getDatatypeNumbers() {
        return datatypeNumbers;
    }

    public void setDatatypeNumbers(List<String> datatypeNumbers) {
        this.datatypeNumbers = datatypeNumbers;
    }

    public String getSrcVersion() {
        return srcVersion;
    }

    public void setSrcVersion(String srcVersion) {
        this.srcVersion = srcVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public List<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(List<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }

    /**
     * Returns the live nested map, so changes made through it alter this request. Java
     * serialization of the request also needs every map and list stored here to be serializable.
     */
    public Map<String, List<Map<String, String>>> getConditionMap() {
        return conditionMap;
    }

    public void setConditionMap(Map<String, List<Map<String, String>>> conditionMap) {
        this.conditionMap = conditionMap;
    }

    public List<String> getSrcTrial() {
        return srcTrial;
    }

    public void setSrcTrial(List<String> srcTrial) {
        this.srcTrial = srcTrial;
    }

    public List<String> getTarTrial() {
        return tarTrial;
    }

    public void setTarTrial(List<String> tarTrial) {
        this.tarTrial = tarTrial;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes while lists and maps use their own toString. So a
        // null string prints as 'null' in quotes, but a null list or map prints as a bare null.
        return "VersionCopyExecuteRequestEntry{" +
                "modelNumber='" + modelNumber + '\'' +
                ", businessModelNumber='" + businessModelNumber + '\'' +
                ", priodNumbers=" + priodNumbers +
                ", datatypeNumbers=" + datatypeNumbers +
                ", srcVersion='" + srcVersion + '\'' +
                ", targetVersion='" + targetVersion + '\'' +
                ", entityNumbers=" + entityNumbers +
                ", conditionMap=" + conditionMap +
                ", srcTrial=" + srcTrial +
                ", tarTrial=" + tarTrial +
                '}';
    }
}
