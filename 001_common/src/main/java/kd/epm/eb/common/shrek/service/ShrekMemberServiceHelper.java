package kd.epm.eb.common.shrek.service;

import java.util.List;
import java.util.Set;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

/**
 * Member entry points on the cube of a dataset.
 */
public class ShrekMemberServiceHelper {

    /**
     * Adds the virtual members of a function proxy to a dimension of the cube on the given
     * connection (a sandbox), under no view; members already in the cube are kept.
     */
    public static void addFunctionVirtualMembers(OlapConnection conn, String cubeNumber, Model model, Dataset dataset,
                                                 String dimNumber, List<Member> members, ShrekConfig config) {
        // 0L is the "no view" id. The caller owns the connection, and it is not closed here.
        ShrekServiceFactory.SHREK_MEMBER.createMember(conn, model, cubeNumber, dimNumber, 0L, members, config);
    }

    /**
     * The member numbers, as the cube holds them, of a dimension of the dataset's cube; empty when
     * the cube or dimension does not exist.
     */
    public static Set<String> getAllMembers(Model model, Dataset dataset, String dimNumber) {
        // A connection opened here is always closed in the finally block, even when the lookup
        // throws.
        OlapConnection conn = null;
        try {
            conn = ShrekOlapServiceHelper.getConnection(model, dataset);
            // false is passed as isLower.
            return ShrekServiceFactory.SHREK_MEMBER.getAllMembers(conn, ShrekOlapUtils.getCubeNumber(dataset), dimNumber, false);
        } finally {
            ShrekOlapUtils.close(conn);
        }
    }
}
