package kd.epm.eb.common.bgmddatalock;

import java.util.Collections;
import java.util.Set;

import kd.epm.eb.common.bgmddatalock.v2.DataLockService;
import kd.epm.eb.common.bgmddatalock.v2.IDataLockChecker;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * Data locks of a business model asked about ranges of cells, on the lock checker that
 * DataLockService keeps per model and business model (its lock cases and their details).
 */
public class BgmdDataLockService {

    /**
     * Eager singleton with no state of its own; the checkers are kept by DataLockService.
     */
    private static final BgmdDataLockService service = new BgmdDataLockService();

    private BgmdDataLockService() {
    }

    public static BgmdDataLockService getInstance() {
        return service;
    }

    /**
     * The locks of the business model; null when the model or business model is missing (then
     * nothing counts as locked).
     */
    public IBgmdDataLockCache getDataLockCache(Long modelId, Long busModelId) {
        // The returned lambda holds on to this checker; a later call looks the checker up again.
        IDataLockChecker checker = DataLockService.getInstance().getCheckerByBizModel(modelId, busModelId);
        if (checker == null) {
            return null;
        }
        return scope -> {
            // A lock dimension the range gives no member of leaves the range without cells.
            Set<String> periods = scope.getOrDefault(SysDimensionEnum.BudgetPeriod.getNumber(), Collections.emptySet());
            Set<String> versions = scope.getOrDefault(SysDimensionEnum.Version.getNumber(), Collections.emptySet());
            Set<String> dataTypes = scope.getOrDefault(SysDimensionEnum.DataType.getNumber(), Collections.emptySet());
            Set<String> auditTrails = scope.getOrDefault(SysDimensionEnum.AuditTrail.getNumber(), Collections.emptySet());
            Set<String> entities = scope.getOrDefault(SysDimensionEnum.Entity.getNumber(), Collections.emptySet());
            // Dimensions in the range other than these five are ignored, and an empty range is
            // never locked. The loops stop at the first locked cell, but may make as many checks
            // as the five set sizes multiplied, e.g. 12 periods x 2 versions x 1 x 1 x 50 entities
            // = 1200 checks.
            for (String period : periods) {
                for (String version : versions) {
                    for (String dataType : dataTypes) {
                        for (String auditTrail : auditTrails) {
                            for (String entity : entities) {
                                if (checker.isDataLock(period, version, dataType, auditTrail, entity)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        };
    }
}
