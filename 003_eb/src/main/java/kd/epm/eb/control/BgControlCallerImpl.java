/*
 * Turns a business bill into budget amounts per cell and manages the control records that
 * ControlRecordDao stores for it. Every bill-based entry point goes through parse, which loads the
 * ControlSetting, resolves the org and its params, then maps header or entry rows to model members
 * in toLine; a null result means the bill is not controlled. book holds a bill lock and a model
 * lock, treats an identical re-request as idempotent, checks balances, then replaces all of the
 * bill's records in one transaction. Other methods move records between REQUEST, EFFECT and CLOSE,
 * or delete them.
 */
package kd.epm.eb.control;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgControlConstant;
import kd.epm.eb.common.enums.ControlMessageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizOrgUnit;
import kd.epm.eb.common.resource.ControlException;
import kd.epm.eb.common.utils.EntityUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.control.eums.ControlCauseEnum;
import kd.epm.eb.control.eums.ControlResultEnum;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.control.face.IControlResult;
import kd.epm.eb.control.face.IResultCause;
import kd.epm.eb.control.impl.BudgetBalance;
import kd.epm.eb.control.impl.CalcMemberParameter;
import kd.epm.eb.control.impl.ControlParameter;
import kd.epm.eb.control.impl.ControlRecordDao;
import kd.epm.eb.control.impl.ControlResult;
import kd.epm.eb.control.impl.ControlSetting;
import kd.epm.eb.control.impl.QueryBalanceImpl;
import kd.epm.eb.control.impl.ResultCause;
import kd.epm.eb.control.utils.BgControlUtils;

/**
 * 预算控制调用的实现。单据按其单据类型的控制设置（ControlSetting）拆成预算单元上的金额（整单或每行分录一条），
 * 申请时检查每个单元的可用余额（预算 - 其他单据的占用与执行），不超出（或单据类型允许超出）时记为控制记录，
 * 超出时返回超预算结果且不记录。单据类型未设置控制或组织不控制时返回“该表单不参与控制”。
 */
public class BgControlCallerImpl implements IBgControlCaller {

    /**
     * Maximum wait passed to DLock.tryLock for each of the bill and model locks before the lock
     * error is reported.
     */
    private static final long LOCK_WAIT = 10000L;

    /**
     * 单据在一个预算单元上的一笔金额
     */
    private static class Line {
        /**
         * Members keyed by dimension number, in the model's dimension order. ChangeType is left
         * out and kept in changeType instead.
         */
        Map<String, Member> cell;
        Member changeType;
        /**
         * The entry row's pk as a string, or SEP_SPACE_MARK when the setting has no entry field
         * and the line covers the whole bill.
         */
        String entryId;
        /**
         * Signed amount; book negates it in place for negative requests.
         */
        BigDecimal amount;
        Date date;
    }

    /**
     * 按控制设置解析后的单据
     */
    private static class Bill {
        ControlSetting setting;
        String entityNumber;
        String bizId;
        String billNo;
        BizOrgUnit org;
        /**
         * Model cache of the setting's model, used to resolve dimensions and members and to map
         * dimensions to record columns.
         */
        IModelCacheHelper helper;
        /**
         * One Line per entry row, or one Line for the header. toRecords keeps this order, which
         * book relies on when pairing records with lines.
         */
        final List<Line> lines = new ArrayList<>(8);
    }

    @Override
    public IControlResult requestBudget(String entityNumber, String bizId, String operationKey) {
        // Loads the stored bill through loadBill, which reports an empty id or a missing bill
        // before any control logic runs.
        return requestBudget(loadBill(entityNumber, bizId), operationKey);
    }

    @Override
    public IControlResult requestBudget(DynamicObject bizObj, String operationKey) {
        return requestBudget(bizObj, operationKey, null);
    }

    @Override
    public IControlResult requestBudget(DynamicObject bizObj, String operationKey, String upstreamId) {
        // An ordinary request is neither forced nor negative, so an over-budget cell refuses the
        // whole bill unless the setting allows going over budget.
        return book(bizObj, operationKey, upstreamId, false, false);
    }

    /**
     * 特殊申请：不因超预算被拒绝，超出的单元以 PERMIT 原因提示
     */
    @Override
    public IControlResult specialBudget(DynamicObject bizObj, String operation) {
        return book(bizObj, operation, null, true, false);
    }

