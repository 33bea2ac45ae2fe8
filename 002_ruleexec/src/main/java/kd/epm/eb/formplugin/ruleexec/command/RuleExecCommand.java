/*
 * Runs one rule execution case: each rule is evaluated cell by cell, the results are written to
 * the cube, and the task log is closed with a status and one message line per rule. doExecute
 * picks the row order, checks for cancellation before each rule and calls executeRule. executeRule
 * builds the left cells from the rule's left members and the row's range, and queries the cube
 * once per right-hand reference. It then sums each reference's values per cell through sum and
 * product and evaluates the formula with Calculator. The case, the log id and the push flag come
 * from the setters.
 */
package kd.epm.eb.formplugin.ruleexec.command;

import com.google.common.graph.MutableGraph;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.bizrule.RuleGraphService;
import kd.epm.eb.business.bizrule.entity.GraphNode;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.report.ruleexec.RuleCaseExecExceptionHelper;
import kd.epm.eb.common.report.ruleexec.exception.RuleCaseExecCancelException;
import kd.epm.eb.common.rule.ruleFunction.RuleFunctionUtils;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCase;
import kd.epm.eb.formplugin.ruleexec.entity.RuleRow;
import kd.epm.eb.formplugin.ruleexec.service.RuleExecLogService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * 执行一个规则执行方案：依次执行方案中的规则，每条规则在其执行范围内的每个左侧单元格上，
 * 从立方体读取右侧公式引用的单元格、计算公式，并把结果写入左侧单元格；执行记录记下结果。
 * 下推执行（releaseRulePushExecution）时行已按依赖排好序、只含要执行的规则；否则按规则依赖图排序，
 * 并跳过方案不允许执行的未发布规则。
 */
public class RuleExecCommand {

    private static final Log log = LogFactory.getLog(RuleExecCommand.class);

    private RuleCase ruleCase;
    private Long taskLogId;
    /**
     * When true, rows run in their given order and the unpublished-rule check is skipped.
     */
    private boolean releaseRulePushExecution;

    public void setRuleCase(RuleCase ruleCase) {
        this.ruleCase = ruleCase;
    }

    public void setTaskLogId(Long taskLogId) {
        this.taskLogId = taskLogId;
    }

    public void setReleaseRulePushExecution(boolean releaseRulePushExecution) {
        this.releaseRulePushExecution = releaseRulePushExecution;
    }

    /**
     * 执行方案并记下执行记录；失败和取消也记在执行记录中，不向外抛出。
     */
    public void doExecute() {
        // Messages accumulate across rules, so the log keeps the lines of rules finished before a
        // cancel or failure.
        List<String> messages = new ArrayList<>(16);
        try {
            IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(ruleCase.getModelId());
            // Outside push execution the rows are reordered so that rules which write cells run
            // before the rules that read them.
            List<RuleRow> rows = releaseRulePushExecution ? ruleCase.getRowList() : orderRows(ruleCase.getRowList());
            for (RuleRow row : rows) {
                // Cancellation is checked only here, so a cancel takes effect between rules and
                // not in the middle of one.
                RuleCaseExecExceptionHelper.getInstance().judgeTaskCancel(taskLogId);
                RuleDto rule = row.getRuleDto();
                // A rule is skipped only when it is unpublished (a null status counts as
                // unpublished) and the case does not allow disabled rules.
                if (!releaseRulePushExecution && !Boolean.TRUE.equals(rule.getStatus()) && !Boolean.TRUE.equals(ruleCase.getAllowDisable())) {
                    messages.add(ResManager.loadResFormat("规则%1未发布，未执行。", "RuleExecCommand_0", "epm-eb-formplugin", rule.getNumber()));
                    continue;
                }
                int count = executeRule(modelCache, rule, row.getExecRange());
                messages.add(ResManager.loadResFormat("规则%1执行完成，写入%2个单元格。", "RuleExecCommand_1", "epm-eb-formplugin", rule.getNumber(), count));
            }
            RuleExecLogService.getInstance().finishLog(taskLogId, RuleExecLogService.STATUS_DONE, String.join("\n", messages));
        } catch (RuleCaseExecCancelException e) {
            messages.add(ResManager.loadKDString("执行已取消。", "RuleExecCommand_2", "epm-eb-formplugin"));
            RuleExecLogService.getInstance().finishLog(taskLogId, RuleExecLogService.STATUS_CANCELLED, String.join("\n", messages));
        } catch (RuntimeException e) {
            log.error("rule case execute error", e);
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
            messages.add(ResManager.loadResFormat("执行失败：%1", "RuleExecCommand_3", "epm-eb-formplugin", String.valueOf(e.getMessage())));
            RuleExecLogService.getInstance().finishLog(taskLogId, RuleExecLogService.STATUS_FAILED, String.join("\n", messages));
        }
    }

