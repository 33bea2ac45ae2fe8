/*
 * Looks users up in the platform user entity by id or by number and wraps the id, number and name
 * into a UserInfo. The current user comes from the request context.
 */
package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.permission.pojo.UserInfo;

/**
 * 当前用户；用户信息取自平台用户（bos_user）
 */
public class UserUtils {

    /**
     * 当前请求的用户ID
     */
    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /**
     * 按ID取用户；不存在为 null
     */
    public static UserInfo getUserInfo(Long userId) {
        // A null or unset id returns null without querying.
        if (IDUtils.isNull(userId)) {
            return null;
        }
        return toUserInfo(QueryServiceHelper.queryOne("bos_user", "id, number, name", new QFilter("id", "=", userId).toArray()));
    }

    /**
     * 按编码取用户；不存在为 null
     */
    public static UserInfo getUserInfo(String number) {
        if (StringUtils.isEmpty(number)) {
            return null;
        }
        return toUserInfo(QueryServiceHelper.queryOne("bos_user", "id, number, name", new QFilter("number", "=", number).toArray()));
    }

    /**
     * Shared by both lookups, so a missing row maps to null in one place.
     */
    private static UserInfo toUserInfo(DynamicObject user) {
        return user == null ? null : new UserInfo(user.getLong("id"), user.getString("number"), user.getString("name"));
    }

    /**
     * 当前用户的名称；用户没有名称（或不在 bos_user 中）时为其ID文本
     */
    public static String getUserName() {
        UserInfo user = getUserInfo(getUserId());
        // Example: a user with id 1001 and an empty name yields "1001". The id is read from the
        // request context a second time for this text.
        return user == null || StringUtils.isEmpty(user.getName()) ? String.valueOf(getUserId()) : user.getName();
    }
}
