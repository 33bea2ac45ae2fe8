package kd.epm.eb.common.execanalyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The analysis column types by number, with their flags and texts; an unknown number gives null.
 */
class AnalysePreColTypeTest {

    @Test
    void byNumber() {
        AnalysePreColType rate = AnalysePreColType.getColByNumber("budactrate");
        assertSame(AnalysePreColType.BUD_ACT_RATE, rate);
        assertEquals("预实比", rate.getName());
        assertEquals("实际数/预算编制数的比例。", rate.getDesc());
        assertTrue(rate.getShowDesc());
        assertFalse(rate.getCanCalculate());

        AnalysePreColType occupy = AnalysePreColType.getColByNumber("control_occupy");
        assertTrue(occupy.getControlRefCol());
        assertTrue(occupy.getCheckPerm());
        // the three adjust columns share one label, their numbers tell them apart
        assertEquals(AnalysePreColType.TOTAL_ADJUST.getName(), AnalysePreColType.getColByNumber("total_adjust_adjpst").getName());
        assertSame(AnalysePreColType.TOTAL_ADJUST_ADJPST, AnalysePreColType.getColByNumber("total_adjust_adjpst"));
        assertEquals("", AnalysePreColType.BUDGET.getDesc());
    }

    @Test
    void unknownNumber() {
        assertNull(AnalysePreColType.getColByNumber("BUDGET"));
        assertNull(AnalysePreColType.getColByNumber("amounttotal"));
        assertNull(AnalysePreColType.getColByNumber(null));
    }
}
