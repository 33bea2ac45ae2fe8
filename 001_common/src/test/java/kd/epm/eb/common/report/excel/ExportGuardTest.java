package kd.epm.eb.common.report.excel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.report.excel.constants.ExportExcelConstants;
import kd.epm.eb.common.report.excel.exception.KDEpmExportCancelException;
import kd.epm.eb.common.report.excel.exception.KDEpmExportMaxException;
import kd.epm.eb.common.report.excel.exception.KDEpmExportTimeoutException;

/**
 * The export guards: an export past its time, past its size or cancelled ends with its own exception; within them nothing.
 */
class ExportGuardTest {

    // Export log ids are global ids (longs beyond the int range), as the cached id set is read back untyped.
    private final ExportExceptionHelper helper = ExportExceptionHelper.getInstance();

    @Test
    void guards() throws InterruptedException {
        // Within the limits: the export's time marker is set, the size is at the maximum, nobody cancelled it.
        helper.setTimeout("18680000000000501", ExportExcelConstants.EXPORT_TIMEOUT);
        // This passes because 501 has a live time marker and has not been cancelled yet.
        assertDoesNotThrow(() -> helper.judgeExportCancel(18680000000000501L));
        assertDoesNotThrow(() -> helper.judgeMaxExportSize(ExportExcelConstants.EXPORT_MAX_CELL_SIZE, ExportExcelConstants.EXPORT_MAX_CELL_SIZE));

        // Past the size.
        assertThrows(KDEpmExportMaxException.class,
                () -> helper.judgeMaxExportSize(ExportExcelConstants.EXPORT_MAX_CELL_SIZE + 1, ExportExcelConstants.EXPORT_MAX_CELL_SIZE));

        // Past the time: the one-second marker has expired.
        helper.setTimeout("18680000000000502", 1);
        // Sleep a little past the one-second marker. Waiting exactly one second could still find
        // it alive.
        Thread.sleep(1100);
        assertThrows(KDEpmExportTimeoutException.class, () -> helper.judgeTimeout(18680000000000502L));

        // Cancelled.
        helper.cacheCancelExportLogIds(Collections.singleton(18680000000000501L));
        assertTrue(helper.exportLogIsCancel(18680000000000501L));
        // judgeExportCancel checks time first, so this reports cancel only while 501's marker set
        // above is still alive.
        assertThrows(KDEpmExportCancelException.class, () -> helper.judgeExportCancel(18680000000000501L));
    }

    @Test
    void timeoutComesBeforeCancelAndNoIdPasses() {
        // 601 gets no time marker, so the timeout check fires before the cancel check.
        helper.cacheCancelExportLogIds(Collections.singleton(18680000000000601L));
        // No time marker for 601: a timeout is reported although it was also cancelled.
        assertThrows(KDEpmExportTimeoutException.class, () -> helper.judgeExportCancel(18680000000000601L));
        // An export without a log id is never judged.
        assertDoesNotThrow(() -> helper.judgeExportCancel(0L));
        // Both 0 and null count as no log id and are never judged.
        assertDoesNotThrow(() -> helper.judgeExportCancel(null));
    }
}
