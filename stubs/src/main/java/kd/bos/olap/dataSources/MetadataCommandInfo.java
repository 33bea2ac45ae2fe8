package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.List;

import kd.bos.olap.common.CommandTypes;
import kd.bos.olap.metadata.MetadataTypes;

/**
 * Stand-in for the host platform's OLAP client: creates, alters or drops a cube, a dimension
 * (owner: the cube) or members (owner: "cube.dimension") in the in-memory cube store. A member is
 * renamed by an alter with name and new name and no items.
 */
public class MetadataCommandInfo extends CommandInfo {
    private CommandTypes action;
    private MetadataTypes metadataType;
    private String ownerUniqueName;
    private String name;
    private String newName;
    private String defaultMemberName;
    private boolean allowDropMemberWhenRowReferenced;
    private final List<MetadataItem> items = new ArrayList<>();

    public CommandTypes getAction() {
        return action;
    }

    public void setAction(CommandTypes action) {
        this.action = action;
    }

    public MetadataTypes getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(MetadataTypes metadataType) {
        this.metadataType = metadataType;
    }

    public String getOwnerUniqueName() {
        return ownerUniqueName;
    }

    public void setOwnerUniqueName(String ownerUniqueName) {
        this.ownerUniqueName = ownerUniqueName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getDefaultMemberName() {
        return defaultMemberName;
    }

    public void setDefaultMemberName(String defaultMemberName) {
        this.defaultMemberName = defaultMemberName;
    }

    public boolean isAllowDropMemberWhenRowReferenced() {
        return allowDropMemberWhenRowReferenced;
    }

    public void setAllowDropMemberWhenRowReferenced(boolean allow) {
        this.allowDropMemberWhenRowReferenced = allow;
    }

    public List<MetadataItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return action + " " + metadataType + " " + ownerUniqueName + (name == null ? "" : "." + name)
                + (newName == null ? "" : " -> " + newName) + " " + items;
    }
}
