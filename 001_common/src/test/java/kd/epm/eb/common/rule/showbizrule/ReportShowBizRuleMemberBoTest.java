/*
 * Averages the BigDecimals 0.30000000000000004 and 1, exact mean 0.65000000000000002, and expects
 * compareTo to find it equal to 0.65, so the excess digits must be rounded away.
 */
package kd.epm.eb.common.rule.showbizrule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.enums.AggType;
import kd.epm.eb.common.enums.RealDataType;

class ReportShowBizRuleMemberBoTest {

    @Test
    void averageOfValuesWithManyDecimalsIsRounded() {
        ReportShowBizRuleMemberBo bo = new ReportShowBizRuleMemberBo();
        bo.setDataType(RealDataType.BigDecimal);
        bo.setAggType(AggType.AVG);
        bo.addValue("0.30000000000000004");
        bo.addValue("1");
        assertEquals(0, new BigDecimal("0.65").compareTo((BigDecimal) bo.getValue()));
    }
}
