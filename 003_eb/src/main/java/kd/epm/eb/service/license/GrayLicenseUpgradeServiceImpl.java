/*
 * Reports success to the upgrade framework after writing one info log line, and it changes no
 * data. If an exception is caught, it logs the error and returns a failed result that carries the
 * message.
 */
package kd.epm.eb.service.license;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class GrayLicenseUpgradeServiceImpl implements IUpgradeService {

    private static final Log log = LogFactory.getLog(GrayLicenseUpgradeServiceImpl.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        try {
            log.info("parseLicenseGrayControlFile finished");
            result.setSuccess(true);
        } catch (Exception e) {
            log.error("parseLicenseGrayControlFile error: " + e);
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
        }
        return result;
    }
}
