package kd.epm.eb.common.execanalyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * The analysis column types by number, with their texts; an unknown number (or a constant's name) gives null.
 */
class AnalysePreColTypeTest {

    @Test
    void byNumber() {
        AnalysePreColType rate = AnalysePreColType.getColByNumber("budactrate");
        assertSame(AnalysePreColType.BUD_ACT_RATE, rate);
        assertEquals("预实比", rate.getName());
        assertEquals("实际数/预算编制数的比例。", rate.getDesc());
        // the three adjust columns share one label, their numbers tell them apart
        assertEquals(AnalysePreColType.TOTAL_ADJUST.getName(), AnalysePreColType.getColByNumber("total_adjust_adjpst").getName());
        assertSame(AnalysePreColType.TOTAL_ADJUST_ADJPST, AnalysePreColType.getColByNumber("total_adjust_adjpst"));
        assertNull(AnalysePreColType.getColByNumber("BUDGET"));
    }
}
