/*
 * Writes one info log line per removed cell. Each line carries the model number from the cache
 * helper, the user id of the current request context, the cell's old value and its member map. The
 * singleton holds no state of its own.
 */
package kd.epm.eb.common.olapdao;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * 删除（写入空值）多维数据的操作日志：每个被清空的单元格记一行，含模型、操作人及维度成员。
 */
public class DeleteOlapDataLog {

    private static final Log log = LogFactory.getLog(DeleteOlapDataLog.class);

    private static final DeleteOlapDataLog instance = new DeleteOlapDataLog();

    public static DeleteOlapDataLog getInstance() {
        return instance;
    }

    private DeleteOlapDataLog() {
    }

    public void log(IModelCacheHelper modelCache, List<BGCell> removes) {
        // A null or empty list logs nothing and skips the context lookups.
        if (removes == null || removes.isEmpty()) {
            return;
        }
        // A missing cache helper or a missing model object puts "null" into the text instead of
        // failing.
        String modelNumber = modelCache == null || modelCache.getModelobj() == null ? null : modelCache.getModelobj().getNumber();
        RequestContext ctx = RequestContext.get();
        // Without a request context the user id is logged as null.
        String userId = ctx == null ? null : ctx.getUserId();
        for (BGCell cell : removes) {
            log.info("delete-olap-data: model=" + modelNumber + "; userId=" + userId + "; oldValue=" + cell.getOldValue()
                    + "; members=" + cell.getMemberMap());
        }
    }
}
