package kd.bos.metadata.entity.businessfield;

/** Stand-in for the host platform's design-time multi-select basedata (F7) field metadata: adds the edit style and the fuzzy query switch. */
public class MulBasedataField extends BasedataField {
    private int basedataEditStyle;
    private boolean openFuzzyQuery;

    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }
}
