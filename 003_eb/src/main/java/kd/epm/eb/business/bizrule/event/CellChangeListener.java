/*
 * Provides one shared instance, created at class load, via getInstance; nothing else.
 */
package kd.epm.eb.business.bizrule.event;

/**
 * 单元格变更监听。
 */
public class CellChangeListener {

    private static final CellChangeListener instance = new CellChangeListener();

    public static CellChangeListener getInstance() {
        return instance;
    }
}
