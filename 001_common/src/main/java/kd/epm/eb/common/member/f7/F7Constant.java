/*
 * Holds the string keys shared by the member F7 selector code: page-cache keys, control
 * identifiers of the selection form, field names used in member node data, shorter keys for data
 * sent to the front end, and a few fixed ids. The class has only constants, with no methods or
 * state, so any code that writes a cache entry or looks up a control must use the same constant as
 * the code that reads it. These are compile-time constants, so Java copies their values into the
 * classes that use them, and those classes must be recompiled after a value changes.
 */
package kd.epm.eb.common.member.f7;

public class F7Constant {

    /**
     * Parameter key, cache key and cache-version key all start with "Member_F7_" and differ only
     * in their endings, so mixing them up reads or overwrites a different entry without raising
     * any error.
     */
    public static final String F7_PARAMETER = "Member_F7_Param";
    public static final String F7_CACHE = "Member_F7_Cache";
    public static final String F7_CACHE_VERSION = "Member_F7_Cache_Version";

    //*******************表格缓存
    public static final String NODE_CACHE_SELECT = "NODE_MEMBER_CACHE_SELECT";
    /**
     * Same grid selection key as NODE_CACHE_SELECT, with a _DT suffix that matches the "dt"
     * data-type key below, so the two selections are stored apart.
     */
    public static final String NODE_CACHE_SELECT_DT = "NODE_MEMBER_CACHE_SELECT_DT";
    /**
     * Short key for a node's data type; "v" is the one data-type value defined here.
     */
    public static final String DATA_TYPE = "dt";
    public static final String DATA_TYPE_VAR = "v";
     //列表
    public static final String LIST_CACHE_SELECT = "LIST_MEMBER_CACHE_SELECT";
    //列表的选中行
    public static final String LIST_CACHE_SELECT_INDEX = "LIST_CACHE_SELECT_INDEX";

    //列表搜索缓存
    public static final String LIST_CACHE_SEARCH = "LIST_CACHE_SEARCH";
    /**
     * The list, tree and property search boxes each have their own cache key, so a search in one
     * box does not move the position of another.
     */
    public static final String TREE_CACHE_SEARCH = "TREE_CACHE_SEARCH";
    public static final String PROPERTY_CACHE_SEARCH = "PROPERTY_CACHE_SEARCH";

    //**********************************************************画面参数
    //F7视图identity
    public static final String F7_VIEW = "view";
    /**
     * The view control together with its panel. Because the array uses F7_VIEW, changing that key
     * also changes this first element.
     */
    public static final String [] F7_VIEW_SHOW = new String[]{F7_VIEW,"viewpanel"};

    //左树
    public static final String LEAF_TREE = "lefttree";
    //右树
    public static final String RIGHT_TREE = "righttree";
    /**
     * Control key of the property tree; the next key names its tab container.
     */
    public static final String LEAF_TREE_PROPERTY = "treeproperty";
    public static final String LEAF_TREE_PROPERTY_AP = "tabproperty";

    //显示禁用成员checkbox
    public static final String CHECKBOX_SHOW_DISABLE = "cbshowdisable";
    //多选时计入子节点checkbox
    public static final String CHECKBOX_CHILDREN = "cbchildren";
    //下拉控件：浮动层成员选择类型
    public static final String COMBO_SHOW_TYPE = "showtype";
    //下拉控件：浮动层成员显示范围
    public static final String COMBO_SHOW_SCOPE = "showscope";
    //多级成员选择层级下拉框
    public static final String COMBO_SHOW_LEVEL = "level";
    //列表排除反选框
    public static final String CHECKBOX_EXCLUDE = "exclude";
    //列表搜索
    public static final String SEARCH_LIST = "searchlist";
    /**
     * Previous and next buttons for list search hits. The tree and property searches below follow
     * the same up/down button pattern.
     */
    public static final String SEARCH_LIST_UP = "listup";
    public static final String SEARCH_LIST_DOWN = "listdown";

    //左侧列表
    public static final String ENTRY_LIST = "billlistap";

    //界面成员分录
    public static final String ENTRY_VIEW_LIST = "viewmembers";
    //基础成员分录
    public static final String ENTRY_MEMBER_LIST = "basemembers";

    //外币
    public static final String VAR_LIST = "entryentity";
    //范围
    public static final String RANGE_LIST = "entryentity";
    //右侧选择的大列表
    public static final String RIGHT_F7SELECT = "rightselect";
    //左树树搜索
    public static final String SEARCH_TREE = "treesearch";
    /**
     * Previous and next buttons for tree search hits, used with SEARCH_TREE.
     */
    public static final String BTN_TREE_SEARCH_UP = "treeup";
    public static final String BTN_TREE_SEARCH_DOWN = "treedown";
    //左树属性搜索
    public static final String SEARCH_PROPERTY = "propertysearch";
    /**
     * Previous and next buttons for property search hits. These values must match the control keys
     * on the form exactly as written.
     */
    public static final String BTN_PROPERTY_SEARCH_UP = "propertyup";
    public static final String BTN_PROPERTY_SEARCH_DOWN = "propretydown";

