/*
 * Holds one dataset id for a report comparison.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;

/**
 * 报表校验（版本对比）的范围：对比的报表所在的数据集。
 */
public class ReportCheckRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0L rather than null, so reading it before setDatasetId gives 0.
     */
    private Long datasetId = 0L;

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }
}
