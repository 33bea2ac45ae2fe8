package kd.bos.service.upgrade;

/** Stand-in for the host platform's upgrade service: called by name when the application is upgraded, before its SQL runs, and reports the outcome. */
public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