    //其他按钮
    public static final String BTN_SUBMIT = "btn_sure";
    /**
     * Button keys of the form. Except for "btncancel", each value has an underscore after "btn".
     */
    public static final String BTN_CANCEL = "btncancel";
    public static final String BTN_MOVE_UP = "btn_moveup";
    public static final String BTN_MOVE_DOWN = "btn_movedown";
    public static final String BTN_REMOVE = "btn_remove";
    public static final String BTN_CLEAR_SELECTED = "btn_clearselected";

    //上级成员
    public static final String PARENT_MEMBER = "parent";

    //浮动层checkbox
    public static final String CHECK_BOX_FLOAT = "chkfloat";
    /**
     * Checkbox key placed next to CHECK_BOX_FLOAT.
     */
    public static final String CHECK_BOX_ADDNEW = "chkaddnew";
    //禁用成员
    public static final String BTN_DISABLE = "btn_disable";
    /**
     * Paired with BTN_DISABLE; the two keys differ only in their suffix.
     */
    public static final String BTN_ENABLE = "btn_enable";


    //**********************************************************缓存KEY
    //成员树所有节点数据
    public static final String CACHE_TREE_MEMBER_NODE_DATA = "CACHE_F7_TREE_MEMBER_NODE_DATA";
    //外币树所有节点数据
    public static final String CACHE_TREE_VAR_NODE_DATA = "CACHE_F7_TREE_VAR_NODE_DATA";
    //维度属性所有节点数据
    public static final String CACHE_TREE_PROPERTY_NODE_DATA = "CACHE_TREE_PROPERTY_NODE_DATA";

    //虚拟成员
    public static final String CACHE_VIRTUAL_NODE_DATA = "CACHE_VIRTUAL_NODE_DATA";

    //虚拟成员树：所有节点树
    public static final String CACHE_VIRTUAL_TREE_DATA = "CACHE_VIRTUAL_TREE_DATA";

    //自定义树的父子关系
    public static final String CACHE_VIRTUAL_TREE_PARENT_DATA = "CACHE_VIRTUAL_TREE_PARENT_DATA";
    /**
     * Child-side companion of CACHE_VIRTUAL_TREE_PARENT_DATA, so the custom tree's relations can
     * be read in either direction.
     */
    public static final String CACHE_VIRTUAL_TREE_CHILD_DATA = "CACHE_VIRTUAL_TREE_CHILD_DATA";

    //自定义树的分页查询，所有的数据
    public static final String CACHE_VIRTUAL_PAGE_DATA = "CACHE_VIRTUAL_PAGE_DATA";

    //左树所有节点ID
    public static final String CACHE_TREE_ALL = "CACHE_TREE_ALL";
    //左树选中记录
    public static final String CACHE_TREE_SELECTED = "CACHE_TREE_SELECTED";
    //左树搜索定位文字
    public static final String CACHE_SEARCH_TEXT = "CACHE_SEARCH_TEXT";
    //左树搜索定位缓存
    public static final String CACHE_SEARCH_DATA = "CACHE_SEARCH_DATA";

    //右侧列表旧有选中记录
    public static final String CACHE_LIST_ROW_INDEX = "CACHE_LIST_ROW_INDEX";

    //**********************************************************F7数据使用的字段
    //左树选择的字段
    public static final String DIMENSION_FIELDS = "id,name,number,membermodel,shortnumber";

    //左树当前节点字段id
    public static final String DEFAULT_FIELD_ID = "id";

    //mid
    public static final String DEFAULT_FIELD_M_ID = "mid";

    //维度编码
    public static final String DEFAULT_FIELD_DIM_NUMBER = "dimNum";

    //左树当前节点字段number
    public static final String DEFAULT_FIELD_NUMBER = "number";

    //左树当前节点字段name
    public static final String DEFAULT_FIELD_NAME = "name";

    //左树当前节点字段树形成员id
    public static final String DEFAULT_FIELD_MEMBER_ID = "memberid";

    //父节点id
    public static final String DEFAULT_FIELD_PARENT_ID = "pid";

    //左树父节点字段编码
    public static final String DEFAULT_FIELD_PARENT = "parent.id";

    //左树当前节点字段scope
    public static final String DEFAULT_FIELD_SCOPE = "scope";
    //左树当前节点字段level
    public static final String DEFAULT_FIELD_LEVEL = "level";

    //作用域 + level 前端排序
    public static final String DEFAULT_FIELD_SCOPE_LEVEL = "scopelevel";

    //左树当前节点字段order
    public static final String DEFAULT_FIELD_ORDER = "dseq";
    //左树当前节点树长编码的字段
    public static final String DEFAULT_FIELD_ORDER_ALL = "adseq";

    //左树当前节点字段视图
    public static final String DEFAULT_FIELD_VIEW_ID = "viewid";

