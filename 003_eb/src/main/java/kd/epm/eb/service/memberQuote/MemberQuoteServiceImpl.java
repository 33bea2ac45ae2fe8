/*
 * Serves member quote operations by handing each call to the shared MemberQuote instance, or to
 * QuoteSave when saving, and returns their results unchanged. The one method with its own logic is
 * checkQuoteResult. It builds a CheckQuote for one member, scoped to a view when a positive viewId
 * is given, and then sets its flags and exclusions from the option map. Finally it returns whether
 * a quote was found and the message that goes with it.
 */
package kd.epm.eb.service.memberQuote;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.business.quote.CheckQuote;
import kd.epm.eb.business.quote.MemberQuote;
import kd.epm.eb.business.quote.QuoteBuilder;
import kd.epm.eb.business.quote.QuoteCheckResult;
import kd.epm.eb.business.quote.QuoteSave;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.olap.service.view.ViewMemberManager;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class MemberQuoteServiceImpl implements MemberQuoteService{

    @Override
    public void save(List<MemberQuoteDao> memberQuotes) {
        QuoteSave.get().save(memberQuotes);
    }

    @Override
    public boolean delete(int resource, Collection<Long> sourceIds) {
        return MemberQuote.get().delete(resource, sourceIds);
    }


    @Override
    public Set<Long> queryQuote(@NotNull Long modelId, @NotNull Long dimensionId, @NotNull Set<Long> memberIds, int resource) {
        return MemberQuote.get().queryQuote(modelId, dimensionId, memberIds, resource);
    }

    @Override
    public Set<Long> queryDataQuote(@NotNull Long modelId, @NotNull Long dimensionId, Long viewId, @NotNull Set<Long> memberIds) {
        return MemberQuote.get().queryDataQuote(modelId, dimensionId, viewId, memberIds);
    }

    @Override
    public Set<Long> filterQuote(@NotNull Long modelId, @NotNull Long busModelId, @NotNull Set<Long> resourceIds, Map<Long, Long> variableMap, @NotNull List<Map<Long, Long>> members) {
        return MemberQuote.get().filterQuote(modelId, busModelId, resourceIds, variableMap, members);
    }

    @Override
    public Set<Long> filterQuoteNew(@NotNull Long modelId, @NotNull Long busModelId, @NotNull Set<Long> resourceIds, Map<Long, Long> variableMap, @NotNull List<Map<Long, Long>> members) {
        return MemberQuote.get().filterQuoteNew(modelId, busModelId, resourceIds, variableMap, members);
    }

    @Override
    public Map<Long, Map<String, Set<Long>>> queryQuote(@NotNull Long resourceId) {
        return MemberQuote.get().queryQuote(resourceId);
    }

    @Override
    public Map<Long, Map<Long, List<Object[]>>> queryTemplateQuote(@NotNull Set<Long> resourceIdSet) {
        return MemberQuote.get().queryTemplateQuote(resourceIdSet);
    }


    @Override
    public void clearQuote(@NotNull Long modelId, @NotNull Long dimensionId, Long... memberIds) {
        MemberQuote.get().clearQuote(modelId, dimensionId, memberIds);
    }

    @Override
    public Pair<Boolean, String> checkQuoteResult(@NotNull Long modelId, @NotNull Long dimensionId, @NotNull long memberId, MemberTypeEnum typeEnum, Map<String, Object> optMap) {
        // This member-level check is used unless the options give a positive viewId.
        CheckQuote checkQuote = QuoteBuilder.build(modelId, dimensionId, memberId);
        //视图编辑,仅当前视图中的引用
        Long viewId = MapUtils.getLong(optMap, "viewId", 0L);
        if (viewId > 0) {
            Set<Long> memberIds = new HashSet<>();
            memberIds.add(memberId);
            // Replaces the first check with one scoped to the view, built from a one-element
            // member set and the member type. For example, viewId 5 with member 100 gives the set
            // {100} in view 5.
            checkQuote = QuoteBuilder.build(modelId, dimensionId, viewId, memberIds, typeEnum);
        }
        // Defaults when the option is absent: child members are not checked, the search is not
        // limited to the current view, and report quotes are checked.
        checkQuote.setCheckChild(MapUtils.getBoolean(optMap,"checkChild", false));
        checkQuote.setOnlyCurrView(MapUtils.getBoolean(optMap,"onlyCurrView", false));
        checkQuote.setCheckReport(MapUtils.getBoolean(optMap,"checkReport", true));
        // Any non-null value under this key turns on the exclusion, including "false", because
        // only its presence is tested.
        if (MapUtils.getString(optMap,"excludeViewMember") != null) {
            checkQuote.addExclude(MemberQuoteResourceEnum.ViewMember);
        }
        //忽略特殊检查项 白名单
        if (MapUtils.getBoolean(optMap,"noCheckSpecified", false)) {
            // Adds the whole exclusion set held by ViewMemberManager to the check.
            checkQuote.addAllExclude(ViewMemberManager.excludeResourceEnum);
        }

        // The data check is on unless the options turn it off, and it is set last, just before the
        // check runs.
        checkQuote.setDataCheck(MapUtils.getBoolean(optMap,"dataCheck", true));
        QuoteCheckResult result = MemberQuote.get().checkQuoteResult(checkQuote);
        // Only the found flag and the message leave this method; the rest of QuoteCheckResult is
        // dropped.
        return Pair.of(result.isHasQuote(), result.getMsg());
    }

}
