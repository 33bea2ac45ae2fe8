/*
 * Runs the open-API lifecycle operations (submit, unsubmit, audit, unaudit and delete) on a budget
 * adjustment bill found by its bill number. Each operation loads the bill through getAdjustBill
 * and checks its status, which enforces the order SAVE → SUBMIT → PASS, with unsubmit and unaudit
 * both returning the bill to SAVE. It then branches on AdjustBillUtil.isEb to pick either the
 * EXPENSE or the OVERALL adjust-bill service. Where the operation needs it, it recalculates the
 * entry amounts, checks the available balance and writes budget or occupy data to OLAP. Finally it
 * sets the new status and saves the bill once.
 */
package kd.epm.eb.service.openapi.adjust.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.adjust.AdjustBillConvertor;
import kd.epm.eb.business.adjust.AdjustBillValidator;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.business.adjust.service.IAdjustBillService;
import kd.epm.eb.common.adjust.AdjustBill;
import kd.epm.eb.common.adjust.AdjustBillEnum;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dao.adjust.CompareDataPojo;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.model.Pair;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.control.utils.BudgetAdjustCheckUtils;
import kd.epm.eb.formplugin.bgadjust.utils.AdjustUtil;
import kd.epm.eb.service.openapi.adjust.dto.AdjustBillResponseDto;
import kd.epm.eb.service.openapi.adjust.util.AdjustBillUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Holds no state except the logger, so every call works only on the bill it loads itself. Every
 * operation except deleteBill makes its OLAP writes before the single SaveServiceHelper.save that
 * stores the new status.
 */
public class AdjustBillOperateServiceImpl implements AdjustBillOperateService {

    private static final Log log = LogFactory.getLog(AdjustBillOperateServiceImpl.class);

    /**
     * 单据提交
     */
    @Override
    public AdjustBillResponseDto submitBill(String billNumber) {
        // The checkpoints collected here are logged only if the method reaches its last lines; a
        // KDBizException thrown partway skips the log.info call.
        LogStats stats = new LogStats("submitBill log:");
        stats.addInfo("submitBill start billNumber=" + billNumber);
        DynamicObject adjustBill = getAdjustBill(billNumber);
        long modelId = adjustBill.getLong("model.id");
        String billType = adjustBill.getString("billtype");
        // billtype goes through Integer.parseInt, so a non-numeric type throws
        // NumberFormatException before the permission check runs.
        String entityName = AdjustBillUtil.getPageEntityName(modelId, Integer.parseInt(billType));

        // The permission check runs before the status check, so a caller without this permission
        // is refused even when the bill is in the wrong state.
        AdjustBillUtil.checkPermission(modelId, entityName, "804f6478000000ac");
        stats.add("submitBill checkPermission end");
        // 单据状态，只有暂存状态的才能提交
        String billStatus = adjustBill.getString("billstatus");
        // The constant is compared first, so a null billstatus fails the check and raises the
        // business exception rather than a NullPointerException.
        if (!AdjustBillStateEnum.SAVE.getShortNumber().equals(billStatus)) {
            throw new KDBizException(ResManager.loadKDString("单据非暂存状态，不能提交",
                    "AdjustBillOperate_1", "epm-eb-formplugin"));
        }
        // The bill is converted once before the branch, so the row-budget lookup and the occupy
        // write below both work on the same AdjustBill object.
        AdjustBill adjustBillObj = AdjustBillConvertor.dynamic2AdjustBill(adjustBill, true);
        // In the EB branch the budget data is updated before verifyEbBill reads adjustBill. That
        // way the budgetdata and finaldata just set on the entries are in place when the balance
        // check runs.
        if (AdjustBillUtil.isEb(modelId)) {
            // 更新当前单据字段值(初始数据、调整后预算)
            updateEbBudgetData(adjustBill, adjustBillObj);
            stats.add("submitBill updateEbBudgetData end");

            // 单据提交时校验总预算表调整分录调整后的预算值
            verifyEbBill(adjustBill, false);
            stats.add("submitBill verifyEbBill end");
            // 保存预算占用流水数据
            saveEbOccupyData2Olap(adjustBill, adjustBillObj, true);
            stats.add("submitBill saveEbOccupyData2Olap end");
        } else {
            // 更新当前单据字段值(初始数据、调整后预算)
            updateBgmBudgetData(adjustBill, adjustBillObj, true);
            stats.add("submitBill updateBgmBudgetData end");

            // 单据提交时校验整体预算表调整分录调整后的预算值
            verifyBgmBill(adjustBill, false);
            stats.add("submitBill verifyBgmBill end");
            // 提交时，单据整体校验
            AdjustBillValidator.singleValidate(adjustBill, "submit");
            stats.add("submitBill singleValidate end");
            // 保存预算占用流水数据
            saveBgmOccupyData2Olap(adjustBill, adjustBillObj, true);
            stats.add("submitBill saveBgmOccupyData2Olap end");
        }



        // The loop runs after the verification and occupy steps, so submitvalue is changed only
        // once those have not thrown.
        DynamicObjectCollection adjustBillDetails = adjustBill.getDynamicObjectCollection("adjdetailentity");
        // 金额类型参数赋值
        for (DynamicObject billDetail : adjustBillDetails) {
            // 调减时设置提交值
            BigDecimal adjustData = billDetail.getBigDecimal("adjustdata");
            // Only reductions record a submit value. For example, adjustdata -200 sets submitvalue
            // to -200, while +300, zero or null leave the existing submitvalue as it is.
            if (adjustData != null && adjustData.compareTo(BigDecimal.ZERO) < 0) {
                billDetail.set("submitvalue", adjustData);
            }
        }

        // This runs on the same DynamicObject before the save, so whatever it fills is stored
        // together with the status change.
        AdjustUtil.fillEntityBailOrg(modelId, adjustBill);

        // 更新单据状态为提交状态
        adjustBill.set("billstatus", AdjustBillStateEnum.SUBMIT.getShortNumber());

        // One save stores the new status, submitvalue, budgetdata and finaldata together.
        SaveServiceHelper.save(new DynamicObject[]{adjustBill});
        stats.add("submitBill save end");

        // The response reports the status constant that was just set, without reading the bill
        // again.
        AdjustBillResponseDto responseDto = new AdjustBillResponseDto();
        responseDto.setBillNumber(billNumber);
        responseDto.setBillStatus(AdjustBillStateEnum.SUBMIT.getShortNumber());

        log.info(stats.toString());
        return responseDto;
    }

