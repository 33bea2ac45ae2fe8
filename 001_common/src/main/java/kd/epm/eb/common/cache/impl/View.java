/*
 * A dimension view whose only override is createMember, which makes each node the inherited
 * AbstractView code creates a ViewMember bound to this view, so those nodes report this view's id
 * and tree.
 */
package kd.epm.eb.common.cache.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 维度视图：维度成员在视图中的另一棵树（eb_viewmember），按需加载。
 */
public class View extends AbstractView {

    private static final long serialVersionUID = 1L;

    /**
     * 不使用视图的维度：审计线索、变动类型直接使用维度成员
     */
    public static final Set<String> NoViewDimNums = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            SysDimensionEnum.AuditTrail.getNumber(), SysDimensionEnum.ChangeType.getNumber())));

    public View() {
        super();
    }

    public View(Long viewId) {
        super(viewId);
    }

    @Override
    protected Member createMember() {
        return new ViewMember(this);
    }
}
