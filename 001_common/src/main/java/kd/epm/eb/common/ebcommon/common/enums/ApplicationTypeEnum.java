/*
 * Each constant wraps the main application-type constant of the same name and delegates getAppnum
 * to it, so the two enums always agree on app numbers; EB and BG both give eb.
 */
package kd.epm.eb.common.ebcommon.common.enums;

/**
 * 应用类型（同 kd.epm.eb.common.enums.ApplicationTypeEnum），供 ebcommon 包下的调用方取应用编码。
 */
public enum ApplicationTypeEnum {

    EB(kd.epm.eb.common.enums.ApplicationTypeEnum.EB),
    BG(kd.epm.eb.common.enums.ApplicationTypeEnum.BG),
    BGMD(kd.epm.eb.common.enums.ApplicationTypeEnum.BGMD),
    BGRP(kd.epm.eb.common.enums.ApplicationTypeEnum.BGRP);

    private final kd.epm.eb.common.enums.ApplicationTypeEnum app;

    ApplicationTypeEnum(kd.epm.eb.common.enums.ApplicationTypeEnum app) {
        this.app = app;
    }

    public String getAppnum() {
        return app.getAppnum();
    }
}