    //左树当前节点字段类型
    public static final String DEFAULT_FIELD_TYPE = "type";

    //判断左树当前节点是否叶子节点和被哪些视图引用
    public static final String DEFAULT_FIELD_USE = "use";

    //成员来源
    public static final String DEFAULT_SOURCE_FIELD = "membersource";

    //是否叶子节点字段名称
    public static final String DEFAULT_LEAF_FIELD = "isleaf";

    //长编码字段
    public static final String DEFAULT_FIELD_LONG_NUMBER = "longnumber";

    //左树当前节点字段的属性值id
    public static final String DEFAULT_FIELD_PROP_ID = "propid";

    /**
     * Number of the property value, next to propid.
     */
    public static final String DEFAULT_FIELD_PROP_NUMBER = "propnumber";

    /**
     * Name of the property value, completing the propid, propnumber and propname set.
     */
    public static final String DEFAULT_FIELD_PROP_NAME = "propname";

    //左树是否有汇总标识
    public static final String DEFAULT_FIELD_HAS_AGG = "isagg";

    //是否排除成员
    public static final String DEFAULT_FIELD_EXCLUDE = "exclude";

    //存储节点明细
    public static final String DEFAULT_FIELD_STORAGE = "storagenodetail";

    //展示编码
    public static final String DEFAULT_FIELD_SHOWNUMBER = "shownumber";

    //是否计入子节点
    public static final String DEFAULT_FIELD_SHOW_CHILDREN = "showchildren";

    //是否可选配置字段
    public static final String DEFAULT_CAN_CHECKED = "chk";
    //右侧长名称字段
    public static final String DEFAULT_LONG_NAME = "lna";

    //左树展现的编码和名称
    public static final String[] DEFAULT_SHOW_FIELDS = new String[] {DEFAULT_FIELD_NUMBER,DEFAULT_FIELD_NAME};
    /**
     * The arrays below are built from the field constants above and choose which fields a tree
     * node shows, either one field or two. For example, SHOW_NUMBER is {"number"}.
     */
    public static final String[] SHOW_NUMBER = new String[] {DEFAULT_FIELD_NUMBER};
    /**
     * Uses "shownumber" instead of "number".
     */
    public static final String[] SHOW_SHOW_NUMBER = new String[] {DEFAULT_FIELD_SHOWNUMBER};

    /**
     * Shows only the "name" field.
     */
    public static final String[] SHOW_NAME = new String[] {DEFAULT_FIELD_NAME};
    /**
     * Shows "shownumber" followed by "name", in the same order as DEFAULT_SHOW_FIELDS but with the
     * display number.
     */
    public static final String[] SHOW_SHOW_NUMBER_NAME = new String[] {DEFAULT_FIELD_SHOWNUMBER,DEFAULT_FIELD_NAME};
    //**********************************************************外币上的现有二级编码
    //外币外币二代编码默认ID
    public static final Long VAR_TYPE_ID = 1111222233334444555L;//外币模型设置
    //多币种币别类型，后边跟基础币别
    public static final Long MULTI_VAR_ID = 1111222233334444666L;//外币模型设置
    //单币种币别类型，无基础币
    public static final Long SINGLE_VAR_ID = 1111222233334444777L;//外币模型设置

    //*********************************************************属性的配置
    //自定义属性分录的编码
    public static final String PROPERTY_KEY = "property_";

    //**********************************************************为了减少前端交互的 数据 ，设置一些默认字段的key
    public static final String KEY_ID = "id";
    /**
     * Short keys take the place of long field names in node data, for example "number" becomes
     * "nu" and "shownumber" becomes "snu". KEY_ID stays "id", the same as DEFAULT_FIELD_ID.
     */
    public static final String KEY_NUMBER = "nu";
    public static final String KEY_SHOW_NUMBER = "snu";
    public static final String KEY_NAME = "na";

    /**
     * Short forms of scope, type, long number, level and exclude. Each value must not collide with
     * any other short key, or two fields would share one slot.
     */
    public static final String KEY_SCOPE = "sc";
    public static final String KEY_TYPE = "ty";
    public static final String KEY_LONGNUMBER = "ln";
    public static final String KEY_LEVEL = "le";//展现层级
    public static final String KEY_EXCLUDE = "ex";

    /**
     * One-letter tags for member, currency, property and virtual node kinds, in the order A, B, C,
     * D. Any new tag must use a letter not already taken.
     */
    public static final String TYPE_INDEX_MEMBER = "A";
    public static final String TYPE_INDEX_VAR = "B";
    public static final String TYPE_INDEX_PROPERTY = "C";
    public static final String TYPE_INDEX_VIRTUAL = "D";

    //缓存虚拟节点的页面信息
    public static final String VIRTUAL_F7_DATA = "VIRTUAL_F7_DATA";
    //缓存虚拟节点的：缓存数据行数
    public static final String VIRTUAL_F7_DATA_COUNT = "VIRTUAL_F7_DATA_COUNT";


}