    /**
     * 负数申请：以负数记录单据金额（释放预算），不检查余额；只支持记为占用
     */
    @Override
    public IControlResult negativeBudget(DynamicObject bizObj, String operation) {
        return book(bizObj, operation, null, true, true);
    }

    @Override
    public IControlResult negativeBudget(String entityNumber, String bizId, String operation) {
        return negativeBudget(loadBill(entityNumber, bizId), operation);
    }

    @Override
    public IControlResult isBeyond(DynamicObject bizObj, String operationKey) {
        // Runs the same parse and check as a request, but takes no lock and writes nothing. force
        // is false, so only the setting's isBeyond turns over-budget cells into PERMIT.
        Bill bill = parse(bizObj, operationKey, true);
        if (bill == null) {
            return noControl();
        }
        List<IResultCause> causes = check(bill, false);
        return new ControlResult(causes.isEmpty() ? ControlResultEnum.SUCCESS : ControlResultEnum.BEYOND, causes,
                bill.setting.isShowBeyondMessage());
    }

    /**
     * force only changes how check labels over-budget cells; negative negates the amounts and
     * skips check entirely.
     */
    private IControlResult book(DynamicObject bizObj, String operation, String upstreamId, boolean force, boolean negative) {
        Bill bill = parse(bizObj, operation, true);
        if (bill == null) {
            return noControl();
        }
        if (negative) {
            // Negative booking is refused when the setting's change type is execution; only
            // occupation can be released this way.
            if (BgControlConstant.CT_EXECUTE.equals(bill.setting.getChangeType())) {
                ControlException.errNegativeExecute();
            }
            // Negation happens before the keys are built, so both the stored amounts and the
            // idempotency key use the negative values; an entry of 200 is recorded as -200.
            bill.lines.forEach(line -> line.amount = line.amount.negate());
        }
        // Takes the bill lock first, then the model lock. Try-with-resources releases both on
        // every return. The model lock keeps the balance check and the insert together against
        // other bookings and reopens of the same model, which take the same lock.
        try (DLock billLock = DLock.create("eb/bgcontrol/bill/" + bill.entityNumber + "/" + bill.bizId);
             DLock modelLock = DLock.create("eb/bgcontrol/model/" + bill.setting.getModelId())) {
            if (!billLock.tryLock(LOCK_WAIT)) {
                ControlException.errorLock();
            }
            if (!modelLock.tryLock(LOCK_WAIT)) {
                ControlException.errorControlLock();
            }
            List<Map<String, Object>> existing = ControlRecordDao.queryByBill(bill.entityNumber, bill.bizId);
            List<String> active = new ArrayList<>(existing.size());
            // Any closed record blocks a new request for the bill. Records in other statuses go
            // into the list of existing keys.
            for (Map<String, Object> row : existing) {
                String status = String.valueOf(row.get("fstatus")).trim();
                if (ControlRecordDao.STATUS_CLOSE.equals(status)) {
                    ControlException.errorReviewOccClosed();
                }
                active.add(recordKey(row));
            }
            List<ControlRecordDao.Record> records = toRecords(bill);
            List<String> requested = new ArrayList<>(records.size());
            // records and bill.lines share one index order, so record i is paired with line i for
            // its entry id and amount.
            for (int i = 0; i < records.size(); i++) {
                requested.add(recordKey(records.get(i), bill.lines.get(i)));
            }
            // Sorting makes the comparison ignore order: the same cells, entries and amounts in a
            // different row order still match.
            Collections.sort(active);
            Collections.sort(requested);
            // Counts as idempotent only if records exist and match exactly. Any changed amount or
            // cell, or an added or removed row, falls through to a full check and replacement.
            if (!active.isEmpty() && active.equals(requested)) {
                return new ControlResult(ControlResultEnum.IDEMPOTENT, null, bill.setting.isShowBeyondMessage());
            }
            // Negative requests skip the balance check and produce no causes.
            List<IResultCause> causes = negative ? new ArrayList<>(0) : check(bill, force);
            // A single BYOND cell refuses the whole bill; PERMIT causes do not.
            boolean refused = causes.stream().anyMatch(c -> c.getCause() == ControlCauseEnum.BYOND);
            // Returns before the transaction, so the bill's existing records stay as they were.
            if (refused) {
                return new ControlResult(ControlResultEnum.BEYOND, causes, bill.setting.isShowBeyondMessage());
            }
            // A fresh id for each booking, which budgetRollBack and requestSuccess can later use
            // to target exactly this batch.
            String requestId = UUID.randomUUID().toString();
            try (TXHandle tx = TX.required("bgcontrol")) {
                try {
                    // Deletes every record of the bill, whatever its status or entry, before
                    // inserting the new set, so a re-request replaces the old records rather than
                    // adding to them.
                    ControlRecordDao.delete(bill.entityNumber, Collections.singleton(bill.bizId), null, null, null);
                    ControlRecordDao.insert(bill.setting.getModelId(), bill.entityNumber, bill.bizId, bill.billNo, upstreamId,
                            requestId, ControlRecordDao.STATUS_REQUEST, RequestContext.get().getCurrUserId(), records);
                } catch (RuntimeException e) {
                    // Marks the transaction for rollback before rethrowing, so the delete is
                    // undone when the insert fails.
                    tx.markRollback();
                    throw e;
                }
            }
            // Records were written at this point, so the only causes left are PERMIT ones; a
            // BEYOND result here signals an over-budget booking that was allowed.
            return new ControlResult(causes.isEmpty() ? ControlResultEnum.SUCCESS : ControlResultEnum.BEYOND, causes,
                    bill.setting.isShowBeyondMessage());
        }
    }

