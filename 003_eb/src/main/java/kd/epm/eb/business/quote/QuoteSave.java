/*
 * Checks a batch of reference records, removes duplicates and gives each remaining row a fresh
 * global ID. Then, in one transaction, it deletes the existing references of every resource
 * involved through MemberQuote.delete and batch-inserts the new rows. A runtime failure marks the
 * transaction for rollback and is rethrown, so the delete and the insert are undone together.
 */
package kd.epm.eb.business.quote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

/**
 * 保存成员引用（t_eb_memberquote）。资源的引用整体替换：所给记录涉及的每个资源先去掉它原有的引用，
 * 再逐条记下（同一资源对同一成员、同一视图的重复记录只记一次）。
 */
public class QuoteSave {

    private static final QuoteSave instance = new QuoteSave();

    public static QuoteSave get() {
        return instance;
    }

    public void save(List<MemberQuoteDao> memberQuotes) {
        if (memberQuotes == null || memberQuotes.isEmpty()) {
            return;
        }
        // 资源类型 -> 资源 ID
        Map<MemberQuoteResourceEnum, Set<Long>> resources = new LinkedHashMap<>(4);
        // 一行一个键，去掉重复的记录
        Map<List<Object>, Object[]> rows = new LinkedHashMap<>(memberQuotes.size());
        for (MemberQuoteDao quote : memberQuotes) {
            // Null entries are skipped. A record missing a required field stops the whole save
            // before anything is written.
            if (quote == null) {
                continue;
            }
            if (quote.getModelId() == null || quote.getDimensionId() == null || quote.getMemberId() == null
                    || quote.getResourceType() == null || quote.getResourceId() == null) {
                throw new KDBizException(ResManager.loadKDString("成员引用缺少体系、维度、成员或引用资源。", "QuoteSave_0", "epm-eb-mservice"));
            }
            resources.computeIfAbsent(quote.getResourceType(), k -> new LinkedHashSet<>()).add(quote.getResourceId());
            // A missing business model is stored as 0.
            Long bizRangeId = quote.getBizRangeId() == null ? 0L : quote.getBizRangeId();
            Object[] row = {0L, quote.getModelId(), bizRangeId, quote.getDimensionId(), quote.getMemberId(),
                    quote.getViewId(), quote.getResourceType().getIndex(), quote.getResourceId()};
            // The key holds every column except fid, so records equal in all stored values
            // collapse into one row. A null viewId still compares equal inside the list key.
            List<Object> key = new ArrayList<>(7);
            for (int i = 1; i < row.length; i++) {
                key.add(row[i]);
            }
            rows.putIfAbsent(key, row);
        }
        // IDs are generated only after duplicates are removed, so no ID goes to a dropped row.
        for (Object[] row : rows.values()) {
            row[0] = DBServiceHelper.genGlobalLongId();
        }
        try (TXHandle tx = TX.required()) {
            try {
                for (Map.Entry<MemberQuoteResourceEnum, Set<Long>> entry : resources.entrySet()) {
                    // The delete covers every resource ID seen for each type. A resource whose new
                    // list is shorter therefore loses its extra old rows.
                    MemberQuote.get().delete(entry.getKey().getIndex(), entry.getValue());
                }
                DB.executeBatch(BgBaseConstant.epm, "insert into t_eb_memberquote (fid, fmodelid, fbizrangeid, fdimensionid, "
                        + "fmemberid, fviewid, fresourcetype, fresourceid) values (?, ?, ?, ?, ?, ?, ?, ?)", new ArrayList<>(rows.values()));
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }
}
