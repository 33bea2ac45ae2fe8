/*
 * Builds one alter command on the member metadata of a cube dimension, with one item per given
 * member that sets it to stored with no factors. It runs the command on the caller's connection,
 * carrying the current request's trace information.
 */
package kd.epm.eb.common.shrek.service.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.dataSources.MemberMetadataItem;
import kd.bos.olap.dataSources.MetadataCommandInfo;
import kd.bos.olap.dataSources.MetadataItem;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.metadata.MemberStorageTypes;
import kd.bos.olap.metadata.MetadataTypes;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.shrek.service.interfaces.IStoredCalc;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;

/**
 * Makes every given member a stored member without aggregation factors: a parent then holds what
 * is written to it rather than the total of its children.
 */
public class StoredCalc implements IStoredCalc {

    @Override
    public void syncStoredCalc(OlapConnection conn, String cubeNumber, String dimension, Collection<Member> members) {
        verifyElement(conn);
        verifyCube(cubeNumber);
        verifyDimensions(dimension);
        verifyMembers(members);
        // The checks run before this test, so an empty collection still needs a valid connection,
        // cube and dimension; with nothing to change, no command is sent.
        if (members.isEmpty()) {
            return;
        }
        MetadataCommandInfo meta = new MetadataCommandInfo();
        meta.setAction(CommandTypes.alter);
        meta.setMetadataType(MetadataTypes.Member);
        // The owner is the cube and the dimension joined by a dot after trimming, e.g. cube
        // "CUBEDS01123" and dimension " Account" give "CUBEDS01123.Account".
        meta.setOwnerUniqueName(cubeNumber.trim() + "." + dimension.trim());
        List<MetadataItem> items = meta.getItems();
        for (Member member : members) {
            MemberMetadataItem item = new MemberMetadataItem(member.getNumber());
            item.setStorageType(MemberStorageTypes.Stored);
            item.setFactors(Collections.emptyList());
            items.add(item);
        }
        // Trace info is set just before execution so that the server can tie this command to the
        // current request.
        ShrekIdCodeUtils.setTraceInfo(meta, null);
        new OlapCommand(conn, meta).executeNonQuery();
    }
}
