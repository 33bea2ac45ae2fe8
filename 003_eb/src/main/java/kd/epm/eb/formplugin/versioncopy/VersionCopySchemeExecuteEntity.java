/*
 * Carries the parameters for one version copy run from the form to whatever executes it. It holds
 * the model, business models and datasets, the source and target version as a code, name and id,
 * the source and target trial lists, and the per-dimension member conditions. It implements
 * Serializable, so instances can be passed or cached as a whole. All state sits in private fields
 * behind plain getters and setters; no setter checks or copies its argument. toString gives a
 * one-line summary for logs.
 */
package kd.epm.eb.formplugin.versioncopy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.versioncopy.VersionCopyConditionDto;

/**
 * 一次版本复制的执行参数：体系、业务模型及其数据集，源和目标版本（编码、名称、ID）、源和目标审计线索
 * （编码、名称、ID），以及各维度的成员条件。
 */
public class VersionCopySchemeExecuteEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The business model ids below are held as a list and begin with room for one entry.
     */
    private Long modelId;

    /**
     * The getter returns this live list, so callers can add to it in place; a setter call replaces
     * the whole list.
     */
    private List<Long> businessModelId = new ArrayList<>(1);

    private List<Dataset> dateSetList = new ArrayList<>(16);

    /** 源版本 */
    private String version_1;
    private String versionName_1;
    private Long version_1_id;

    /** 目标版本 */
    private String version_2;
    private String versionName_2;
    private Long version_2_id;

    /** 源审计线索 */
    private List<String> trial_1 = new ArrayList<>(16);
    private List<String> trialName_1 = new ArrayList<>(16);
    private List<Long> trial_1_ids = new ArrayList<>(16);

    /** 目标审计线索 */
    private List<String> trial_2 = new ArrayList<>(16);
    private List<String> trialName_2 = new ArrayList<>(16);
    private List<Long> trial_2_ids = new ArrayList<>(16);

    /**
     * Only the size of this list appears in toString. For example, three conditions print as
     * "conditions=3".
     */
    private List<VersionCopyConditionDto> versionCopyConditionDtoList = new ArrayList<>(16);

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public List<Long> getBusinessModelId() {
        return businessModelId;
    }

    public void setBusinessModelId(List<Long> businessModelId) {
        this.businessModelId = businessModelId;
    }

    public List<Dataset> getDateSetList() {
        return dateSetList;
    }

    public void setDateSetList(List<Dataset> dateSetList) {
        this.dateSetList = dateSetList;
    }

    public String getVersion_1() {
        return version_1;
    }

    public void setVersion_1(String version_1) {
        this.version_1 = version_1;
    }

    public String getVersionName_1() {
        return versionName_1;
    }

    public void setVersionName_1(String versionName_1) {
        this.versionName_1 = versionName_1;
    }

    public Long getVersion_1_id() {
        return version_1_id;
    }

    public void setVersion_1_id(Long version_1_id) {
        this.version_1_id = version_1_id;
    }

    public String getVersion_2() {
        return version_2;
    }

    public void setVersion_2(String version_2) {
        this.version_2 = version_2;
    }

    public String getVersionName_2() {
        return versionName_2;
    }

    public void setVersionName_2(String versionName_2) {
        this.versionName_2 = versionName_2;
    }

    public Long getVersion_2_id() {
        return version_2_id;
    }

    public void setVersion_2_id(Long version_2_id) {
        this.version_2_id = version_2_id;
    }

    public List<String> getTrial_1() {
        return trial_1;
    }

    public void setTrial_1(List<String> trial_1) {
        this.trial_1 = trial_1;
    }

    public List<String> getTrialName_1() {
        return trialName_1;
    }

    public void setTrialName_1(List<String> trialName_1) {
        this.trialName_1 = trialName_1;
    }

    public List<Long> getTrial_1_ids() {
        return trial_1_ids;
    }

    public void setTrial_1_ids(List<Long> trial_1_ids) {
        this.trial_1_ids = trial_1_ids;
    }

    public List<String> getTrial_2() {
        return trial_2;
    }

    public void setTrial_2(List<String> trial_2) {
        this.trial_2 = trial_2;
    }

    public List<String> getTrialName_2() {
        return trialName_2;
    }

    public void setTrialName_2(List<String> trialName_2) {
        this.trialName_2 = trialName_2;
    }

    public List<Long> getTrial_2_ids() {
        return trial_2_ids;
    }

    public void setTrial_2_ids(List<Long> trial_2_ids) {
        this.trial_2_ids = trial_2_ids;
    }

    public List<VersionCopyConditionDto> getVersionCopyConditionDtoList() {
        return versionCopyConditionDtoList;
    }

    public void setVersionCopyConditionDtoList(List<VersionCopyConditionDto> versionCopyConditionDtoList) {
        this.versionCopyConditionDtoList = versionCopyConditionDtoList;
    }

    @Override
    public String toString() {
        // An example result is "model=1, businessModel=[2], version V1 -> V2, trial [A] -> [B],
        // conditions=3". The lists print in their own toString form.
        return "model=" + modelId + ", businessModel=" + businessModelId + ", version " + version_1 + " -> " + version_2
                + ", trial " + trial_1 + " -> " + trial_2 + ", conditions=" + versionCopyConditionDtoList.size();
    }
}