    private static IControlResult noControl() {
        return new ControlResult(ControlResultEnum.NO_CONTROL, null, Boolean.FALSE);
    }

    /**
     * 按单元汇总单据金额，与单元余额（不含本单自己的记录）比较；超出的单元：允许超预算或强制记录时为 PERMIT，否则为 BYOND
     */
    private static List<IResultCause> check(Bill bill, boolean force) {
        List<IResultCause> causes = new ArrayList<>(4);
        for (Map.Entry<Map<String, Member>, BigDecimal> e : sumByCell(bill).entrySet()) {
            BigDecimal amount = e.getValue();
            // A cell whose net amount is zero or negative cannot overdraw. Lines of 100 and -150
            // on one cell net to -50, so that cell is skipped without a balance query.
            if (amount.signum() <= 0) {
                continue;
            }
            BudgetBalance balance = BudgetBalance.calc(bill.helper, bill.setting, e.getKey(), bill.entityNumber, bill.bizId);
            // The test is strictly greater, so an amount equal to the balance passes. With a
            // balance of 100 and an amount of 120, one cause is added; force or isBeyond makes it
            // PERMIT, otherwise it is BYOND.
            if (amount.compareTo(balance.getBalance()) > 0) {
                causes.add(new ResultCause(force || bill.setting.isBeyond() ? ControlCauseEnum.PERMIT : ControlCauseEnum.BYOND,
                        balance, amount));
            }
        }
        return causes;
    }

    private static Map<Map<String, Member>, BigDecimal> sumByCell(Bill bill) {
        Map<Map<String, Member>, BigDecimal> sums = new LinkedHashMap<>(8);
        for (Line line : bill.lines) {
            // Adds up the amounts of lines whose cell maps are equal. LinkedHashMap keeps cells in
            // first-seen order, which fixes the order of causes and balances.
            sums.merge(line.cell, line.amount, BigDecimal::add);
        }
        return sums;
    }

    private static List<ControlRecordDao.Record> toRecords(Bill bill) {
        List<ControlRecordDao.Record> records = new ArrayList<>(bill.lines.size());
        for (Line line : bill.lines) {
            ControlRecordDao.Record record = new ControlRecordDao.Record();
            line.cell.forEach((dim, member) -> {
                // Dimensions for which ControlRecordDao.column returns null get no column in the
                // record.
                String column = ControlRecordDao.column(bill.helper.getModelobj().getDimension(dim));
                if (column != null) {
                    record.getColumns().put(column, member.getId());
                }
            });
            // The change type is stored under fctid, apart from the cell members.
            record.getColumns().put("fctid", line.changeType.getId());
            record.setEntryId(line.entryId);
            record.setAmount(line.amount);
            record.setReqDate(line.date);
            records.add(record);
        }
        return records;
    }

