/*
 * Checks every data line before writing anything, collecting one error per failing line instead of
 * stopping at the first. Existing relation rows are loaded once and indexed by rowKey. Each parsed
 * line either updates the matching object or becomes a new row registered under its key, so later
 * lines can match it too. readDimension, readStatus and readPeriod read cells through cell, which
 * turns missing columns into empty text, and report problems as KDBizException. Only when no line
 * failed are the collected rows saved and the version bumped in one transaction.
 */
package kd.epm.eb.business.dimRelation;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelation;
import kd.epm.eb.common.dimension.dimensionrelation.DimRelationEntry;
import kd.epm.eb.common.dimension.dimensionrelation.DimensionRelationUtils;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimMemRelDao;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;
import kd.epm.eb.common.dimension.dimensionrelation.pojo.ErrorMark;
import kd.epm.eb.common.dimension.dimensionrelation.pojo.RelationWriteParam;
import kd.epm.eb.common.dimension.dimensionrelation.pojo.RelationWriteResult;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.PropRangeEnum;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 维度关联关系成员写入：按方案的列键（DimensionRelationUtils.getHeadKeys）读每一行的维度成员（或属性值）、范围、视图、
 * 状态与启用/禁用期间，写入 epm_dimmemberrelation。与已有行维度成员、范围、视图都相同的行更新其状态与期间，其余新增。
 * 任何一行有错时不写入，结果 count 为 -1，错误按行号（从 1 起）列出。写入后更新方案版本号，使关系缓存重新加载。
 */
public class DimRelationWriter {

    private static final String ENTITY_NAME = "epm_dimmemberrelation";

    private static final String MSERVICE = "epm-eb-mservice";