    /**
     * 单据撤销
     */
    @Override
    public AdjustBillResponseDto unsubmitBill(String billNumber) {
        // Unsubmit does not recalculate or verify the amounts; it only reverses the occupy data,
        // clears the submit values and returns the bill to SAVE.
        LogStats stats = new LogStats("unsubmitBill log:");
        stats.addInfo("unsubmitBill start billNumber=" + billNumber);
        DynamicObject adjustBill = getAdjustBill(billNumber);
        long modelId = adjustBill.getLong("model.id");
        String billType = adjustBill.getString("billtype");
        String entityName = AdjustBillUtil.getPageEntityName(modelId, Integer.parseInt(billType));

        // This uses a different permission item ID from submit and delete.
        AdjustBillUtil.checkPermission(modelId, entityName, "80513207000000ac");
        // 单据状态，只有提交状态的才能撤销
        String billStatus = adjustBill.getString("billstatus");
        if (!AdjustBillStateEnum.SUBMIT.getShortNumber().equals(billStatus)) {
            throw new KDBizException(ResManager.loadKDString("单据非提交状态，不能撤销",
                    "AdjustBillOperate_2", "epm-eb-formplugin"));
        }
        // Both branches call saveOccupyData2Olap directly with false and differ only in the
        // AdjustBillEnum service. Neither goes through the isOpenReduceBill check that the private
        // occupy helpers apply.
        if (AdjustBillUtil.isEb(modelId)) {
            AdjustBill adjustBillObj = AdjustBillConvertor.dynamic2AdjustBill(adjustBill, true);
            // 根据单据模板的业务类型获取不同的服务类
            IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.EXPENSE);
            //保存预算占用流水数据
            adjustBillService.saveOccupyData2Olap(adjustBillObj, false);
        } else {
            AdjustBill adjustBillObj = AdjustBillConvertor.dynamic2AdjustBill(adjustBill, true);
            // 根据单据模板的业务类型获取不同的服务类
            IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.OVERALL);
            //保存预算占用流水数据
            adjustBillService.saveOccupyData2Olap(adjustBillObj, false);
        }
        stats.add("unsubmitBill saveOccupyData2Olap end");
        // Every entry's submitvalue is reset to zero, including the entries that submit left
        // unchanged because their adjustdata was not negative.
        DynamicObjectCollection adjustBillDetails = adjustBill.getDynamicObjectCollection("adjdetailentity");
        // 金额类型参数赋值
        for (DynamicObject billDetail : adjustBillDetails) {
            // 清空提交值
            billDetail.set("submitvalue", BigDecimal.ZERO);
        }
        // 更新单据状态为暂存状态
        adjustBill.set("billstatus", AdjustBillStateEnum.SAVE.getShortNumber());
        SaveServiceHelper.save(new DynamicObject[]{adjustBill});

        AdjustBillResponseDto responseDto = new AdjustBillResponseDto();
        responseDto.setBillNumber(billNumber);
        responseDto.setBillStatus(AdjustBillStateEnum.SAVE.getShortNumber());
        stats.addInfo("unsubmitBill end");
        log.info(stats.toString());
        return responseDto;
    }

    /**
     * 单据审核
     */
    @Override
    public AdjustBillResponseDto auditBill(String billNumber) {
        LogStats stats = new LogStats("auditBill log:");
        stats.addInfo("auditBill start billNumber=" + billNumber);
        DynamicObject adjustBill = getAdjustBill(billNumber);
        // 单据状态，只有提交状态的才能审核
        String billStatus = adjustBill.getString("billstatus");
        if (!AdjustBillStateEnum.SUBMIT.getShortNumber().equals(billStatus)) {
            throw new KDBizException(ResManager.loadKDString("单据非提交状态，不能审核",
                    "AdjustBillOperate_3", "epm-eb-formplugin"));
        }
        // Audit converts the bill before reading the model id; unlike submit, it computes no page
        // entity name here.
        AdjustBill adjustBillObj = AdjustBillConvertor.dynamic2AdjustBill(adjustBill, true);
        long modelId = adjustBill.getLong("model.id");
        // The EB audit passes true to verifyEbBill, so the submitted amounts are included in the
        // balance query. It then writes the budget data and, through saveEbData2Olap, the occupy
        // data with isSubmit false.
        if (AdjustBillUtil.isEb(modelId)) {
            // 更新当前单据字段值(初始数据、调整后预算)
            updateEbBudgetData(adjustBill, adjustBillObj);
            stats.add("auditBill updateEbBudgetData end");
            // 总预算单据审核时校验总预算表调整分录调整后的预算值
            verifyEbBill(adjustBill, true);
            stats.add("auditBill verifyEbBill end");
            //保存预算明细流水和更新预算总额表
            saveEbData2Olap(adjustBill, adjustBillObj, true);
            stats.add("auditBill saveEbData2Olap end");
        } else {
            // 更新当前单据字段值(初始数据、调整后预算)
            updateBgmBudgetData(adjustBill, adjustBillObj, false);
            stats.add("auditBill updateBgmBudgetData end");
            // 整体预算单据审核时校验整体预算表调整分录调整后的预算值
            verifyBgmBill(adjustBill, true);
            stats.add("auditBill verifyBgmBill end");
            //保存预算明细流水和更新预算总额表
            saveBgmData2Olap(adjustBill, adjustBillObj, true);
            stats.add("auditBill saveBgmData2Olap end");
        }
        // 更新单据状态为审核状态
        adjustBill.set("billstatus", AdjustBillStateEnum.PASS.getShortNumber());
        SaveServiceHelper.save(new DynamicObject[]{adjustBill});

        AdjustBillResponseDto responseDto = new AdjustBillResponseDto();
        responseDto.setBillNumber(billNumber);
        responseDto.setBillStatus(AdjustBillStateEnum.PASS.getShortNumber());
        stats.addInfo("auditBill end");
        log.info(stats.toString());
        return responseDto;
    }

    /**
     * 单据反审核
     */
    @Override
    public AdjustBillResponseDto unauditBill(String billNumber) {
        LogStats stats = new LogStats("unauditBill log:");
        stats.addInfo("unauditBill start billNumber=" + billNumber);
        // Unaudit does not recalculate or verify; it only writes the reverse of the audit's OLAP
        // data.
        DynamicObject adjustBill = getAdjustBill(billNumber);
        // 单据状态，只有审核通过状态的才能反审核
        String billStatus = adjustBill.getString("billstatus");
        if (!AdjustBillStateEnum.PASS.getShortNumber().equals(billStatus)) {
            throw new KDBizException(ResManager.loadKDString("单据非审核通过状态，不能反审核",
                    "AdjustBillOperate_4", "epm-eb-formplugin"));
        }
        AdjustBill adjustBillObj = AdjustBillConvertor.dynamic2AdjustBill(adjustBill, true);
        long modelId = adjustBill.getLong("model.id");
        // With isAudit false, the save helpers write only the budget data; they skip the occupy
        // step.
        if (AdjustBillUtil.isEb(modelId)) {
            //将差异结果数据写入olap
            saveEbData2Olap(adjustBill, adjustBillObj, false);
        } else {
            //将差异结果数据写入olap
            saveBgmData2Olap(adjustBill, adjustBillObj, false);
        }
        stats.add("unauditBill saveData2Olap end");
        // 更新单据状态为暂存状态
        adjustBill.set("billstatus", AdjustBillStateEnum.SAVE.getShortNumber());
        SaveServiceHelper.save(new DynamicObject[]{adjustBill});

        AdjustBillResponseDto responseDto = new AdjustBillResponseDto();
        responseDto.setBillNumber(billNumber);
        responseDto.setBillStatus(AdjustBillStateEnum.SAVE.getShortNumber());
        stats.addInfo("unauditBill end");
        log.info(stats.toString());
        return responseDto;
    }

    /**
     * 单据删除
     */
    @Override
    public AdjustBillResponseDto deleteBill(String billNumber) {
        // Delete writes no OLAP data and returns null instead of a response DTO.
        LogStats stats = new LogStats("deleteBill log:");
        stats.addInfo("deleteBill start billNumber=" + billNumber);
        DynamicObject adjustBill = getAdjustBill(billNumber);
        long modelId = adjustBill.getLong("model.id");
        String billType = adjustBill.getString("billtype");
        String entityName = AdjustBillUtil.getPageEntityName(modelId, Integer.parseInt(billType));

        // This permission item ID is the delete one, distinct from the submit and unsubmit IDs.
        AdjustBillUtil.checkPermission(modelId, entityName, "4715e1f1000000ac");
        // 单据状态，只有暂存状态的才能删除
        String billStatus = adjustBill.getString("billstatus");
        if (!AdjustBillStateEnum.SAVE.getShortNumber().equals(billStatus)) {
            throw new KDBizException(ResManager.loadKDString("单据非暂存状态，不能删除",
                    "AdjustBillOperate_5", "epm-eb-formplugin"));
        }
        // The filter uses the primary id of the bill just loaded, so the delete on entityName
        // touches only that bill.
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("id", "=", adjustBill.getLong("id"));
        DeleteServiceHelper.delete(entityName, qfBuilder.toArrays());
        stats.addInfo("deleteBill end");
        log.info(stats.toString());
        return null;
    }



    // ===============================私有方法区===================================

    /**
     * 根据单据编号查询预算调整单据
     */
    private DynamicObject getAdjustBill(String billNumber) {
        // The query reads just the fields needed to resolve the page entity. The bill number is
        // bound as a parameter, and only the first matching row is used.
        String queryBill = "select fid,fmodel,fbilltype,fbillstatus from t_eb_adjustbill where fbillnumber=?";
        Long billId;
        Long modelId;
        String billType;
        // try-with-resources closes the DataSet before the full bill is loaded. A null or empty
        // result gives the "bill does not exist" error.
        try (DataSet ds = DB.queryDataSet("queryAdjustBill", BgBaseConstant.epm, queryBill, new Object[]{billNumber})) {
            if (ds == null || !ds.hasNext()) {
                throw new KDBizException(ResManager.loadKDString("单据不存在",
                        "AdjustBillOperate_6", "epm-eb-formplugin"));
            }
            Row row = ds.next();
            billId = row.getLong("fid");
            modelId = row.getLong("fmodel");
            billType = row.getString("fbilltype");
        }
        // The model and bill type choose the form entity. The entity name decides which metadata
        // loadSingle uses to bring back the full bill with its adjdetailentity entries.
        String entityName = AdjustBillUtil.getPageEntityName(modelId, Integer.parseInt(billType));

        DynamicObject adjustBill = BusinessDataServiceHelper.loadSingle(ConvertUtils.toLong(billId), entityName);
        // loadSingle gives null when the id is not found under that entity, and the same "bill
        // does not exist" message is raised.
        if (adjustBill == null) {
            throw new KDBizException(ResManager.loadKDString("单据不存在",
                    "AdjustBillOperate_6", "epm-eb-formplugin"));
        }
        return adjustBill;
    }

    /**
     * 更新当前单据字段值(初始数据、调整后预算)
     */
    private void updateEbBudgetData(DynamicObject adjustBill, AdjustBill adjustBillObj) {
        // Recalculates the amounts with the EXPENSE service. The pairs it returns give a
        // zero-based entry index and that entry's current budget, and entries that appear in no
        // pair are left unchanged.
        DynamicObjectCollection billDetails = adjustBill.getDynamicObjectCollection("adjdetailentity");
        // 根据单据模板的业务类型获取不同的服务类
        IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.EXPENSE);
        Map<String, List<Pair<Integer, BigDecimal>>> rowDimMap = adjustBillService.getRowBudgetData(adjustBillObj);

        // Each pair's key indexes into adjdetailentity, and the error message adds 1 to give the
        // row number the user sees. For example, budget 100 with adjustdata -150 at index 2 gives
        // finaldata -50 and throws for row 3.
        for (List<Pair<Integer, BigDecimal>> rowValueList : rowDimMap.values()) {
            for (Pair<Integer, BigDecimal> rowValue : rowValueList) {
                DynamicObject billDetail = billDetails.get(rowValue.getKey());
                // 调整数
                BigDecimal adjustData = billDetail.getBigDecimal("adjustdata");
                BigDecimal budgetData = rowValue.getValue();
                BigDecimal finalData = adjustData.add(budgetData);

                // The EB path never accepts a negative final amount, at submit or at audit; for
                // example, budget 100 with adjustdata +50 stores finaldata 150.
                if (finalData.compareTo(BigDecimal.ZERO) < 0) {
                    throw new KDBizException(ResManager.loadResFormat("第%1行分录的调整后数小于0",
                            "AdjustBillOperate_7", "epm-eb-formplugin", rowValue.getKey() + 1));
                }
                billDetail.set("budgetdata", budgetData);
                billDetail.set("finaldata", finalData);
            }

        }
    }

    /**
     * 更新当前单据字段值(初始数据、调整后预算)
     */
    private void updateBgmBudgetData(DynamicObject adjustBill, AdjustBill adjustBillObj, boolean isSubmit) {
        // This is the same calculation with the OVERALL service. Here the negative check is
        // optional, and the error key differs from the EB one.
        Long modelId = adjustBill.getLong("model.id");
        String billType = adjustBill.getString("billtype");
        DynamicObjectCollection adjustBillDetails = adjustBill.getDynamicObjectCollection("adjdetailentity");
        // 是否允许调减
        boolean allowNegative = true;
        if(isSubmit){
            allowNegative= AdjustHelper.isAllowNegative(modelId, billType);
        }
        // 根据单据模板的业务类型获取不同的服务类
        IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.OVERALL);
        Map<String, List<Pair<Integer, BigDecimal>>> rowDimMap = adjustBillService.getRowBudgetData(adjustBillObj);

        for (List<Pair<Integer, BigDecimal>> rowValueList : rowDimMap.values()) {
            for (Pair<Integer, BigDecimal> rowValue : rowValueList) {
                DynamicObject billDetail = adjustBillDetails.get(rowValue.getKey());
                // 调整数
                BigDecimal adjustData = billDetail.getBigDecimal("adjustdata");
                BigDecimal budgetData = rowValue.getValue();
                BigDecimal finalData = adjustData.add(budgetData);
                if (!allowNegative && finalData.compareTo(BigDecimal.ZERO) < 0) {
                    throw new KDBizException(ResManager.loadResFormat("第%1行分录的调整后数小于0",
                            "AdjustBillOperate_8", "epm-eb-formplugin", rowValue.getKey() + 1));
                }
                billDetail.set("budgetdata", budgetData);
                billDetail.set("finaldata", finalData);
            }
        }
    }

    /**
     * 单据提交及审核时校验总预算表调整分录调整后的预算值
     */
    private void verifyEbBill(DynamicObject adjustBill, boolean isAudit) {
        // The balance check runs only when at least one grouped line reduces the budget; a bill
        // that only increases or leaves amounts unchanged returns at once.
        boolean isVerify = false;
        List<CompareDataPojo> finalDataByPeriodAndOrg = AdjustBillUtil.getFinalDataByPeriodAndOrg(adjustBill);
        for (CompareDataPojo compareDataPojo : finalDataByPeriodAndOrg) {
            if (compareDataPojo.getAdjustdata().compareTo(BigDecimal.ZERO) < 0) {
                isVerify = true;
                break;
            }
        }
        if (!isVerify) {
            return;
        }
        //只留下调整值不为0的行校验下限
        List<CompareDataPojo> checkByPeriodAndOrg = new ArrayList<>(finalDataByPeriodAndOrg.size());
        for(CompareDataPojo com:finalDataByPeriodAndOrg){
            if(com.getAdjustdata().compareTo(BigDecimal.ZERO)!=0){
                checkByPeriodAndOrg.add(com);
            }
        }

        long modelId = adjustBill.getLong("model.id");
        String formType = adjustBill.getString("billtype");
        // Once the early return is passed, a negative line exists, so the list is never empty; it
        // is the checkAuditTrailParamRelation result that decides whether the balance query runs.
        if (CollectionUtils.isNotEmpty(checkByPeriodAndOrg) && BudgetAdjustCheckUtils.checkAuditTrailParamRelation(modelId, formType)) {
            Map<String, BigDecimal> adjustValueMap = BudgetAdjustCheckUtils.getAdjustValueMap(checkByPeriodAndOrg, "adjustValue", formType);
            //非审核时，提交占用值为空
            Map<String, BigDecimal> submitValueMap = null;
            if(isAudit){
                submitValueMap = BudgetAdjustCheckUtils.getAdjustValueMap(checkByPeriodAndOrg, "submitValue", formType);
            }else{
                submitValueMap = new HashMap<>(16);

            }


            Collection<IBudgetBalance> iBudgetBalances = AdjustBillUtil.queryEbBalance(adjustBill,  adjustValueMap, submitValueMap);

            // The method throws on the first balance that is flagged as beyond in the adjust check
            // while its setting does not allow going beyond. It reports the first checked line
            // whose dimension members match, shown as row + 1.
            for (IBudgetBalance ibe : iBudgetBalances) {
                if (ibe.getAdjustCheckBeyond() && !ibe.getSetting().isBeyond()) {
                    for (CompareDataPojo compareDataPojo : checkByPeriodAndOrg) {
                        if (AdjustBillUtil.isDimMemberSame(ibe, compareDataPojo)) {
                            int row = compareDataPojo.getRow();
                            throw new KDBizException(ResManager.loadResFormat("第%1行分录的可用预算余额小于0，请重新调整。",
                                    "AdjustBillOperate_9", "epm-eb-formplugin", row + 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * 整体预算单据提交及审核时校验整体预算表调整分录调整后的预算值
     */
    private void verifyBgmBill(DynamicObject adjustBill, boolean isAudit) {
        // This is the same two-pass filter as verifyEbBill. It takes its grouped lines from
        // getBgmFinalDataByPeriodAndOrg and its balances from queryBgmBalance.
        boolean isVerify = false;
        List<CompareDataPojo> finalDataByPeriodAndOrg = AdjustBillUtil.getBgmFinalDataByPeriodAndOrg(adjustBill);
        for (CompareDataPojo compareDataPojo : finalDataByPeriodAndOrg) {
            if (compareDataPojo.getAdjustdata().compareTo(BigDecimal.ZERO) < 0) {
                isVerify = true;
                break;
            }
        }
        if (!isVerify) {
            return;
        }

        List<CompareDataPojo> checkByPeriodAndOrg = new ArrayList<>(finalDataByPeriodAndOrg.size());
        for(CompareDataPojo com:finalDataByPeriodAndOrg){
            if(com.getAdjustdata().compareTo(BigDecimal.ZERO)!=0){
                checkByPeriodAndOrg.add(com);
            }
        }

        long modelId = adjustBill.getLong("model.id");
        String formType = adjustBill.getString("billtype");
        // After the early return the list always holds the negative line, so only
        // checkAuditTrailParamRelation can skip the query.
        if (CollectionUtils.isNotEmpty(checkByPeriodAndOrg) && BudgetAdjustCheckUtils.checkAuditTrailParamRelation(modelId, formType)) {
            Map<String, BigDecimal> adjustValueMap = BudgetAdjustCheckUtils.getAdjustValueMap(checkByPeriodAndOrg, "adjustValue", formType);
            //非审核时，提交占用值为空
            Map<String, BigDecimal> submitValueMap;
            if (isAudit) {
                submitValueMap = BudgetAdjustCheckUtils.getAdjustValueMap(checkByPeriodAndOrg, "submitValue", formType);
            } else {
                submitValueMap = new HashMap<>(16);

            }

            // submitValueMap is empty at submit and holds the submitted amounts at audit, as in
            // the EB check.
            Collection<IBudgetBalance> iBudgetBalances = AdjustBillUtil.queryBgmBalance(adjustBill,  adjustValueMap, submitValueMap);

            // The first flagged balance that matches a checked line throws, with the same message
            // key the EB check uses.
            for (IBudgetBalance ibe : iBudgetBalances) {
                if (ibe.getAdjustCheckBeyond() && !ibe.getSetting().isBeyond()) {
                    for (CompareDataPojo compareDataPojo : checkByPeriodAndOrg) {
                        if (AdjustBillUtil.isDimMemberSame(ibe, compareDataPojo)) {
                            int row = compareDataPojo.getRow();
                            throw new KDBizException(ResManager.loadResFormat("第%1行分录的可用预算余额小于0，请重新调整。",
                                    "AdjustBillOperate_9", "epm-eb-formplugin", row + 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * 将差异结果数据写入olap
     */
    private void saveEbData2Olap(DynamicObject adjustBill, AdjustBill adjustBillObj, boolean isAudit) {
        // 根据单据模板的业务类型获取不同的服务类
        IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.EXPENSE);
        //保存预算数据明细流水和预算总额表
        adjustBillService.saveBudgetData2Olap(adjustBillObj, isAudit);
        // Audit writes the budget data first and then the occupy data with isSubmit false. Unaudit
        // writes only the budget data with false and leaves the occupy data alone.
        if (isAudit) {
            //保存预算占用流水数据
            saveEbOccupyData2Olap(adjustBill, adjustBillObj, false);
        }

    }

    /**
     * 将差异结果数据写入olap
     */
    private void saveBgmData2Olap(DynamicObject adjustBill, AdjustBill adjustBillObj, boolean isAudit) {
        // 根据单据模板的业务类型获取不同的服务类
        IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.OVERALL);
        //保存预算数据明细流水和预算总额表
        adjustBillService.saveBudgetData2Olap(adjustBillObj, isAudit);
        // This follows the same order as the EB save but goes through the OVERALL service and
        // saveBgmOccupyData2Olap.
        if (isAudit) {
            //保存预算占用流水数据
            saveBgmOccupyData2Olap(adjustBill, adjustBillObj, false);
        }

    }

    /**
     * 保存预算占用流水数据
     */
    private void saveEbOccupyData2Olap(DynamicObject adjustBill, AdjustBill adjustBillObj, boolean isSubmit) {
        // The occupy data is written only when ControlParamsSettingUtil.isOpenReduceBill is true
        // for the model and bill type; otherwise the method does nothing. Submit passes true and
        // audit passes false.
        Long modelId = adjustBill.getLong("model.id");
        String billType = adjustBill.getString("billtype");
        // 判断是否开启预算占用且冲减参数
        if (ControlParamsSettingUtil.isOpenReduceBill(modelId, billType)) {
            //保存预算占用流水数据
            IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.EXPENSE);
            adjustBillService.saveOccupyData2Olap(adjustBillObj, isSubmit);
        }
    }

    /**
     * 保存预算占用流水数据
     */
    private void saveBgmOccupyData2Olap(DynamicObject adjustBill, AdjustBill adjustBillObj, boolean isSubmit) {
        // This is the OVERALL counterpart with the same isOpenReduceBill gate. It is true at
        // submit and false when called from an audit.
        Long modelId = adjustBill.getLong("model.id");
        String billType = adjustBill.getString("billtype");
        // 判断是否开启预算占用且冲减参数
        if (ControlParamsSettingUtil.isOpenReduceBill(modelId, billType)) {
            //保存预算占用流水数据
            IAdjustBillService adjustBillService = AdjustHelper.getInstance(AdjustBillEnum.OVERALL);
            adjustBillService.saveOccupyData2Olap(adjustBillObj, isSubmit);
        }
    }
}