    /**
     * Only these columns, plus the entry id and the amount, decide whether a re-request counts as
     * identical.
     */
    private static final String[] KEY_COLUMNS = {"forgunitid", "faccountid", "fyearid", "fperiodid", "fversionid", "fcurrencyid",
            "fctid", "fmetricid", "fuserdefinedid1", "fuserdefinedid2", "fuserdefinedid3", "fuserdefinedid4", "fuserdefinedid5",
            "fuserdefinedid6"};

    /**
     * Builds the idempotency key of a stored record from its row map.
     */
    private static String recordKey(Map<String, Object> row) {
        StringBuilder key = new StringBuilder();
        for (String col : KEY_COLUMNS) {
            Object v = row.get(col);
            // A missing column counts as 0, matching getOrDefault(col, 0L) in the key built for
            // new records.
            key.append(v == null ? 0L : ((Number) v).longValue()).append('|');
        }
        Object entryId = row.get("fentryid");
        // stripTrailingZeros and toPlainString normalise the amount, so 100.00 and 100 both give
        // "100". The entry id is trimmed.
        return key.append(entryId == null ? "" : entryId.toString().trim()).append('|')
                .append(((BigDecimal) row.get("famount")).stripTrailingZeros().toPlainString()).toString();
    }

    /**
     * Builds the key of a new record and its line in the same field order as the stored-row key,
     * so identical bookings produce equal strings.
     */
    private static String recordKey(ControlRecordDao.Record record, Line line) {
        StringBuilder key = new StringBuilder();
        for (String col : KEY_COLUMNS) {
            key.append(record.getColumns().getOrDefault(col, 0L)).append('|');
        }
        return key.append(line.entryId.trim()).append('|').append(line.amount.stripTrailingZeros().toPlainString()).toString();
    }

    @Override
    public void returnBudget(String entityNumber, String bizId, String operationKey) {
        // Refused when existDownstream reports downstream records. Otherwise every record of the
        // bill is deleted, whatever its status.
        checkBill(entityNumber, bizId);
        if (ControlRecordDao.existDownstream(entityNumber, bizId)) {
            ControlException.errorExistWriteOff();
        }
        ControlRecordDao.delete(entityNumber, Collections.singleton(bizId), null, null, null);
    }

    @Override
    public void closeBudget(String entityNumber, String bizId, String operationKey) {
        checkBill(entityNumber, bizId);
        // Only REQUEST and EFFECT records move to CLOSE; records already closed stay unchanged.
        ControlRecordDao.updateStatus(entityNumber, Collections.singleton(bizId),
                Arrays.asList(ControlRecordDao.STATUS_REQUEST, ControlRecordDao.STATUS_EFFECT), null, ControlRecordDao.STATUS_CLOSE);
    }

    /**
     * 重启：关闭的记录重新生效；单据仍受控制时先检查余额，超出且不允许超预算时报超预算错误
     */
    @Override
    public void reopenBudget(String entityNumber, String bizId, String operation) {
        checkBill(entityNumber, bizId);
        // There is nothing to reopen unless at least one record of the bill is closed.
        boolean closed = ControlRecordDao.queryByBill(entityNumber, bizId).stream()
                .anyMatch(row -> ControlRecordDao.STATUS_CLOSE.equals(String.valueOf(row.get("fstatus")).trim()));
        if (!closed) {
            return;
        }
        // Reopening needs no operation key. A null bill, meaning no longer controlled, skips
        // locking and checking but still reopens its records.
        Bill bill = parse(loadBill(entityNumber, bizId), operation, false);
        // Try-with-resources accepts a null resource and skips closing it.
        try (DLock modelLock = bill == null ? null : DLock.create("eb/bgcontrol/model/" + bill.setting.getModelId())) {
            if (modelLock != null && !modelLock.tryLock(LOCK_WAIT)) {
                ControlException.errorControlLock();
            }
            if (bill != null) {
                List<IResultCause> causes = check(bill, false);
                List<IResultCause> beyond = new ArrayList<>(causes.size());
                // Only BYOND causes block the reopen; PERMIT cells reopen without an error.
                causes.stream().filter(c -> c.getCause() == ControlCauseEnum.BYOND).forEach(beyond::add);
                if (!beyond.isEmpty()) {
                    ControlException.errorOutOfBalance(BgControlUtils.getControlMessage(beyond, entityNumber,
                            bill.setting.isShowBeyondMessage(), ControlMessageTypeEnum.BEYOND_BUDGET_TIP.getNumber()));
                }
            }
            // Runs while the model lock is held, so no booking in this class can change balances
            // between the check and this update.
            ControlRecordDao.updateStatus(entityNumber, Collections.singleton(bizId),
                    Collections.singletonList(ControlRecordDao.STATUS_CLOSE), null, ControlRecordDao.STATUS_EFFECT);
        }
    }

