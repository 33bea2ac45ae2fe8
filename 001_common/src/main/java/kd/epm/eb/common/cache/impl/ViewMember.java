/*
 * A member node inside a view: it keeps the member's own id from Member, the id of the view-member
 * row in vid, and a link to its view, which getViewOrDim returns so tree lookups go through the
 * view.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 视图中的维度成员：ID为成员ID，另记视图成员行的ID（vid）与所属视图。
 */
public class ViewMember extends Member {

    private static final long serialVersionUID = 1L;

    private Long vid = null;

    private View view = null;

    public ViewMember(View view) {
        // The view must be non-null here, because its dimension is read before the field is
        // assigned.
        super(view.getDimension());
        this.view = view;
    }

    public Long getVid() {
        return vid;
    }

    public void setVId(Long vid) {
        this.vid = vid;
    }

    public Long getViewId() {
        return view != null ? view.getId() : null;
    }

    /**
     * 视图成员的上下级、长编码与多语言名称都取自所属视图
     */
    @Override
    public AbstractTree getViewOrDim() {
        return view != null ? view : super.getViewOrDim();
    }
}
