package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * A text of an enum constant, loaded in the user's language when it is read.
 */
public class MultiLangEnumBridge {

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * The text is looked up on each call, so every read uses the current user's language.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
