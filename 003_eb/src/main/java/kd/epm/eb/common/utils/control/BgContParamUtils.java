/*
 * Reads a bill type's budget-control flags into a five-slot boolean array and offers one getter
 * per slot. getManagerParam picks the single parameter row that applies to an org. The getters
 * tolerate null or short arrays, so an array that is absent or too short reads as all false.
 */
package kd.epm.eb.common.utils.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据类型的预算控制参数（实体 eb_bgcontrolparam，按单据类型与组织设置；组织为空的一行适用于所有组织）。
 * 参数以布尔数组传递，下标见本类常量；没有参数行时全部为 false（不控制）。
 */
public class BgContParamUtils {

    public static final String ENTITY = "eb_bgcontrolparam";

    public static final int CONTROL = 0;
    public static final int SHOW_BALANCE = 1;
    public static final int SHOW_CHECK_MEM_PERMISSION = 2;
    public static final int SHOW_BEYOND_MESSAGE = 3;
    public static final int CAN_BEYOND = 4;
    public static final int PARAM_SIZE = 5;

    private BgContParamUtils() {
    }

    /**
     * 组织自己的参数行优先，其次是不指定组织的参数行
     */
    public static boolean[] getManagerParam(String entityNumber, Long orgUnitId) {
        // All flags default to false, so with no matching row nothing is controlled.
        boolean[] params = new boolean[PARAM_SIZE];
        DynamicObject row = null;
        // An exact org match stops the loop at once. A row with org 0 is remembered but the loop
        // goes on looking for an exact match, and among several org-0 rows the last one read wins.
        // With rows for org 0 and org 5, org 5 gets its own row, org 7 gets the org-0 row, and a
        // null org gets the org-0 row.
        for (DynamicObject p : QueryServiceHelper.query(ENTITY, "org.id,iscontrol,showbalance,showcheckmemperm,showbeyondmsg,canbeyond",
                new QFilter("entitynumber", "=", entityNumber).toArray())) {
            long org = p.getLong("org.id");
            // The null check comes first because comparing a long with a null Long would throw on
            // unboxing.
            if (orgUnitId != null && org == orgUnitId) {
                row = p;
                break;
            }
            if (org == 0L) {
                row = p;
            }
        }
        if (row != null) {
            params[CONTROL] = row.getBoolean("iscontrol");
            params[SHOW_BALANCE] = row.getBoolean("showbalance");
            params[SHOW_CHECK_MEM_PERMISSION] = row.getBoolean("showcheckmemperm");
            params[SHOW_BEYOND_MESSAGE] = row.getBoolean("showbeyondmsg");
            params[CAN_BEYOND] = row.getBoolean("canbeyond");
        }
        return params;
    }

    public static boolean isControl(boolean[] params) {
        return get(params, CONTROL);
    }

    public static boolean isShowBalance(boolean[] params) {
        return get(params, SHOW_BALANCE);
    }

    public static boolean isShowCheckMemPermission(boolean[] params) {
        return get(params, SHOW_CHECK_MEM_PERMISSION);
    }

    public static boolean isShowBeyondMessage(boolean[] params) {
        return get(params, SHOW_BEYOND_MESSAGE);
    }

    public static boolean isCanBeyond(boolean[] params) {
        return get(params, CAN_BEYOND);
    }

    /**
     * Gives false for a null array or an index beyond its length, instead of throwing.
     */
    private static boolean get(boolean[] params, int index) {
        return params != null && params.length > index && params[index];
    }
}
