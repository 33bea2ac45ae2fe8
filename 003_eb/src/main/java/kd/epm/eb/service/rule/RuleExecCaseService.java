/*
 * Runs rule execution cases against dimension members given through an API. submitRuleCase queues
 * each context on a thread pool and returns without waiting. executeRuleExecCase converts the
 * request map into a RuleExecCaseRequestEntry and checks in turn the members, model and case,
 * returning a failure result at the first problem. It then resolves the input members through the
 * model cache and keeps the case rules whose left members relate to them. The unreleased rules go
 * first, followed by the released ones in graph layer order, and all of them run synchronously on
 * the calling thread.
 */
package kd.epm.eb.service.rule;

import com.alibaba.fastjson.JSON;
import com.google.common.graph.MutableGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.bizrule.RuleGraphService;
import kd.epm.eb.business.bizrule.RuleRelationService;
import kd.epm.eb.business.bizrule.entity.GraphNode;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.openapi.entity.EBApiResult;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.ruleexec.command.RuleExecCommand;
import kd.epm.eb.formplugin.ruleexec.consumer.JobRuleExecConsumer;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCase;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCaseExecContext;
import kd.epm.eb.formplugin.ruleexec.entity.RuleRow;
import kd.epm.eb.formplugin.ruleexec.enums.RuleExecCaseTypeEnum;
import kd.epm.eb.formplugin.ruleexec.service.RuleCaseService;
import kd.epm.eb.formplugin.ruleexec.service.RuleExecLogService;
import kd.epm.eb.olap.impl.bizrule.RuleCacheService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

import org.apache.commons.collections4.CollectionUtils;

public class RuleExecCaseService {

    private static final Log log = LogFactory.getLog(RuleExecCaseService.class);

    /**
     * The enum holder builds the single instance when the enum is first used, and the JVM
     * initialises the constant once across threads.
     */
    private enum Singleton {
        INSTANCE;

        private final RuleExecCaseService instance;

        Singleton() {
            instance = new RuleExecCaseService();
        }
    }
    public static RuleExecCaseService getInstance() {
        return Singleton.INSTANCE.instance;
    }


    /**
* 将执行方案通过线程池提交执行
* @param ruleCaseExecContexts   执行方案执行上下文
    */
    public void submitRuleCase(List<RuleCaseExecContext> ruleCaseExecContexts){
        // Each context gets its own command and consumer, and an empty list submits nothing.
        for (RuleCaseExecContext ctx : ruleCaseExecContexts) {
            RuleExecCommand ruleExecCommand = new RuleExecCommand();
            ruleExecCommand.setRuleCase(ctx.getRuleCase());
            ruleExecCommand.setTaskLogId(ctx.getLogId());
            JobRuleExecConsumer ruleExecConsumer = new JobRuleExecConsumer(ruleExecCommand);
            EpmThreadPools.ruleCaseExecConsumerThreadPool.submit(ruleExecConsumer);
        }
    }

    /**
     * 触发规则执行方案执行
     * @param params    请求参数
     * @return ApiResult
     */
    public ApiResult executeRuleExecCase(Map<String, Object> params) {
        log.info("executeRuleExecCaseParams:{}", params);
        // Null or empty params fail before any conversion.
        if (params == null || params.size() == 0) {
            return EBApiResult.fail(ResManager.loadKDString("参数为空,请检查。",
                    "RuleExecCaseService_0", "epm-eb-mservice"));
        }
        // The JSON round trip maps the request keys onto the entry's fields.
        RuleExecCaseRequestEntry requestEntry = JSON.parseObject(JSON.toJSONString(params), RuleExecCaseRequestEntry.class);

        return executeRuleExecCase(requestEntry);
    }

