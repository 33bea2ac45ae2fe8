/*
 * Resolves dimension views and view groups to the group tree they belong to, reading through the
 * platform's cached and direct entity loads. A group of type "1" is used as the source group; for
 * any other type the by-view-id methods use its parent instead. getAllGroup widens a list of group
 * ids by one level of children, and getAllViewByGroupId loads the views belonging to that wider
 * set. The methods that take a view id load the view, pick its source group the same way, and then
 * return that id, its groups, its views or a default-view check. The single shared instance holds
 * no mutable state.
 */
package kd.epm.eb.common.utils.viewgroup;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.CollectionUtils;

public class ViewGroupServiceHelper {

    public static final String EB_DIMENSIONVIEW_GROUP = "eb_dimensionview_group";
    private static final ViewGroupServiceHelper instance = new ViewGroupServiceHelper();

    public static ViewGroupServiceHelper getInstance() {
        return instance;
    }

    /**
     * Returns the ids of the views whose viewgroup is one of the given groups or one of their
     * direct child groups; returns an empty set when nothing matches.
     */
    public Set<Long> getAllViewByGroupId(List<Long> groupIds) {
        Set<Long> ids = getAllGroup(groupIds);
        Map<Object, DynamicObject> views = BusinessDataServiceHelper.loadFromCache("eb_dimensionview", "id", new QFilter("viewgroup", "in", ids).toArray());
        if (CollectionUtils.isEmpty(views)) {
            return Collections.emptySet();
        }
        return views.values().stream().map(x -> x.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Adds only direct children, found by their parent field. For example, input [10] with groups
     * 11 and 12 under parent 10 gives {10, 11, 12}, and groups under 11 are not added. The set
     * removes duplicate ids.
     */
    private Set<Long> getAllGroup(List<Long> sourceGroupIds) {
        Set<Long> ids = Sets.newHashSet(sourceGroupIds);
        // 另外根据parent 字段匹配
        Map<Object, DynamicObject> query = BusinessDataServiceHelper.loadFromCache(EB_DIMENSIONVIEW_GROUP, "id", new QFilter("parent", "in", sourceGroupIds).toArray());
        if (CollectionUtils.isNotEmpty(query)) {
            query.values().forEach(x -> {
                ids.add(x.getLong("id"));
            });
        }
        return ids;
    }

    /**
     * Returns every view under the view's source group and its direct child groups, so sibling
     * views in the same tree are included.
     */
    public Set<Long> getViewsByViewId(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "eb_dimensionview");
        DynamicObject viewGroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewGroup.getString("type");
        long sourceGroupId;
        // A type "1" group is the source group itself; any other type is taken to hang under its
        // parent, so the parent id is used.
        if ("1".equals(type)) {
            sourceGroupId = viewGroup.getLong("id");
        } else {
            sourceGroupId = viewGroup.getLong("parent.id");
        }
        return getAllViewByGroupId(Collections.singletonList(sourceGroupId));
    }

    /**
     * Uses the same source-group choice as getViewsByViewId but returns group ids instead of view
     * ids.
     */
    public Set<Long> getViewGroupIdByViewId(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "eb_dimensionview");
        DynamicObject viewgroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewgroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)) {
            sourceGroupId = viewgroup.getLong("id");
        } else {
            sourceGroupId = viewgroup.getLong("parent.id");
        }
        return getAllGroup(Collections.singletonList(sourceGroupId));
    }

    public long getViewGroupByViewId(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "eb_dimensionview");
        DynamicObject viewgroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewgroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)) {
            sourceGroupId = viewgroup.getLong("id");
        } else {
            sourceGroupId = viewgroup.getLong("parent.id");
        }
        return sourceGroupId;
    }

    /**
     * The default view is read from the source group, so a view in a child group is the default
     * only when the parent group's defaultview is that view.
     */
    public Boolean isDefaultView(long viewId) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(viewId, "eb_dimensionview");
        DynamicObject viewgroup = dynamicObject.getDynamicObject("viewgroup");
        String type = viewgroup.getString("type");
        long sourceGroupId;
        if ("1".equals(type)) {
            sourceGroupId = viewgroup.getLong("id");
        } else {
            sourceGroupId = viewgroup.getLong("parent.id");
        }
        DynamicObject dynamicObject1 = BusinessDataServiceHelper.loadSingle(sourceGroupId, EB_DIMENSIONVIEW_GROUP);
        return viewId == dynamicObject1.getLong("defaultview.id");
    }

    /**
     * 判断传入的这些视图id是否都在同一个视图组树里面
     *
     * @param viewIds 传入的视图id
     * @return 是否在同一个视图组树
     */
    public boolean isSameGroupIdByViews(List<Long> viewIds) {
        DynamicObject[] viewObjs = BusinessDataServiceHelper.load("eb_dimensionview", "viewgroup", new QFilter("id", "in", viewIds).toArray());
        // An empty input, or ids that match no view, counts as one tree.
        if (viewObjs == null || viewObjs.length == 0) {
            return true;
        }
        // viewgroup_id reads the group's id without loading the group object.
        Set<Long> viewGroupIds = Arrays.stream(viewObjs).map(obj -> obj.getLong("viewgroup_id")).collect(Collectors.toSet());
        if (viewGroupIds.size() == 1) {
            return true;
        }
        DynamicObject[] viewGroupObjs = BusinessDataServiceHelper.load("eb_dimensionview_group", "id, type, parent",
                new QFilter("id", "in", viewGroupIds).toArray());
        // Maps each group to its tree root and checks that all roots agree. For example, views in
        // group 11 (type "2", parent 10) and group 10 (type "1") both map to 10, so the result is
        // true.
        Set<Long> groupIds = new HashSet<>(2);
        Arrays.stream(viewGroupObjs).forEach(obj -> {
            String type = obj.getString("type");
            long id = obj.getLong("id");
            long parent = obj.getLong("parent.id");
            // type 为 2 时归到上级视图组
            if ("2".equals(type)) {
                groupIds.add(parent);
            } else {
                groupIds.add(id);
            }
        });
        return groupIds.size() == 1;
    }


}
