package kd.epm.eb.service.memberQuote;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * 成员引用服务：记录成员被哪些资源（业务规则、报表模板、视图、调整单...）引用，查询与筛选这些引用，
 * 并回答成员能否修改或删除（有引用时给出提示）。resource 为 MemberQuoteResourceEnum 的 index。
 */
public interface MemberQuoteService {

    /** 保存引用：每个资源先去掉它原有的引用，再记下所给的引用 */
    void save(List<MemberQuoteDao> memberQuotes);

    /** 删除某类资源的引用；有引用被删除时为 true */
    boolean delete(int resource, Collection<Long> sourceIds);

    /** 引用了所给成员之一的该类资源的 ID */
    Set<Long> queryQuote(@NotNull Long modelId, @NotNull Long dimensionId, @NotNull Set<Long> memberIds, int resource);

    /** 引用了所给成员之一的数据类资源的 ID；给了视图时只看在该视图中的引用 */
    Set<Long> queryDataQuote(@NotNull Long modelId, @NotNull Long dimensionId, Long viewId, @NotNull Set<Long> memberIds);

    /** 所给资源中，在业务模型下所引用的成员与某个成员组合相符的资源（成员相同） */
    Set<Long> filterQuote(@NotNull Long modelId, @NotNull Long busModelId, @NotNull Set<Long> resourceIds, Map<Long, Long> variableMap, @NotNull List<Map<Long, Long>> members);

    /** 同 filterQuote，但引用的成员也包括它在业务模型视图中的所有下级 */
    Set<Long> filterQuoteNew(@NotNull Long modelId, @NotNull Long busModelId, @NotNull Set<Long> resourceIds, Map<Long, Long> variableMap, @NotNull List<Map<Long, Long>> members);

    /** 资源的引用：体系 ID -> 维度编码 -> 成员 ID */
    Map<Long, Map<String, Set<Long>>> queryQuote(@NotNull Long resourceId);

    /** 报表模板的引用：模板 ID -> 维度 ID -> [成员 ID, 视图 ID] */
    Map<Long, Map<Long, List<Object[]>>> queryTemplateQuote(@NotNull Set<Long> resourceIdSet);

    /** 清除成员的引用（成员被删除后） */
    void clearQuote(@NotNull Long modelId, @NotNull Long dimensionId, Long... memberIds);

    /** 检查成员是否被引用：是否有引用，以及提示信息 */
    Pair<Boolean, String> checkQuoteResult(@NotNull Long modelId, @NotNull Long dimensionId, @NotNull long memberId, MemberTypeEnum typeEnum, Map<String, Object> optMap);
}
