/*
 * Implementations inherit these checks and call them first, before building anything. StoredCalc,
 * for example, checks the connection, cube, dimension and members in that order. Some overloads
 * differ only by argument type, so the compiler picks verifyDimensions(String...) for dimension
 * numbers and verifyDimensions(List) for Dimension objects.
 */
package kd.epm.eb.common.shrek.service.interfaces;

import java.util.Collection;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;

/**
 * Argument checks shared by the cube (shrek) services: each throws a KDBizException naming the
 * missing argument, before any command reaches the cube.
 */
public interface IShrekVerify {

    default void verifyElement(OlapConnection conn) {
        if (conn == null) {
            throw new KDBizException("olap connection is null.");
        }
    }

    /**
     * The connection is checked before the config, so when both are null the message names the
     * connection.
     */
    default void verifyElement(OlapConnection conn, ShrekConfig config) {
        verifyElement(conn);
        verify(config);
    }

    default void verify(ShrekConfig config) {
        if (config == null) {
            throw new KDBizException("shrek config is null.");
        }
    }

    default void verifyCube(String cubeNumber) {
        // Trimming first means a blank number such as "  " is rejected as well as null.
        if (cubeNumber == null || cubeNumber.trim().isEmpty()) {
            throw new KDBizException("cube number is null.");
        }
    }

    default void verifyModel(Model model) {
        // A model object without an id fails the same way as a null model.
        if (model == null || model.getId() == null) {
            throw new KDBizException("model is null.");
        }
    }

    default void verifyModel(IModelCacheHelper modelCache) {
        if (modelCache == null || modelCache.getModelobj() == null) {
            throw new KDBizException("model cache is null.");
        }
    }

    default void verifyDataset(Dataset dataset) {
        if (dataset == null || dataset.getId() == null) {
            throw new KDBizException("dataset is null.");
        }
    }

    default void verifyDatasets(List<Dataset> datasets) {
        if (datasets == null || datasets.isEmpty()) {
            // An empty list fails here; otherwise each dataset is checked in order, and the first
            // one lacking an id throws.
            throw new KDBizException("datasets is empty.");
        }
        datasets.forEach(this::verifyDataset);
    }

    /**
     * Every given dimension number must be non-blank; at least one is needed.
     */
    default void verifyDimensions(String... dimensions) {
        // A call with no arguments passes an empty array and fails; a call with ("Account", " ")
        // fails on the second value.
        if (dimensions == null || dimensions.length == 0) {
            throw new KDBizException("dimension is null.");
        }
        for (String dimension : dimensions) {
            if (dimension == null || dimension.trim().isEmpty()) {
                throw new KDBizException("dimension is null.");
            }
        }
    }

    default void verifyDimensions(List<Dimension> dimensions) {
        // A null list, an empty list and a list with any null element all fail with the same
        // message.
        if (dimensions == null || dimensions.isEmpty() || dimensions.contains(null)) {
            throw new KDBizException("dimensions is empty.");
        }
    }

    /**
     * The collection must exist and hold no null member; it may be empty.
     */
    default void verifyMembers(Collection<Member> members) {
        if (members == null || members.contains(null)) {
            throw new KDBizException("members is null.");
        }
    }

    default void verifyMemberList(Collection<String> members) {
        // Only a null collection is rejected; an empty collection or null elements pass.
        if (members == null) {
            throw new KDBizException("members is null.");
        }
    }
}