    /**
     * 释放单据一行分录的预算（删除该分录的控制记录）；按整单记录的单据不支持
     */
    @Override
    public void releaseEntryBudget(String entityNumber, String bizId, String entryId) {
        checkBill(entityNumber, bizId);
        // The entry id must be non-blank; it is trimmed before matching.
        if (StringUtils.isEmpty(entryId) || entryId.trim().isEmpty()) {
            ControlException.errorParamEntryId();
        }
        List<Map<String, Object>> records = ControlRecordDao.queryByBill(entityNumber, bizId);
        if (records.isEmpty()) {
            return;
        }
        // On a bill booked as a whole, no record has a non-blank fentryid, and releasing a single
        // entry is reported as unsupported.
        boolean byEntry = records.stream().anyMatch(row -> row.get("fentryid") != null && !row.get("fentryid").toString().trim().isEmpty());
        if (!byEntry) {
            ControlException.errorDelEntryCheck1();
        }
        // Deletes only the records of the matching entry, in any status.
        ControlRecordDao.delete(entityNumber, Collections.singleton(bizId), null, null, entryId.trim());
    }

    /**
     * 回滚：删除单据已申请、尚未确认的控制记录（requestId 不为空时只删该次申请的）
     */
    public void budgetRollBack(String entityNumber, Set<String> bizIds, String requestId) {
        checkBills(entityNumber, bizIds);
        // Deletes only REQUEST records; effective or closed ones stay.
        ControlRecordDao.delete(entityNumber, bizIds, Collections.singletonList(ControlRecordDao.STATUS_REQUEST), requestId, null);
    }

    /**
     * 确认：单据已申请的控制记录生效（requestId 不为空时只确认该次申请的）
     */
    public void requestSuccess(String entityNumber, Set<String> bizIds, String requestId) {
        checkBills(entityNumber, bizIds);
        // Records in any other status are left unchanged.
        ControlRecordDao.updateStatus(entityNumber, bizIds, Collections.singletonList(ControlRecordDao.STATUS_REQUEST), requestId,
                ControlRecordDao.STATUS_EFFECT);
    }

    @Override
    public Collection<IBudgetBalance> queryBalance(DynamicObject bizObj) {
        // Needs no operation key. A bill that is not controlled yields an empty collection.
        Bill bill = parse(bizObj, null, false);
        List<IBudgetBalance> balances = new ArrayList<>(4);
        if (bill != null) {
            for (Map<String, Member> cell : sumByCell(bill).keySet()) {
                // One balance per distinct cell. Unlike check, no bill type or bill id is passed
                // to BudgetBalance.calc.
                balances.add(BudgetBalance.calc(bill.helper, bill.setting, cell, null, null));
            }
        }
        return balances;
    }

    @Override
    public Collection<IBudgetBalance> queryBalance(String entityNumber, String bizId) {
        return queryBalance(loadBill(entityNumber, bizId));
    }

    /**
     * 按成员查询余额。控制记录按体系记录，业务模型不再缩小范围。
     */
    public Collection<IBudgetBalance> queryBalance(Long modelId, List<Map<String, String>> members, Collection<String> types,
                                                   boolean hasQuerySetRule, boolean queryCentralized, Long businessModelId) {
        ControlParameter parameter = new ControlParameter();
        parameter.setQueryCentralized(queryCentralized);
        parameter.setCalcParameter(new CalcMemberParameter(modelId, members, types, hasQuerySetRule));
        return new QueryBalanceImpl(parameter).queryMemberBalance();
    }

    /**
     * Checks only that both strings are non-empty; whether the bill exists is not checked here.
     */
    private static void checkBill(String entityNumber, String bizId) {
        if (StringUtils.isEmpty(entityNumber)) {
            ControlException.errorBizEntityNumber();
        }
        if (StringUtils.isEmpty(bizId)) {
            ControlException.errorBizId();
        }
    }

