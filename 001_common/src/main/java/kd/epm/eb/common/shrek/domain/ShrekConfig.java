/*
 * Holds the settings passed through the cube dimension and member operations: a LogStats, cube
 * parameters, a default MemberStorageTypes and a boolean flag, each with a plain getter and
 * setter. Nothing is validated. stats, cubeParams and defaultStorageType start as null and
 * delOlapMember as false until a setter is called.
 */
package kd.epm.eb.common.shrek.domain;

import kd.bos.olap.metadata.MemberStorageTypes;
import kd.epm.eb.common.shrek.util.ShrekParamUtils;
import kd.epm.eb.common.utils.LogStats;

public class ShrekConfig {

    private LogStats stats = null;

    public void setStats(LogStats stats) {
        this.stats = stats;
    }

    public LogStats getStats() {
        return stats;
    }


    private ShrekParamUtils.CubeParams cubeParams = null;

    private MemberStorageTypes defaultStorageType;

    public MemberStorageTypes getDefaultStorageType() {
        return defaultStorageType;
    }

    public void setDefaultStorageType(MemberStorageTypes defaultStorageType) {
        this.defaultStorageType = defaultStorageType;
    }

    public ShrekParamUtils.CubeParams getCubeParams() {
        return cubeParams;
    }

    public void setCubeParams(ShrekParamUtils.CubeParams cubeParams) {
        this.cubeParams = cubeParams;
    }

    /**
     * Defaults to false, so a caller has to set it to get the true behaviour.
     */
    private boolean delOlapMember = false;

    public void setDelOlapMember(boolean delOlapMember) {
        this.delOlapMember = delOlapMember;
    }

    public boolean isDelOlapMember() {
        return delOlapMember;
    }
}
