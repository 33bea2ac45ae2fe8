package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;

/** Stand-in for the host platform's design-time basedata (F7) field metadata: the referenced entity, the shown property, the empty text and the detail-view switch. */
public class BasedataField extends Field {
    private String baseEntityId;
    private boolean viewDetail = true;
    private String displayProp;
    private LocaleString emptyText;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public boolean isViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }
}
