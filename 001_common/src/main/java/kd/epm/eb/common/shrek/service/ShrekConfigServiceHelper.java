package kd.epm.eb.common.shrek.service;

import kd.bos.olap.metadata.MemberStorageTypes;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.shrek.domain.ShrekConfig;
import kd.epm.eb.common.shrek.util.ShrekParamUtils;

/**
 * The settings with which dimensions and members are pushed into a cube.
 */
public class ShrekConfigServiceHelper {

    /**
     * A model's cubes compute parents from their children on read (dynamic aggregation), with the
     * model's entity store levels and defined dimensions as cube parameters.
     */
    public static ShrekConfig getDefaultConfig(Model model) {
        ShrekConfig config = new ShrekConfig();
        config.setDefaultStorageType(MemberStorageTypes.DynamicCalc);
        // Without a model id the cube parameters stay unset, and the result matches getBgMDConfig.
        if (model != null && model.getId() != null) {
            config.setCubeParams(ShrekParamUtils.getCubeParamsByCache(model.getId()));
        }
        return config;
    }

    /**
     * Dynamic aggregation without cube parameters, as budget (BGMD) cubes are built.
     */
    public static ShrekConfig getBgMDConfig() {
        ShrekConfig config = new ShrekConfig();
        config.setDefaultStorageType(MemberStorageTypes.DynamicCalc);
        return config;
    }

    /**
     * Parents are stored members: they hold what is written to them.
     */
    public static ShrekConfig getStoredConfig() {
        ShrekConfig config = new ShrekConfig();
        // Use this where values written to parents must be kept rather than derived from children.
        config.setDefaultStorageType(MemberStorageTypes.Stored);
        return config;
    }
}
