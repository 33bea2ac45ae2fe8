package kd.epm.eb.common.model;

/**
 * 预算控制记录的扩展信息，以 JSON 存于控制记录的 fserialtextjson 列。
 */
public class BgControlRecordExt {

    /**
     * 申请人（用户 id）
     */
    private Long applierId;

    /**
     * This is null until set; no default applier is assumed.
     */
    public Long getApplierId() {
        return applierId;
    }

    public void setApplierId(Long applierId) {
        this.applierId = applierId;
    }
}
