/*
 * Exposes a single eagerly created instance through getInstance; the class holds no other state.
 */
package kd.epm.eb.business.analysiscanvas;

/**
 * 分析画布事件监听。
 */
public class AnalysisEventListener {

    private static final AnalysisEventListener instance = new AnalysisEventListener();

    public static AnalysisEventListener getInstance() {
        return instance;
    }
}
