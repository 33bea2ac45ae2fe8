/*
 * Static entry point for adjustment bills: a map from every AdjustBillEnum value to its own
 * AdjustBillOlapServiceImpl, built once when the class loads, plus two parameter lookups that pick
 * a parameter by bill type.
 */
package kd.epm.eb.business.adjust;

import java.util.EnumMap;
import java.util.Map;

import kd.epm.eb.business.adjust.service.AdjustBillOlapServiceImpl;
import kd.epm.eb.business.adjust.service.IAdjustBillService;
import kd.epm.eb.common.adjust.AdjustBillEnum;
import kd.epm.eb.common.constant.AdjustConstant;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;

/**
 * 调整单服务入口：按业务类型取多维数据服务，读调整单参数。
 */
public class AdjustHelper {

    private static final Map<AdjustBillEnum, IAdjustBillService> SERVICES = new EnumMap<>(AdjustBillEnum.class);

    static {
        for (AdjustBillEnum billEnum : AdjustBillEnum.values()) {
            // One service object per bill type is built here and shared, so getInstance returns
            // the same object on every call.
            SERVICES.put(billEnum, new AdjustBillOlapServiceImpl(billEnum));
        }
    }

    private AdjustHelper() {
    }

    public static IAdjustBillService getInstance(AdjustBillEnum billEnum) {
        return SERVICES.get(billEnum);
    }

    /**
     * 调整后预算数是否允许为负数：调整单取参数 BG003，调剂单取 BG006
     */
    public static boolean isAllowNegative(Long modelId, String billType) {
        // Any bill type other than the adjust type, including an unknown one, reads the regulate
        // parameter.
        ParamEnum param = AdjustConstant.ADJUST_TYPE.equals(billType) ? ParamEnum.BG003 : ParamEnum.BG006;
        return ParamQueryServiceHelper.getBoolean(modelId, param);
    }

    /**
     * 同一单据是否允许调整相同维度组合：调整单取参数 BG051，调剂单取 BG053
     */
    public static boolean isAllowSameDims(Long modelId, String billType) {
        // As above, every type other than the adjust type falls to the regulate parameter.
        ParamEnum param = AdjustConstant.ADJUST_TYPE.equals(billType) ? ParamEnum.BG051 : ParamEnum.BG053;
        return ParamQueryServiceHelper.getBoolean(modelId, param);
    }
}