    private static void checkBills(String entityNumber, Set<String> bizIds) {
        if (StringUtils.isEmpty(entityNumber)) {
            ControlException.errorBizEntityNumber();
        }
        if (bizIds == null || bizIds.isEmpty()) {
            ControlException.errorBizId();
        }
    }

    private static DynamicObject loadBill(String entityNumber, String bizId) {
        checkBill(entityNumber, bizId);
        // An all-digit id becomes a Long key, so "1024" becomes 1024L, while "A-7" stays a String.
        Object pk = bizId.matches("\\d+") ? (Object) Long.valueOf(bizId) : bizId;
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(pk, entityNumber);
        if (bill == null) {
            ControlException.erorrOther(ResManager.loadResFormat("业务单据（%1）不存在：%2。", "BgControlCallerImpl_0",
                    "epm-eb-mservice", entityNumber, bizId));
        }
        return bill;
    }

    /**
     * 按控制设置解析单据；单据类型未设置控制或组织不控制时返回 null
     */
    private static Bill parse(DynamicObject bizObj, String operation, boolean needOperation) {
        // Validates in this order: the object, the operation, the entity number, then the setting.
        // A missing setting returns null before the pk or the org is looked at.
        if (bizObj == null || bizObj.getDataEntityType() == null) {
            ControlException.errorDynamicObject();
        }
        if (needOperation && StringUtils.isEmpty(operation)) {
            ControlException.errorOperation();
        }
        String entityNumber = EntityUtils.getEntityNumber(bizObj);
        if (StringUtils.isEmpty(entityNumber)) {
            ControlException.errorBizEntityNumber();
        }
        ControlSetting setting = ControlSetting.load(entityNumber);
        if (setting == null) {
            return null;
        }
        Bill bill = new Bill();
        bill.setting = setting;
        bill.entityNumber = entityNumber;
        Object pk = bizObj.getPkValue();
        // A pk of "0" counts as an unsaved bill and is rejected, as are null and blank pks.
        if (pk == null || "0".equals(pk.toString()) || pk.toString().trim().isEmpty()) {
            ControlException.errorBizId();
        }
        bill.bizId = pk.toString();
        Object org = bizObj.get(setting.getOrgField());
        // The org field must hold a DynamicObject. A value of another type and a null value lead
        // to different errors.
        if (!(org instanceof DynamicObject)) {
            if (org != null) {
                ControlException.errorOrgNoDynamicObject();
            }
            ControlException.errorOrg((DynamicObject) null);
        }
        DynamicObject orgObj = (DynamicObject) org;
        bill.org = new BizOrgUnit(orgObj.getLong("id"), orgObj.getString("number"), orgObj.getString("name"));
        // loadParams must run before isControl, because isControl reads the params loaded for this
        // org.
        setting.loadParams(bill.org.getId());
        if (!setting.isControl()) {
            return null;
        }
        bill.billNo = bizObj.getString(setting.getBillNoField());
        if (StringUtils.isEmpty(bill.billNo)) {
            ControlException.errorBizNumber();
        }
        Object date = bizObj.get(setting.getDateField());
        // The value must be a java.util.Date; it supplies the year and period of every line.
        if (!(date instanceof Date)) {
            ControlException.errorBizTime(setting.getDateField(), date);
        }
        bill.helper = ModelCacheContext.getOrCreate(setting.getModelId());
        List<DynamicObject> rows = new ArrayList<>();
        // With no entry field the whole bill becomes one Line; otherwise each entry row becomes
        // one, and an empty entry collection leaves the bill with no lines.
        if (setting.getEntryField() == null) {
            rows.add(bizObj);
        } else {
            rows.addAll(bizObj.getDynamicObjectCollection(setting.getEntryField()));
        }
        for (DynamicObject row : rows) {
            bill.lines.add(toLine(bill, bizObj, row, (Date) date));
        }
        return bill;
    }

