/*
 * Answers two questions at runtime: can a class be loaded, and is the implementation version of
 * the package that holds it at or above a required version. Each answer is stored as
 * "true"/"false" text in the shared Cache. hasClass loads the class itself.
 * checkPkgVersionOverOrDefault calls checkPkgVersion, which reads the package's implementation
 * version and compares it through VersionUtils.compareVersion. Callers reach the single instance
 * through getInstance.
 */
package kd.epm.eb.common.utils.pkgversioncheck;

import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.VersionUtils;
import kd.epm.eb.common.utils.cache.Cache;

/**
 *
 * 检验依赖包版本
 *
 *
 */
public class PkgVersionCheckService {

    private static final Log log = LogFactory.getLog(PkgVersionCheckService.class);

    public static final String TEST_CLASS_NAME = "kd.bos.olap.dataSources.MetadataCommandInfo";

    public static final String DYNAMIC_STORE_C_VERSION = "2.8.3";

    public static final String DYNAMIC_STORE_S_VERSION = "9.2.5";

    /**
     * 单例
     */
    private static class InnerClass {
        /**
         * Holder idiom: the JVM creates the instance the first time InnerClass is touched, which
         * is on the first getInstance call, and class initialization makes that creation happen
         * once.
         */
        private static final PkgVersionCheckService instance = new PkgVersionCheckService();
    }

    public static PkgVersionCheckService getInstance() {
        return InnerClass.instance;
    }

    private PkgVersionCheckService() {
    }
    /**
     * Returns false when the cache itself throws, because check keeps its initial value; the final
     * info log runs on both cache hits and misses.
     */
    public boolean hasClass(String className) {
        boolean check = false;
        try {
            // hasClass and checkPkgVersionOverOrDefault use separate cache keys, so a stored result
            // from one method is not read back by the other.
            String cacheRes = Cache.get().get(PkgVersionCheckService.class.getSimpleName() + "." + className);
            if (cacheRes == null) {
                try {
                    Class.forName(className);
                    check = true;
                } catch (ClassNotFoundException ex) {
                    log.info(PkgVersionCheckService.class.getSimpleName() + "." + className + "-ClassNotFound.");
                }
                // Negative results are cached too, so a class that becomes loadable later is still
                // reported missing until this 150-second entry expires.
                Cache.get().set(PkgVersionCheckService.class.getSimpleName() + "." + className, String.valueOf(check), 150, TimeUnit.SECONDS);
            } else {
                check = Boolean.parseBoolean(cacheRes);
            }
        } catch (Exception e) {
            log.error(PkgVersionCheckService.class.getSimpleName() + ":" + e);
        }
        log.info("check-version:className=" + className);
        return check;
    }


    /**
     * 版本比较，当前版本存在且版本号大于等于version
     */
    public boolean checkPkgVersionOverOrDefault(String className, String versionNum, boolean _default) {
        // _default is returned unchanged only when an exception is thrown before it is reassigned;
        // once the check runs, its outcome replaces the default.
        try {
            String cacheRes = Cache.get().get(PkgVersionCheckService.class.getSimpleName() + ".version:" + className + ":" + versionNum);
            if (cacheRes == null) {
                int checkRes = checkPkgVersion(className, versionNum);
                // checkPkgVersion also returns -1 when the class is missing or has no package, so
                // those cases yield false rather than the caller's default.
                if (checkRes >= 0) {
                    // 当前版本大于等于
                    _default = true;
                } else {
                    _default = false;
                }
                // The outcome is cached for 600 seconds under the class name and the required
                // version. A later call with the same versionNum gets the stored answer until
                // the entry expires.
                Cache.get().set(PkgVersionCheckService.class.getSimpleName() + ".version:" + className + ":" + versionNum, String.valueOf(_default), 600, TimeUnit.SECONDS);
                log.info("check-version:className=" + className + ";version=" + versionNum + ";value=" + _default);
            } else {
                _default = Boolean.parseBoolean(cacheRes);
            }
        } catch (Exception e) {
            log.error(PkgVersionCheckService.class.getSimpleName() + ":" + e);
        }
        return _default;
    }

    /**
     * 判断当前版本号
     * @return 当前版本与versionNum的比较结果，类不存在或无包信息时为-1
     */
    public int checkPkgVersion(String className, String versionNum) {
        // -1 is the result for a missing class or null package, the same value as "older than
        // versionNum", so callers cannot tell these cases apart.
        int re = -1;
        try {
            Class<?> _class = Class.forName(className);
            Package pkg = _class.getPackage();
            // getPackage can return null, for example for classes without package information from
            // their class loader; the comparison is then skipped.
            if (pkg != null) {
                String version = pkg.getImplementationVersion();
                re = VersionUtils.compareVersion(version, versionNum);
            }
        } catch (ClassNotFoundException ex) {
            log.error("checkPkgVersion-error:", ex);
        }
        return re;
    }

}