    /**
     * 按规则依赖图排序：被依赖的规则在前；同一层按行顺序。
     */
    private List<RuleRow> orderRows(List<RuleRow> rows) {
        // distinct keeps one graph node per rule when the same rule appears in several rows.
        List<RuleDto> rules = rows.stream().map(RuleRow::getRuleDto).distinct().collect(Collectors.toList());
        MutableGraph<GraphNode> graph = RuleGraphService.getInstance().getDagGraphByBizmodel(rules);
        Map<Long, RuleRow> rowMap = new LinkedHashMap<>(rows.size());
        // putIfAbsent keeps the first row per rule id, so a rule listed twice runs once, with the
        // first row's range.
        rows.forEach(row -> rowMap.putIfAbsent(row.getRuleDto().getId(), row));
        List<Long> rowOrder = new ArrayList<>(rowMap.keySet());
        List<RuleRow> ordered = new ArrayList<>(rows.size());
        // Each round takes all nodes with no incoming edge, appends their rows in original row
        // order and removes them; an acyclic graph always has such a node, so the loop ends.
        // Example: rows A, B, C with edge C->A give round one B, C and round two A, so the order
        // is B, C, A.
        while (!graph.nodes().isEmpty()) {
            Set<GraphNode> zeroNodes = RuleGraphService.getInstance().getZeroNodes(graph);
            zeroNodes.stream().map(GraphNode::getNodeId).sorted(Comparator.comparingInt(rowOrder::indexOf))
                    .forEach(id -> ordered.add(rowMap.get(id)));
            zeroNodes.forEach(graph::removeNode);
        }
        return ordered;
    }

