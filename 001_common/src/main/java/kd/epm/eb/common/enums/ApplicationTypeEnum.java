/*
 * Pairs each report type code with its application number and offers lookups by code and by
 * application number. Both lookups scan values() in declaration order and return null when nothing
 * matches.
 */
package kd.epm.eb.common.enums;

import kd.bos.form.IFormView;

/**
 * 应用类型：体系的报表类型（t_eb_model.freporttype）与其所属应用编码。
 */
public enum ApplicationTypeEnum {

    /** 预算（老） */
    EB("5", "eb"),
    /** 新预算：与预算同属预算应用 */
    BG("6", "eb"),
    /** 预算管理 */
    BGMD("7", "bgmd"),
    /** 预算报表 */
    BGRP("8", "bgrp");

    private final String index;
    private final String appnum;

    ApplicationTypeEnum(String index, String appnum) {
        this.index = index;
        this.appnum = appnum;
    }

    public String getIndex() {
        return index;
    }

    public String getAppnum() {
        return appnum;
    }

    /**
     * Compares by string code; a null index matches nothing and returns null.
     */
    public static ApplicationTypeEnum getEnumByIndex(String index) {
        for (ApplicationTypeEnum e : values()) {
            if (e.index.equals(index)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 按应用编码取应用类型；多个类型同属一个应用时取第一个（预算），未知编码为 null。
     */
    public static ApplicationTypeEnum getEnumByNumber(String appnum, IFormView view) {
        for (ApplicationTypeEnum e : values()) {
            if (e.appnum.equals(appnum)) {
                return e;
            }
        }
        return null;
    }

    public static boolean isEB(ApplicationTypeEnum app) {
        return app == EB;
    }

    /**
     * String comparison with BGMD's code: "7" gives true, and null or any other code gives false.
     */
    public static boolean isBGMD(String reportType) {
        return BGMD.index.equals(reportType);
    }
}
