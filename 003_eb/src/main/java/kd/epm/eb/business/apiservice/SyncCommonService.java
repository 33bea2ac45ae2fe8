/*
 * Looks up a model record's id, number and name by its display number, through one shared instance
 * created when the class loads.
 */
package kd.epm.eb.business.apiservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 对外接口服务的公共查询。
 */
public class SyncCommonService {

    private static final SyncCommonService INSTANCE = new SyncCommonService();

    public static SyncCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 按显示编码（shownumber）取体系（id, number, name）；没有该编码的体系时为 null
     */
    public DynamicObject getModelObj(String modelNumber) {
        // Runs queryOne on epm_model with shownumber equal to the argument; the filter is built on
        // each call, so the instance keeps no state.
        return QueryServiceHelper.queryOne("epm_model", "id,number,name",
                new QFilter("shownumber", QCP.equals, modelNumber).toArray());
    }
}