    /**
     * 执行一条规则，返回写入的单元格数。左侧单元格为数据集各维度范围的组合：维度成员取规则左侧成员与执行范围的交，
     * 左侧未限定时取执行范围，都未限定时取该维度的明细成员。右侧引用全为空值的单元格不写。
     */
    private int executeRule(IModelCacheHelper modelCache, RuleDto rule, Map<String, Set<String>> execRange) {
        Long datasetId = rule.getDatasetId();
        // Cells span every dimension of the rule's dataset, in the cache's dimension order.
        List<String> dims = Arrays.asList(modelCache.getDimensionNums(datasetId));
        Map<String, Set<String>> scope = new LinkedHashMap<>(dims.size());
        for (String dim : dims) {
            Set<String> left = rule.getLeftMembers().get(dim);
            Set<String> range = execRange.get(dim);
            Set<String> members;
            // Example: left {A1,A2} with range {A2,A3} gives {A2}; left unset with range {A3}
            // gives {A3}; both unset gives every leaf member number of the dimension.
            if (left != null && !left.isEmpty()) {
                members = new LinkedHashSet<>(left);
                if (range != null) {
                    members.retainAll(range);
                }
            } else if (range != null) {
                members = new LinkedHashSet<>(range);
            } else {
                members = modelCache.getDimension(dim).getLeafMembers().stream().map(Member::getNumber)
                        .collect(Collectors.toCollection(LinkedHashSet::new));
            }
            // An empty set on any dimension means there are no left cells, so 0 is returned before
            // any query or write.
            if (members.isEmpty()) {
                return 0;
            }
            scope.put(dim, members);
        }
        // The cell count is the product of the per-dimension member counts, e.g. 2 accounts by 3
        // entities gives 6 cells.
        List<Map<String, String>> cells = product(dims, scope);
        List<Map<String, String>> refs = rule.getRightRefs();
        // per ref and left cell: the members the ref reads in each of its dimensions
        List<List<Map<String, Set<String>>>> refMembers = new ArrayList<>(refs.size());
        // Per reference, the queried values keyed by BGCell.getKey(dims).
        List<Map<String, BigDecimal>> refData = new ArrayList<>(refs.size());
        for (Map<String, String> ref : refs) {
            List<Map<String, Set<String>>> perCell = new ArrayList<>(cells.size());
            // The filter starts from the left scope; each dimension the reference names is then
            // replaced by the union of what it reads over all cells, so one query per reference
            // covers every cell.
            Map<String, Set<String>> filter = new HashMap<>(scope);
            Map<String, Set<String>> refDimMembers = new HashMap<>(ref.size());
            for (Map<String, String> cell : cells) {
                Map<String, Set<String>> members = new HashMap<>(ref.size());
                ref.forEach((dim, token) -> {
                    Set<String> read = rule.getRefMembers(modelCache, dim, token, scope, cell);
                    members.put(dim, read);
                    refDimMembers.computeIfAbsent(dim, k -> new LinkedHashSet<>()).addAll(read);
                });
                perCell.add(members);
            }
            filter.putAll(refDimMembers);
            Map<String, BigDecimal> data = new HashMap<>(64);
            // No query is made when any dimension's set is empty; that reference then sums to null
            // in every cell.
            if (filter.values().stream().noneMatch(Set::isEmpty)) {
                for (BGCell cell : RuleFunctionUtils.queryList(modelCache, datasetId, filter)) {
                    BigDecimal value = toDecimal(cell.getValue());
                    // Cells without a value stay out of the map, so they count as absent, not as
                    // zero.
                    if (value != null) {
                        data.put(cell.getKey(dims), value);
                    }
                }
            }
            refMembers.add(perCell);
            refData.add(data);
        }
        String cubeNumber = ShrekOlapUtils.getCubeNumber(DatasetServiceHelper.getInstance().getDataSet(datasetId));
        int count = 0;
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, cubeNumber, dims, null)) {
            for (int i = 0; i < cells.size(); i++) {
                Map<String, String> cell = cells.get(i);
                List<BigDecimal> values = new ArrayList<>(refs.size());
                // A rule with no references still evaluates on every cell. With references, a cell
                // is computed only if at least one reference found a value, and a missing
                // reference enters as zero. Example: [x] found 5, [y] nothing, [x]+[y] gives 5.
                boolean hasValue = refs.isEmpty();
                for (int r = 0; r < refs.size(); r++) {
                    BigDecimal sum = sum(dims, cell, refMembers.get(r).get(i), refData.get(r));
                    hasValue |= sum != null;
                    values.add(sum == null ? BigDecimal.ZERO : sum);
                }
                // A fresh Calculator is made per cell because it keeps a parse position and a
                // reference index.
                BigDecimal result = hasValue ? new Calculator(rule, values).calc() : null;
                // A null result, as from division by zero, writes nothing and is not counted.
                if (result != null) {
                    writer.addValue(new BGCell(cell, result), rule.getBizModelId());
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 引用在左侧单元格上读到的值：引用维度取其成员、其余维度取单元格成员，各组合的值之和；都没有值时为 null。
     */
    private static BigDecimal sum(List<String> dims, Map<String, String> cell, Map<String, Set<String>> refMembers, Map<String, BigDecimal> data) {
        // Dimensions the reference names take its member set; the others stay fixed at the left
        // cell's member.
        Map<String, Set<String>> members = new LinkedHashMap<>(dims.size());
        for (String dim : dims) {
            members.put(dim, refMembers.containsKey(dim) ? refMembers.get(dim) : java.util.Collections.singleton(cell.get(dim)));
        }
        BigDecimal total = null;
        for (Map<String, String> combination : product(dims, members)) {
            // The key joins the members with "!" in dims order, and combinations missing from data
            // add nothing. Example: Account {A1,A2} and Entity {E1}, with only A1!E1=3 present,
            // gives 3.
            BigDecimal value = data.get(dims.stream().map(combination::get).collect(Collectors.joining("!")));
            if (value != null) {
                // Starting from null rather than zero lets the caller tell "no value" apart from a
                // sum of zero.
                total = total == null ? value : total.add(value);
            }
        }
        return total;
    }

    /**
     * 各维度成员的全部组合（按维度顺序）。
     */
    private static List<Map<String, String>> product(List<String> dims, Map<String, Set<String>> members) {
        // Starts from one empty combination, so no dimensions yield a single empty map, and a
        // dimension with no members yields none; each dimension multiplies the count by its member
        // count.
        List<Map<String, String>> result = new ArrayList<>();
        result.add(new LinkedHashMap<>());
        for (String dim : dims) {
            List<Map<String, String>> next = new ArrayList<>(result.size() * members.get(dim).size());
            for (Map<String, String> partial : result) {
                for (String member : members.get(dim)) {
                    Map<String, String> combination = new LinkedHashMap<>(partial);
                    combination.put(dim, member);
                    next.add(combination);
                }
            }
            result = next;
        }
        return result;
    }

    private static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return null;
        }
        // Other types go through their string form; a non-numeric string makes the constructor
        // throw NumberFormatException, which doExecute records as a failure.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    /**
     * 公式计算：数字、+ - * /、括号、负号，单元格引用 [..] 按出现顺序取 values 中的值。除数为 0 时结果为 null（不写）。
     */
    private static final class Calculator {
        private final RuleDto rule;
        private final String text;
        private final List<BigDecimal> values;
        /**
         * pos is the read position in text; refIndex counts the [..] references consumed, pairing
         * the n-th reference in the formula with values.get(n).
         */
        private int pos;
        private int refIndex;

        Calculator(RuleDto rule, List<BigDecimal> values) {
            this.rule = rule;
            // A null formula becomes empty text, which factor rejects as a formula error.
            this.text = rule.getFormula() == null ? "" : rule.getFormula();
            this.values = values;
        }

        BigDecimal calc() {
            BigDecimal value = expr();
            skip();
            // Text left after a complete expression is an error, e.g. "1 2" stops after 1 and
            // fails here.
            if (pos < text.length()) {
                throw error();
            }
            return value;
        }

        /**
         * expr handles + and - over terms and term handles * and / over factors, so * and / bind
         * tighter and same-level operators group left to right: 8-2-1 is (8-2)-1 = 5.
         */
        private BigDecimal expr() {
            BigDecimal value = term();
            while (true) {
                if (eat('+')) {
                    BigDecimal right = term();
                    // A null operand makes the whole result null.
                    value = value == null || right == null ? null : value.add(right);
                } else if (eat('-')) {
                    BigDecimal right = term();
                    value = value == null || right == null ? null : value.subtract(right);
                } else {
                    return value;
                }
            }
        }

        private BigDecimal term() {
            BigDecimal value = factor();
            while (true) {
                if (eat('*')) {
                    BigDecimal right = factor();
                    value = value == null || right == null ? null : value.multiply(right);
                } else if (eat('/')) {
                    BigDecimal right = factor();
                    // A zero divisor yields null instead of an ArithmeticException; otherwise the
                    // quotient is rounded to DECIMAL64's 16 digits, e.g. 1/3 gives
                    // 0.3333333333333333.
                    value = value == null || right == null || right.signum() == 0 ? null : value.divide(right, MathContext.DECIMAL64);
                } else {
                    return value;
                }
            }
        }

        private BigDecimal factor() {
            if (eat('(')) {
                BigDecimal value = expr();
                if (!eat(')')) {
                    throw error();
                }
                return value;
            }
            // Unary minus applies to a single factor, so -2*3 parses as (-2)*3.
            if (eat('-')) {
                BigDecimal value = factor();
                return value == null ? null : value.negate();
            }
            if (eat('[')) {
                // The text between the brackets is not read; only the position of the closing ]
                // matters.
                int end = text.indexOf(']', pos);
                // An unclosed [ or more references in the text than values supplied is a formula
                // error.
                if (end < 0 || refIndex >= values.size()) {
                    throw error();
                }
                pos = end + 1;
                return values.get(refIndex++);
            }
            int start = pos;
            // Only digits and dots are collected; a malformed number such as 1.2.3 makes the
            // BigDecimal constructor throw NumberFormatException.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            if (start == pos) {
                throw error();
            }
            return new BigDecimal(text.substring(start, pos));
        }

        private boolean eat(char c) {
            // Whitespace is skipped before every token, so spaces are allowed anywhere between
            // tokens.
            skip();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error() {
            // The message carries the rule number, the parse position at failure and the full
            // formula text.
            return new IllegalArgumentException(ResManager.loadResFormat("规则%1的公式有误（位置%2）：%3", "RuleExecCommand_4",
                    "epm-eb-formplugin", rule.getNumber(), pos, text));
        }
    }
}
