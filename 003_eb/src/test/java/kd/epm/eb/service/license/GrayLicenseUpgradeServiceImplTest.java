package kd.epm.eb.service.license;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.UpgradeResult;

/**
 * The gray licence upgrade as the host calls it: it only logs and succeeds.
 */
class GrayLicenseUpgradeServiceImplTest {

    @Test
    void succeeds() {
        UpgradeResult result = new GrayLicenseUpgradeServiceImpl().beforeExecuteSqlWithResult("1", "1", "epm", "x.sql");
        assertTrue(result.isSuccess());
        // Success carries no error info at all: null, not an empty text.
        assertNull(result.getErrorInfo());
    }
}
