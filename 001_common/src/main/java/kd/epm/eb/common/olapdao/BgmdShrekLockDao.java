package kd.epm.eb.common.olapdao;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kd.bos.olap.common.PropertyBag;
import kd.bos.olap.dataSources.FunctionCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.util.ShrekIdCodeUtils;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

/**
 * Data lock rules of a cube. A rule has a name and a scope, a member set per dimension; the cube
 * treats a cell as locked when each scope dimension's member of the cell is in its set, and a
 * save then skips or refuses it.
 */
public final class BgmdShrekLockDao {

    private static final BgmdShrekLockDao instance = new BgmdShrekLockDao();

    public static BgmdShrekLockDao getInstance() {
        return instance;
    }

    private BgmdShrekLockDao() {
    }

    /**
     * Names of the cube's lock rules; a cube that does not exist has none.
     */
    public List<String> getCubeLockRuleNames(Model model, String cubeNumber) {
        // The rule names come back as JSON array text under "names". A null result, or missing or
        // empty text, gives an empty mutable list, never null.
        PropertyBag result = execute(model, cubeNumber, "getLockRules", new PropertyBag());
        String names = result == null ? null : result.get("names");
        List<String> list = new ArrayList<>();
        if (names != null && !names.isEmpty()) {
            list.addAll(JSON.parseArray(names, String.class));
        }
        return list;
    }

    /**
     * The scope is sent as JSON text of the map, in the map's insertion order, e.g.
     * {"Entity":["E1"],"Period":["P1","P2"]}.
     */
    public void createLockRule(Model model, String cubeNumber, String ruleName, LinkedHashMap<String, Set<String>> lockScope) {
        execute(model, cubeNumber, "createLockRule", scopeArgs(ruleName, lockScope));
    }

    /**
     * Replaces the scope of an existing rule.
     */
    public void alterLockScope(Model model, String cubeNumber, String ruleName, LinkedHashMap<String, Set<String>> lockScope) {
        execute(model, cubeNumber, "alterLockRule", scopeArgs(ruleName, lockScope));
    }

    /**
     * Dropping a rule needs only its name; no scope is sent.
     */
    public void dropLockRule(Model model, String cubeNumber, String ruleName) {
        PropertyBag args = new PropertyBag();
        args.set("name", ruleName);
        execute(model, cubeNumber, "dropLockRule", args);
    }

    private PropertyBag scopeArgs(String ruleName, LinkedHashMap<String, Set<String>> lockScope) {
        PropertyBag args = new PropertyBag();
        args.set("name", ruleName);
        args.set("scope", JSON.toJSONString(lockScope));
        return args;
    }

    /**
     * Each call opens its own connection and closes it in finally, even when the function throws,
     * so no connection outlives one command.
     */
    private PropertyBag execute(Model model, String cubeNumber, String function, PropertyBag args) {
        OlapConnection conn = null;
        try {
            // getDataSource may first build an EB model's cube; openConnection throws on a null or
            // blank cube number.
            conn = ConnectionManager.getInstance().openConnection(ConnectionManager.getInstance().getDataSource(model), cubeNumber);
            FunctionCommandInfo command = new FunctionCommandInfo(function, args);
            ShrekIdCodeUtils.setTraceInfo(command, null);
            return new OlapCommand(conn, command).executeFunction();
        } finally {
            ShrekOlapUtils.close(conn);
        }
    }
}
