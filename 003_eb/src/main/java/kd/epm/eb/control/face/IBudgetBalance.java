/*
 * Describes one budget cell as callers see it: the members that fix the cell, its available amount
 * and the control setting it falls under. A caller sets an adjustment first and then asks
 * getAdjustCheckBeyond, while toMap flattens members and figures into one keyed map.
 */
package kd.epm.eb.control.face;

import java.math.BigDecimal;
import java.util.Map;

import kd.epm.eb.control.impl.ControlSetting;

/**
 * 一个预算单元（每个控制维度一个成员）的预算余额：预算数取自多维数据库，占用与执行取自预算控制记录，
 * 可用余额 = 预算 - 占用 - 执行。
 */
public interface IBudgetBalance {

    /**
     * 维度编码 -> 成员编码
     */
    Map<String, String> getMembers();

    BigDecimal getBalance();

    /**
     * 该单元所属单据类型的控制设置；按成员查询时为体系的默认设置（不允许超预算）
     */
    ControlSetting getSetting();

    /**
     * 调整值：调整单对该单元预算的增减
     */
    void setAdjustAmount(BigDecimal adjustAmount);

    /**
     * 加上调整值后可用余额是否小于 0
     */
    boolean getAdjustCheckBeyond();

    /**
     * 以 BgControlConstant 的键（budget、actual.occupation、actual.execute、balance、entity.number…）展开
     */
    Map<String, Object> toMap();
}
