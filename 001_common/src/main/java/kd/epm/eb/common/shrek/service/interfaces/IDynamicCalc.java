package kd.epm.eb.common.shrek.service.interfaces;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.olap.dataSources.MemberMetadataItem;
import kd.bos.olap.dataSources.MetadataItem;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.util.ShrekParamUtils;

/**
 * Dynamic aggregation of members: storage type and child aggregation factors of each member, so
 * that the cube computes a parent from its children when it is read.
 */
public interface IDynamicCalc extends IShrekVerify {

    /**
     * Sends one alter command with the storage type and factors of the given members of a dimension.
     */
    void syncDynamicCalc(Model model, OlapConnection conn, String cubeNumber, String dimension, Collection<Member> members);

    /**
     * Adds the metadata item of one member to items.
     */
    void syncDynamicCalc(String dimension, Member member, boolean needCheckDataset, Set<String> existMember,
                         List<MetadataItem> items, ShrekParamUtils.CubeParams cubeParams);

    /**
     * Sets the aggregation factors of a parent member's item from its children.
     */
    MemberMetadataItem syncDynamicCalc(String dimension, Member member, MemberMetadataItem item, Set<String> existMembers,
                                       boolean needCheckDataset);
}