    public static RelationWriteResult execute(RelationWriteParam param) {
        RelationWriteResult result = new RelationWriteResult();
        DimRelation dimRelation = param.getDimRelation();
        List<String> head = param.getHead();
        List<String[]> dataList = param.getDataList();
        int firstRow = 0;
        if (param.isCheckHeadOnDataList()) {
            // 数据的第一行是表头
            List<String> dataHead = new ArrayList<>(head.size());
            for (String text : dataList.get(0)) {
                // Header cells like "Start period(startperiod)" are cut to the text between the
                // last '(' and the last ')', giving "startperiod"; cells without '(' are kept
                // whole.
                int start = text == null ? -1 : text.lastIndexOf('(');
                dataHead.add(start < 0 ? text : text.substring(start + 1, text.lastIndexOf(')')));
            }
            // List equality, so the columns must match the scheme's head in both order and count.
            if (!head.equals(dataHead)) {
                throw new KDBizException(ResManager.loadKDString("导入数据的表头与维度关系方案不一致。", "DimRelationWriter_0", MSERVICE));
            }
            // Data starts after the header, but reported line numbers still count the header line.
            firstRow = 1;
        }

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(param.getModelId());
        Long relationId = dimRelation.getRelationId();
        // 已有的行：维度成员、范围、视图 -> 行
        Map<String, DynamicObject> rows = new LinkedHashMap<>(16);
        for (DynamicObject row : DimMemRelDao.getInstance().getData(new QFilter("relationid", "=", relationId), 0, 0)) {
            // If two stored rows share a key, the later one replaces the earlier in the map.
            rows.put(rowKey(dimRelation, row), row);
        }
        List<DynamicObject> writeRows = new ArrayList<>(dataList.size());
        // New rows get dseq values after the current maximum, in input order.
        int seq = DimMemRelDao.getInstance().getMaxSeq(relationId);
        for (int i = firstRow; i < dataList.size(); i++) {
            String[] data = dataList.get(i);
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
            try {
                for (Map.Entry<String, DimRelationEntry> dimEntry : dimRelation.getDimMap().entrySet()) {
                    readDimension(modelCache, param, head, data, dimEntry.getKey(), dimEntry.getValue(), row);
                }
                row.set("status", readStatus(cell(data, head.indexOf("status"))));
                row.set("startperiod", readPeriod(modelCache, cell(data, head.indexOf("startperiod"))));
                row.set("endperiod", readPeriod(modelCache, cell(data, head.indexOf("endperiod"))));
            } catch (KDBizException e) {
                // i + 1 is the 1-based position in dataList with the header included: when a
                // header is present, the first data line is reported as 2.
                result.getErrorMarkList().add(new ErrorMark(i + 1, e.getMessage()));
                // Continues rather than stops, so every bad line is reported in one pass.
                continue;
            }
            // The key uses only member ids, ranges and views, so status and periods are what an
            // import changes on a matching row.
            DynamicObject old = rows.get(rowKey(dimRelation, row));
            if (old != null) {
                old.set("status", row.get("status"));
                old.set("startperiod", row.get("startperiod"));
                old.set("endperiod", row.get("endperiod"));
                row = old;
            } else {
                row.set("relationid", relationId);
                row.set("dseq", ++seq);
                // Registering the new row lets a later duplicate line update it instead of
                // inserting a second row.
                rows.put(rowKey(dimRelation, row), row);
            }
            row.set("modifier", RequestContext.get().getCurrUserId());
            row.set("modifytime", new Date());
            // Several lines may resolve to the same object; it is queued once and carries the
            // values of the last such line.
            if (!writeRows.contains(row)) {
                writeRows.add(row);
            }
        }
        // One bad line blocks the whole write; matched rows may have been changed in memory, but
        // they are not saved.
        if (!result.getErrorMarkList().isEmpty()) {
            result.setCount(-1);
            return result;
        }

        // Saving and the version bump share one transaction; any failure rolls both back and is
        // rethrown as KDBizException with the original message.
        try (TXHandle tx = TX.required()) {
            try {
                SaveServiceHelper.save(writeRows.toArray(new DynamicObject[0]));
                DimRelDao.getInstance().updateVersion(param.getModelId(), relationId);
            } catch (Throwable e) {
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
        // Counts the distinct saved rows, new and updated, which can be fewer than the input
        // lines.
        result.setCount(writeRows.size());
        return result;
    }

    /**
     * 读一个维度的编码、范围、视图列，写入行的 dimensionN、dimensionNrange、dimensionNview。
     */
    private static void readDimension(IModelCacheHelper modelCache, RelationWriteParam param, List<String> head,
                                      String[] data, String dimKey, DimRelationEntry entry, DynamicObject row) {
        // Column names: the code under dimNumber, the range under dimNumber + "Range", the view
        // under dimNumber + "view".
        String dimNumber = entry.getDimNumber();
        String number = cell(data, head.indexOf(dimNumber));
        String rangeText = cell(data, head.indexOf(dimNumber + "Range"));
        if (StringUtils.isEmpty(number)) {
            throw new KDBizException(ResManager.loadResFormat("维度“%1”的编码为空。", "DimRelationWriter_1", MSERVICE, dimNumber));
        }
        Integer range = null;
        Long memberId = null;
        Long viewId = 0L;
        // Property-based entries match the code against property values and keep view 0; the view
        // column is not read.
        if (entry.getPropertyId() != null && entry.getPropertyId() != 0L) {
            // No break: when several ranges match the text, the last one wins.
            for (PropRangeEnum propRange : DimensionRelationUtils.VALID_PROP_RANGE) {
                if (propRange.getName().equals(rangeText) || String.valueOf(propRange.getIndex()).equals(rangeText)) {
                    range = propRange.getIndex();
                }
            }
            for (CustomPropertyValue value : MemberPropCacheService.getOrCreate(param.getModelId())
                    .getPropertyValuesByProp(dimNumber, entry.getPropertyId())) {
                if (number.equals(value.getNumber())) {
                    memberId = value.getId();
                }
            }
            if (memberId == null) {
                throw new KDBizException(ResManager.loadResFormat("维度“%1”的属性值“%2”不存在。", "DimRelationWriter_2", MSERVICE, dimNumber, number));
            }
        } else {
            // Ranges match by name or by index string, and the last match again wins.
            for (RangeEnum validRange : DimensionRelationUtils.VALID_RANGE) {
                if (validRange.getName().equals(rangeText) || validRange.getIndStr().equals(rangeText)) {
                    range = validRange.getIndex();
                }
            }
            String viewNumber = cell(data, head.indexOf(dimNumber + "view"));
            if (StringUtils.isNotEmpty(viewNumber)) {
                // Views are looked up by number within this entry's dimension id.
                DynamicObject view = QueryServiceHelper.queryOne("eb_dimensionview", "id", new QFilter[] {
                        new QFilter("dimension", "=", entry.getDimensionId()), new QFilter("number", "=", viewNumber)});
                if (view == null) {
                    throw new KDBizException(ResManager.loadResFormat("维度“%1”的视图“%2”不存在。", "DimRelationWriter_3", MSERVICE, dimNumber, viewNumber));
                }
                viewId = view.getLong("id");
            }
            // A blank view column leaves view 0 for this lookup.
            Member member = modelCache.getMember(dimNumber, viewId, number);
            if (member == null) {
                throw new KDBizException(ResManager.loadResFormat("维度“%1”的成员“%2”不存在。", "DimRelationWriter_4", MSERVICE, dimNumber, number));
            }
            memberId = member.getId();
        }
        // Checked after the member lookup, so a missing member is reported before an unusable
        // range.
        if (range == null) {
            throw new KDBizException(ResManager.loadResFormat("维度“%1”的范围“%2”不可用。", "DimRelationWriter_5", MSERVICE, dimNumber, rangeText));
        }
        // dimKey is the key from the relation's dimension map; the three fields written here are
        // the ones rowKey reads.
        row.set(dimKey, memberId);
        row.set(dimKey + "range", range);
        row.set(dimKey + "view", viewId);
    }

    /**
     * 状态：启用（或 1，未填时）为 "1"，禁用（或 0）为 "0"。
     */
    private static String readStatus(String text) {
        // A blank cell, including a missing status column, means enabled; text is also compared
        // with the localized labels.
        if (StringUtils.isEmpty(text) || "1".equals(text)
                || ResManager.loadKDString("启用", "DimensionRelationUtils_08", "epm-eb-common").equals(text)) {
            return "1";
        }
        if ("0".equals(text) || ResManager.loadKDString("禁用", "DimensionRelationUtils_09", "epm-eb-common").equals(text)) {
            return "0";
        }
        throw new KDBizException(ResManager.loadResFormat("状态“%1”不可用。", "DimRelationWriter_6", MSERVICE, text));
    }

    /**
     * 期间编码对应的预算期间成员ID；未填时为 0（不限）。
     */
    private static Long readPeriod(IModelCacheHelper modelCache, String number) {
        if (StringUtils.isEmpty(number)) {
            return 0L;
        }
        // Periods are looked up in the budget period dimension with view 0.
        Member member = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), 0L, number);
        if (member == null) {
            throw new KDBizException(ResManager.loadResFormat("期间“%1”不存在。", "DimRelationWriter_7", MSERVICE, number));
        }
        return member.getId();
    }

    private static String cell(String[] data, int index) {
        // Returns "" for a missing column (index -1), a short row or a null cell, and otherwise
        // the trimmed text.
        return index < 0 || index >= data.length || data[index] == null ? "" : data[index].trim();
    }

    /**
     * Example with two dimensions, member ids 10 and 20, range 1 and view 0: "10_1_0|20_1_0|"; the
     * order follows getDimMap.
     */
    private static String rowKey(DimRelation dimRelation, DynamicObject row) {
        StringBuilder key = new StringBuilder();
        for (String dimKey : dimRelation.getDimMap().keySet()) {
            key.append(row.getLong(dimKey)).append('_').append(row.getLong(dimKey + "range")).append('_')
                    .append(row.getLong(dimKey + "view")).append('|');
        }
        return key.toString();
    }
}
