package kd.epm.eb.common.shrek.service.interfaces;

import java.util.Collection;

import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Member;

/**
 * Storage of members for cubes whose parents are stored rather than computed on read.
 */
public interface IStoredCalc extends IShrekVerify {

    /**
     * Gives a stored storage type and no factors to each member; an empty collection sends
     * nothing.
     */
    void syncStoredCalc(OlapConnection conn, String cubeNumber, String dimension, Collection<Member> members);
}