    /**
     * 触发规则执行方案执行
     * @param requestEntry  规则执行方案
     * @return ApiResult
     */
    private ApiResult executeRuleExecCase(RuleExecCaseRequestEntry requestEntry){
        // The checks run in order: memberInfo, then modelNumber, then ruleExecCaseNumber, and the
        // first missing one decides the failure message.
        Map<String, Set<String>> memberInfo = requestEntry.getMemberInfo();
        if (memberInfo == null || memberInfo.isEmpty()) {
            return EBApiResult.fail(ResManager.loadKDString("维度成员参数未传，请检查。",
                    "RuleExecCaseService_1", "epm-eb-mservice"));
        }

        String modelNumber = requestEntry.getModelNumber();
        if (StringUtils.isEmpty(modelNumber)) {
            return EBApiResult.fail(ResManager.loadKDString("体系编码参数未传，请检查。",
                    "RuleExecCaseService_2", "epm-eb-mservice"));
        }
        String ruleExecCaseNumber = requestEntry.getRuleExecCaseNumber();
        if (StringUtils.isEmpty(ruleExecCaseNumber)) {
            return EBApiResult.fail(ResManager.loadKDString("规则执行方案编码参数未传，请检查。",
                    "RuleExecCaseService_3", "epm-eb-mservice"));
        }
        // 查询是否存在体系
        QFilter modelNumQf = new QFilter("shownumber", "=", modelNumber);
        // The model is matched on shownumber, and its id then scopes the case lookup together with
        // the case number.
        DynamicObject modelObj = QueryServiceHelper.queryOne(
                "epm_model", "id,number", modelNumQf.toArray());
        if (modelObj == null) {
            return EBApiResult.fail(ResManager.loadKDString("未查询到相应的体系，请检查。",
                    "RuleExecCaseService_4", "epm-eb-mservice"));
        }
        long modelId = modelObj.getLong("id");

        // 查询是否存在规则执行方案
        QFilter modelIdQf = new QFilter("model", "=", modelId);
        modelIdQf.and("number", "=", ruleExecCaseNumber);
        DynamicObject caseObj = QueryServiceHelper.queryOne("eb_ruleexeccase", "id", modelIdQf.toArray());
        if (caseObj == null) {
            return EBApiResult.fail(ResManager.loadKDString("未查询到相应的规则执行方案，请检查。",
                    "RuleExecCaseService_5", "epm-eb-mservice"));
        }
        long caseId = caseObj.getLong("id");
        // queryOne returned only the id, so the full entity is loaded and passed through
        // updateCaseEntity before RuleCase.of builds the case.
        caseObj = BusinessDataServiceHelper.loadSingle(caseId, "eb_ruleexeccase");
        caseObj = RuleCaseService.getInstance().updateCaseEntity(caseObj);
        RuleCase ruleCase = RuleCase.of(caseObj, true);
        String type = ruleCase.getType();
        // RANGE-type cases are refused, and every other type goes on.
        if (RuleExecCaseTypeEnum.RANGE.getCode().equals(type)) {
            return EBApiResult.fail(ResManager.loadKDString("仅允许执行按业务规则设置的规则执行方案。",
                    "RuleExecCaseService_6", "epm-eb-mservice"));
        }
        Boolean allowDisable = ruleCase.getAllowDisable();
        List<RuleRow> rowList = ruleCase.getRowList();
        if (CollectionUtils.isEmpty(rowList)) {
            return EBApiResult.fail(ResManager.loadKDString("规则执行方案中无可执行的规则，请检查。",
                    "RuleExecCaseService_7", "epm-eb-mservice"));
        }
        // Rules are split by getStatus: true goes to the released set and false to the unreleased
        // set.
        Set<RuleDto> releaseRuleSet = rowList.stream().map(RuleRow::getRuleDto).filter(RuleDto::getStatus).collect(Collectors.toSet());
        Set<RuleDto> unReleaseRuleSet = rowList.stream().map(RuleRow::getRuleDto).filter(e -> !e.getStatus()).collect(Collectors.toSet());
        // Unreleased rules block the run only when allowDisable is false.
        if (!allowDisable && CollectionUtils.isNotEmpty(unReleaseRuleSet)) {
            return EBApiResult.fail(ResManager.loadKDString("对应规则执行方案不允许未发布的规则执行，请检查。",
                    "RuleExecCaseService_8", "epm-eb-mservice"));
        }
        Long bizModelId = ruleCase.getBizModelId();
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        List<String> dimNumbers = modelCacheHelper.getDimensionList().stream().map(BaseCache::getNumber).collect(Collectors.toList());
        Set<String> bizModelDimSet = new HashSet<>(dimNumbers);
        Set<String> memberInfoDimSet = new HashSet<>(memberInfo.keySet());
        // After removeAll, only the input dimensions that the model lacks are left, and these are
        // removed from the request's own memberInfo map.
        memberInfoDimSet.removeAll(bizModelDimSet);
        // 移除无效的维度
        if (CollectionUtils.isNotEmpty(memberInfoDimSet)) {
            for (String memberInfoDim : memberInfoDimSet) {
                memberInfo.remove(memberInfoDim);
            }
        }
        Map<String, Set<String>> _memberInfo = new HashMap<>(memberInfo.size());
        // Each member is resolved with getMemberByAnyView, and members not found are dropped
        // without error. For example, {"Entity": {"E01", "X"}} with X unknown becomes {"Entity":
        // {"E01"}}. The call fails only when no member at all resolves.
        memberInfo.forEach((dimNum, memSet) -> {
            for (String mem : memSet) {
                Member member = modelCacheHelper.getMemberByAnyView(bizModelId, dimNum, mem);
                if (member != null) {
                    Set<String> memberNumSet = _memberInfo.computeIfAbsent(dimNum, k -> new HashSet<>(16));
                    memberNumSet.add(member.getNumber());
                }
            }
        });
        if (_memberInfo.isEmpty()) {
            return EBApiResult.fail(ResManager.loadKDString("维度成员参数包含不存在的维度成员，请检查。",
                    "RuleExecCaseService_9", "epm-eb-mservice"));
        }

        // The related unreleased rows are added first, in rowList order, and distinct drops
        // repeated rows.
        Set<Long> unReleaseRelateRuleSet = getRelateRuleSet(_memberInfo, unReleaseRuleSet, bizModelId, modelCacheHelper, dimNumbers);
        List<RuleRow> relateRuleRows = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(unReleaseRelateRuleSet)) {
            List<RuleRow> collect = rowList.stream().filter(e -> unReleaseRelateRuleSet.contains(e.getRuleDto().getId())).collect(Collectors.toList());
            collect = collect.stream().distinct().collect(Collectors.toList());
            relateRuleRows.addAll(collect);
        }
        Set<Long> releaseRelateRuleSet = getRelateRuleSet(_memberInfo, releaseRuleSet, bizModelId, modelCacheHelper, dimNumbers);
        if (CollectionUtils.isNotEmpty(releaseRelateRuleSet)) {
            // Released related rows are keyed by rule id, and the first row is kept when an id
            // repeats.
            Map<Long, RuleRow> ruleRowMap = rowList.stream().filter(e -> releaseRelateRuleSet.contains(e.getRuleDto().getId())).collect(Collectors.toMap(e -> e.getRuleDto().getId(), v -> v, (v1, v2) -> v1));
            List<RuleDto> allEnableRuleDto = RuleCacheService.getInstance().listRuleFromLocalCache(bizModelId).getRuleDtoList();
            // The graph is built from all enabled rules in the business model's local cache. Each
            // pass takes the nodes that getZeroNodes returns, appends the rows whose rule id
            // matches, and removes those nodes so the next pass sees the next layer. Released rows
            // therefore come out in layer order, and a row whose rule is not in the graph is never
            // added.
            MutableGraph<GraphNode> graph = RuleGraphService.getInstance().getDagGraphByBizmodel(allEnableRuleDto);
            while (!graph.nodes().isEmpty()) {
                Set<GraphNode> zeroNodes = RuleGraphService.getInstance().getZeroNodes(graph);
                for (GraphNode _zeroNode : zeroNodes) {
                    if (ruleRowMap.containsKey(_zeroNode.getNodeId())) {
                        relateRuleRows.add(ruleRowMap.get(_zeroNode.getNodeId()));
                    }
                }
                zeroNodes.forEach(graph::removeNode);
            }
        }
        // Each selected row gets the resolved members as its fill range, and the case's row list
        // is replaced by the selection. A job log named "caseNumber-caseName" is created, and the
        // command then runs on this thread with the release push flag set.
        if (CollectionUtils.isNotEmpty(relateRuleRows)) {
            for (RuleRow relateRuleRow : relateRuleRows) {
                relateRuleRow.setFillExecRange(_memberInfo);
            }
            ruleCase.setRowList(relateRuleRows);
            Long logId = RuleExecLogService.getInstance().createJonLog(modelId, ruleCase.getCaseNumber() + "-" + ruleCase.getCaseName());
            RuleExecCommand ruleExecCommand = new RuleExecCommand();
            ruleExecCommand.setRuleCase(ruleCase);
            ruleExecCommand.setTaskLogId(logId);
            // 是下推执行
            ruleExecCommand.setReleaseRulePushExecution(true);
            ruleExecCommand.doExecute();
        }
        // Success is returned even when no rule relates to the members, in which case nothing runs
        // and no log is created.
        ApiResult success = ApiResult.success(null);
        success.setMessage(ResManager.loadKDString("规则执行方案执行完成，详情请查看执行记录。",
                "RuleExecCaseService_10", "epm-eb-mservice"));
        return success;
    }

    /**
     * Collects the ids of the rules for which checkRelate finds a link between the input members
     * and the rule's left members. It is called with both the released and the unreleased set.
     */
    private Set<Long> getRelateRuleSet(Map<String, Set<String>> memberInfo, Set<RuleDto> releaseRuleSet, Long bizModelId, IModelCacheHelper modelCacheHelper, List<String> dimNumbers) {
        Set<Long> relateRuleSet = new HashSet<>(16);
        for (RuleDto ruleDto : releaseRuleSet) {
            boolean relate = RuleRelationService.getInstance().checkRelate(memberInfo, ruleDto.getLeftMembers(), dimNumbers);
            if (relate) {
                relateRuleSet.add(ruleDto.getId());
            }
        }

        return relateRuleSet;
    }
}