    private static Line toLine(Bill bill, DynamicObject bizObj, DynamicObject row, Date date) {
        ControlSetting setting = bill.setting;
        Map<String, String> numbers = new LinkedHashMap<>(16);
        // Entity, Year and Period are seeded from the org and the bill date. A mapping for the
        // same dimension overwrites them, because put replaces the earlier value.
        numbers.put(SysDimensionEnum.Entity.getNumber(), bill.org.getNumber());
        // Year and period come from the bill date: a date in March gives period M_M03, and the
        // year member is FY followed by the four-digit year.
        numbers.put(SysDimensionEnum.Year.getNumber(), "FY" + new java.text.SimpleDateFormat("yyyy").format(date));
        numbers.put(SysDimensionEnum.Period.getNumber(), "M_M" + new java.text.SimpleDateFormat("MM").format(date));
        for (ControlSetting.DimMapping mapping : setting.getMappings()) {
            // A mapping without a field is a fixed member. A mapping with a field reads the value
            // from the header or the entry row through fieldValue.
            if (mapping.getField() == null) {
                if (mapping.getMember() == null) {
                    ControlException.errorMappingMemberNull(mapping.getDimNumber());
                }
                numbers.put(mapping.getDimNumber(), mapping.getMember());
                continue;
            }
            Object value = fieldValue(setting, bizObj, row, mapping.getField());
            // Base-data values contribute their number; plain values contribute their trimmed
            // string.
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getString("number");
            }
            if (value == null || value.toString().trim().isEmpty()) {
                ControlException.propValueIsNull(mapping.getField());
            }
            numbers.put(mapping.getDimNumber(), value.toString().trim());
        }
        Line line = new Line();
        Object amount = fieldValue(setting, bizObj, row, setting.getAmountField());
        if (amount == null) {
            ControlException.propValueIsNull(setting.getAmountField());
        }
        // Parses the amount from toString, so any numeric field type works. A non-numeric value
        // makes the BigDecimal constructor throw.
        line.amount = new BigDecimal(amount.toString());
        line.date = date;
        line.entryId = setting.getEntryField() == null ? BgControlConstant.SEP_SPACE_MARK : String.valueOf(row.getPkValue());
        line.cell = new LinkedHashMap<>(numbers.size());
        List<String> notExist = new ArrayList<>(2);
        // Walks the model's dimensions rather than the map, so the cell follows model order and
        // numbers for dimensions the model lacks are dropped.
        for (Dimension dimension : bill.helper.getModelobj().getDimension()) {
            String number = numbers.get(dimension.getNumber());
            if (number == null || SysDimensionEnum.ChangeType.getNumber().equals(dimension.getNumber())) {
                continue;
            }
            // Looks up members by number in view 0.
            Member member = bill.helper.getMember(dimension.getNumber(), 0L, number);
            if (member == null) {
                // Collects each missing member with a running index (1, 2, ...) so all of them,
                // change type included, are reported together.
                notExist.add(ControlException.notExistMemberByDim(notExist.size() + 1, dimension.getName(),
                        Collections.singletonList(number)));
            } else {
                line.cell.put(dimension.getNumber(), member);
            }
        }
        Dimension ct = bill.helper.getModelobj().getDimension(SysDimensionEnum.ChangeType.getNumber());
        // The change type member comes from the setting, not from the bill. A model without a
        // ChangeType dimension also counts as a missing member.
        line.changeType = ct == null ? null : bill.helper.getMember(ct.getNumber(), 0L, setting.getChangeType());
        if (line.changeType == null) {
            notExist.add(ControlException.notExistMemberByDim(notExist.size() + 1, SysDimensionEnum.ChangeType.getNumber(),
                    Collections.singletonList(String.valueOf(setting.getChangeType()))));
        }
        if (!notExist.isEmpty()) {
            // Joins the collected messages with CRLF into a single error.
            ControlException.notExistMember(String.join("\r\n", notExist));
        }
        return line;
    }

    /**
     * 单据字段的值：以“分录.”开头的字段取自分录行，否则取自单据头
     */
    private static Object fieldValue(ControlSetting setting, DynamicObject bizObj, DynamicObject row, String field) {
        String entry = setting.getEntryField();
        // With entry field "e", a field made of "e", the separator and "amount" reads "amount"
        // from the row; the +1 skips the one-character separator. Any field without that prefix,
        // and every field when there is no entry field, is read from the header.
        if (entry != null && field.startsWith(entry + BgControlConstant.SEP_DECIMAL_MARK)) {
            return row.get(field.substring(entry.length() + 1));
        }
        return bizObj.get(field);
    }
}
