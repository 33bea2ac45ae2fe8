/*
 * Reads an in-memory budget model cache: initModel loads one row of epm_model into a Model and
 * builds its dimensions and shared members, and the static methods then find members in that Model
 * by number, show number, id or vid. Most lookups take a dimension number and a view id; when the
 * dimension has a view for that id the View is searched, otherwise the Dimension itself. Range
 * queries (self, direct children, descendants, levels, peers, leaves, non-leaves, ancestors) come
 * from recursive tree walks, optionally merged with a shared-member map, then narrowed to the
 * start member's dataset for the account dimension and cleared of numbers ending in "._inv".
 * Offset and between queries sort one tree level and binary-search it, and global sequence numbers
 * are cached per dimension in ModelCacheContext under a lock.
 */
package kd.epm.eb.common.cache;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.StringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public class ModelCacheServiceHelper {
	private static final Log log = LogFactory.getLog(ModelCacheServiceHelper.class);

	/**
	 * Columns read by initModel. The shownumber column becomes the model number and the number
	 * column becomes the cube number; level is copied only when the returned row actually carries
	 * that property.
	 */
	public static final String MODEL_FIELDS = "id, name, number, shownumber, reportType, version, datasource, creator, level";

	/**
	 * Returns a new instance on each call; the class holds no instance fields, so all built state
	 * lives in the Model returned by initModel.
	 */
	static ModelCacheServiceHelper getInstance() {
		return new ModelCacheServiceHelper();
	}

	/**
	 * A null or zero id returns an empty Model without querying. An id with no epm_model row
	 * throws KDBizException. Otherwise the row's fields are copied in, dimensions and then shared
	 * members are built in that order, the timing is logged, and the loaded version is pushed
	 * through CubeUtils.updateModelVersionByRedis.
	 */
	public Model initModel(@NotNull Long modelId) {
		Model model = new Model();
		if (modelId == null || modelId == 0) {
			return model;
		}

		LogStats stats = new LogStats("budget-data-log : ");

		stats.addInfo("begin initModel. modelId = " + modelId);

		QFilter filter = new QFilter("id", "=", modelId);
		DynamicObject object = QueryServiceHelper.queryOne("epm_model", MODEL_FIELDS, filter.toArray());
		if (object != null) {
			// The language of the current request is stored on the model, so a model built in one
			// request carries that request's language.
			model.setLang(RequestContext.get().getLang());
			model.setId(object.getLong("id"));
			model.setName(object.getString("name"));
			model.setNumber(object.getString("shownumber"));
			model.setCubeNumber(object.getString("number"));
			model.setVersion(object.getLong("version"));
			model.setReportType(object.getString("reportType"));
			model.setDataSourceId(object.getLong("datasource"));
			model.setCreator(object.getLong("creator"));
			if (object.containsProperty("level")) {
				model.setLevelLong(object.getLong("level"));
			}
			// buildDimensions runs before buildShareMembers; keep this order when changing the
			// build.
			model.buildDimensions(null);
			model.buildShareMembers();

			stats.addInfo("init-dimension-size=" + model.getDimension().size());
			stats.addInfo("end initModel.");
			log.info(stats.toString());

			// The Redis version update runs after the log line, so the logged stats cover only the
			// database read and the build.
			CubeUtils.updateModelVersionByRedis(modelId, model.getVersion(), null);

		} else {
			throw new KDBizException(ResManager.loadResFormat("查询的体系“%1”不存在。", "ModelCacheServiceHelper_0", "epm-eb-common", modelId));
		}
		return model;
	}

	/**
	 * 批量获取各维度下的成员
	 */
	public static Map<Dimension, Collection<Member>> getMembers(Model model, Map<String, Collection<String>> dimAndMembers, Map<String, Long> viewIds) {
		// Returns null, not an empty map, when the model or the input map is null or empty. For
		// each entry the view id is taken from viewIds by the dimension's number; a dimension with
		// no view for that id is searched directly. Every key must be a dimension of the model and
		// viewIds must be non-null, as both are used without checks.
		if (model == null || dimAndMembers == null || dimAndMembers.isEmpty()) {
			return null;
		}
		Map<Dimension, Collection<Member>> members = new HashMap<>(dimAndMembers.size());

		for (Map.Entry<String, Collection<String>> dimensionEntry : dimAndMembers.entrySet()) {
			Dimension dimension = model.getDimension(dimensionEntry.getKey());
			View view = dimension.getView(viewIds.get(dimension.getNumber()));
			//没有视图
			if (view == null) {
				members.put(dimension, dimension.getMember(dimensionEntry.getValue()));
			} else {
				members.put(dimension, view.getMember(dimensionEntry.getValue()));
			}
		}
		return members;
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, Collection<String> memberNumber) {
		// View id 0L is the value these helpers pass when no view is chosen; whether it matches a
		// view is left to Dimension.getView.
		return getMembers(model, dimensionNumber, 0L, memberNumber);
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, List<Long> memberIds) {
		return getMembers(model, dimensionNumber, 0L, memberIds);
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, Long viewId, Collection<String> memberNumber) {
		// Null or empty input, or a dimension the model lacks, gives an empty mutable ArrayList,
		// never null.
		List<Member> members = new ArrayList<>();
		if (model == null || dimensionNumber == null || memberNumber == null || memberNumber.isEmpty()) {
			return members;
		}
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			members = getMembers(dimension, viewId, memberNumber);
		}
		return members;
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, Long viewId, List<Long> memberIds) {
		List<Member> members = new ArrayList<>();
		if (model == null || dimensionNumber == null || memberIds == null || memberIds.isEmpty()) {
			return members;
		}
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			members = getMembers(dimension, viewId, memberIds);
		}
		return members;
	}

	/**
	 * 批量获取成员
	 */
	public static List<Member> getMembers(Dimension dimension, Long viewId, Collection<String> memberNumber) {
		// The view, when one exists for viewId, decides which members are found; otherwise the
		// dimension is searched, and the returned list is whatever that call yields.
		List<Member> members = new ArrayList<>();
		if (dimension == null || memberNumber == null || memberNumber.isEmpty()) {
			return members;
		}
		View view = dimension.getView(viewId);
		if (view != null) {
			members = view.getMember(memberNumber);
		} else {
			members = dimension.getMember(memberNumber);
		}
		return members;
	}

	public static List<Member> getMembers(Dimension dimension, Long viewId, List<Long> memberIds) {
		// Id-based twin of the number lookup above, with the same view-then-dimension choice and
		// the same empty-list result for bad input.
		List<Member> members = new ArrayList<>();
		if (dimension == null || memberIds == null || memberIds.isEmpty()) {
			return members;
		}
		View view = dimension.getView(viewId);
		if (view != null) {
			members = view.getMembers(memberIds);
		} else {
			members = dimension.getMembers(memberIds);
		}
		return members;
	}

	/**
	 * 获取维度下所有的成员
	 */
	public static List<Member> getMembers(Model model, String dimensionNumber) {
		return getMembers(model, dimensionNumber, 0L);
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, int level) {
		return getMembers(model, dimensionNumber, 0L, level, false);
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, boolean hasViewMember) {
		return getMembers(model, dimensionNumber, 0L, hasViewMember);
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, Long viewId) {
		return getMembers(model, dimensionNumber, viewId, false);
	}

	public static List<Member> getMembers(Model model, String dimensionNumber, Long viewId, boolean hasViewMember) {
		return getMembers(model, dimensionNumber, viewId, -1, hasViewMember);
	}

	/**
	 * level > 0 is passed to getAllMembers(level); -1 or 0 asks for all members. With a view the
	 * view's list is returned as is. Without one, the dimension's members are copied into a
	 * LinkedList and hasViewMember appends dimension.getViewMember(), so that flag has no effect
	 * when a view is found.
	 */
	public static List<Member> getMembers(Model model, String dimensionNumber, Long viewId, int level, boolean hasViewMember) {
		List<Member> members = new LinkedList<>();
		if (model == null || dimensionNumber == null) {
			return members;
		}
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			View view = dimension.getView(viewId);
			if (view != null) {
				if (level > 0) {
					members = view.getAllMembers(level);
				} else {
					members = view.getAllMembers();
				}
			} else {
				if (level > 0) {
					members.addAll(dimension.getAllMembers(level));
				} else {
					members.addAll(dimension.getAllMembers());
				}
				if (hasViewMember) {
					members.addAll(dimension.getViewMember());
				}
			}
		}
		return members;
	}

	/**
	 * 获取维度下所有的成员
	 * code -> Member
	 */
	public static Map<String, Member> getMemberMap(Model model, String dimensionNumber) {
		return getMemberMap(model, dimensionNumber, 0L);
	}

	/**
	 * Builds a member-number to Member map from the view when one exists, else from the dimension;
	 * an unknown dimension gives an empty HashMap.
	 */
	public static Map<String, Member> getMemberMap(Model model, String dimensionNumber, Long viewId) {
		Map<String, Member> members = new HashMap<>();
		if (model == null || dimensionNumber == null) {
			return members;
		}
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			View view = dimension.getView(viewId);
			if (view != null) {
				members = view.getAllMemberMap();
			} else {
				members = dimension.getAllMemberMap();
			}
		}
		return members;
	}


	/**
	 * 获取维度下的根成员
	 */
	public static Member getRootMember(Model model, String dimensionNumber, Long viewId) {
		// The root's number is the dimension number, say "Entity"; inside a view whose source is
		// not "1" it is the dimension number, "_" and the view number, say "Entity_V1". If neither
		// lookup finds it, dimension.getStructOfMember with the dimension's number is used.
		if (model == null || dimensionNumber == null) {
			return null;
		}
		Member member = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			String memberNumber = dimensionNumber;
			View view = dimension.getView(viewId);
			if (view != null) {
				if (!"1".equals(view.getSource())) {
					memberNumber = dimensionNumber + "_" + view.getNumber();
				}
				member = view.getMember(memberNumber);
			} else {
				member = dimension.getMember(memberNumber);
			}
			if (member == null) {
				member = dimension.getStructOfMember(dimension.getNumber());
			}
		}
		return member;
	}


	/**
	 * 获取维度下的根成员
	 */
	public static Member getRootMember(IModelCacheHelper modelCacheHelper, String dimensionNumber, Long busModelId) {
		// Maps the business model to its dimension-to-view-id map and looks the root up in that
		// dimension's view; a dimension the business model does not bind gets a null view id.
		if (modelCacheHelper == null || dimensionNumber == null || busModelId == null) {
			return null;
		}
		Map<String, Long> viewIds = modelCacheHelper.getViewsByBusModel(busModelId);
		return getRootMember(modelCacheHelper.getModelobj(), dimensionNumber, viewIds.get(dimensionNumber));
	}


	public static Member getMember(Model model, String dimensionNumber, String memberNumber) {
		return getMember(model, dimensionNumber, 0L, memberNumber);
	}

	/**
	 * 获取维度下的成员,所有的视图一起查
	 */
	public static Member getMemberByAnyView(Model model, Long busModelId, String dimensionNumber, String memberNumber) {
		// Returns only the member from the first matching pair, or null when no view holds it.
		Pair<Member, Long> pair = getMemberByAnyViewPair(model, busModelId, dimensionNumber, memberNumber);
		if (pair != null) {
			return pair.p1;
		}
		return null;
	}

	public static Pair<Member, Long> getMemberByAnyViewPair(Model model, Long busModelId, String dimensionNumber, String memberNumber) {
		// Calls the list form with isOne set, so the search stops at the first view that holds the
		// member.
		List<Pair<Member, Long>> pairs = getMemberByAnyViewPair(model, busModelId, dimensionNumber, memberNumber, true);
		if (pairs == null || pairs.isEmpty()) {
			return null;
		}
		return pairs.get(0);
	}

	/**
	 * 获取维度下的成员,所有的视图一起查
	 */
	public static List<Pair<Member, Long>> getMemberByAnyViewPair(Model model, Long busModelId, String dimensionNumber, String memberNumber, boolean isOne) {
		// The view that the business model binds to this dimension is tried first (a null view id
		// when busModelId is null or unbound); a hit there returns that single pair. Otherwise
		// each candidate view is tried: the business model's views for this dimension, or all the
		// dimension's views when no business model is given. In that loop a number equal to the
		// dimension number falls back to the view's root. Null arguments return null; an unknown
		// dimension returns an empty list.
		if (model == null || dimensionNumber == null || memberNumber == null) {
			return null;
		}
		List<Pair<Member, Long>> pairs = new ArrayList<>(10);
		Member member = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			Map<String, Long> viewIds = IDUtils.isNotNull(busModelId) ? model.getViewsByBusModel(busModelId) : Collections.emptyMap();
			Long viewId = viewIds.get(dimensionNumber);
			member = dimension.getMember(viewId, memberNumber);
			if (member == null) {
				Collection<Long> viewList = IDUtils.isNotNull(busModelId) ? model.getViewsByBusModelAndDimNumber(busModelId, dimensionNumber) : dimension.getViewList();
				if (CollectionUtils.isNotEmpty(viewList)) {
					for (Long _viewId : viewList) {
						member = dimension.getMember(_viewId, memberNumber);
						if (member == null && dimensionNumber.equals(memberNumber)) {
							member = getRootMember(model, dimensionNumber, _viewId);
						}
						if (member != null) {
							pairs.add(Pair.onePair(member, _viewId));
							// With isOne the first hit returns at once; otherwise one pair is
							// added for every view that holds the member, in the view list's
							// order.
							if (isOne) {
								return pairs;
							}
						}
					}
				}
			} else {
				pairs.add(Pair.onePair(member, viewId));
			}

		}
		return pairs;
	}

	/**
	 * Same search order as the number form, by id and without the root fallback; the first member
	 * found is returned, or null.
	 */
	public static Member getMemberByAnyView(Model model, Long busModelId, String dimensionNumber, Long memberId) {
		if (model == null || dimensionNumber == null || memberId == null) {
			return null;
		}
		Member member = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			Map<String, Long> viewIds = IDUtils.isNotNull(busModelId) ? model.getViewsByBusModel(busModelId) : Collections.emptyMap();
			Long viewId = viewIds.get(dimensionNumber);
			member = dimension.getMember(viewId, memberId);
			if (member == null) {
				Collection<Long> viewList = IDUtils.isNotNull(busModelId) ? model.getViewsByBusModelAndDimNumber(busModelId, dimensionNumber) : dimension.getViewList();
				if (CollectionUtils.isNotEmpty(viewList)) {
					for (Long _viewId : viewList) {
						member = dimension.getMember(_viewId, memberId);
						if (member != null) {
							return member;
						}
					}
				}
			}

		}
		return member;
	}


	public static Map<Long, String> getMemberRate(Model model, String dimensionNumber, Long memberId) {
		// Rates are served only for the account dimension; any other dimension number, or a null
		// or zero id, gives an empty immutable map. An account dimension missing from the model
		// returns null.
		if (model == null || StringUtils.isEmpty(dimensionNumber) || !SysDimensionEnum.Account.getNumber().equals(dimensionNumber) || memberId == null || memberId == 0) {
			return Collections.emptyMap();
		}
		Map<Long, String> memberRate = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			memberRate = dimension.getMemberRate(memberId);
		}
		return memberRate;
	}

	/**
	 * 根据成员编码获取成员
	 */
	public static Member getMember(Model model, String dimensionNumber, Long viewId, String memberNumber) {
		// The root fallback runs after the view or dimension lookup fails and only when the number
		// asked for is the dimension number, so callers can pass the dimension number to get the
		// root in whatever form the view names it.
		if (model == null || dimensionNumber == null || memberNumber == null) {
			return null;
		}
		Member member = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			View view = dimension.getView(viewId);
			if (view != null) {
				member = view.getMember(memberNumber);
			} else {
				member = dimension.getMember(memberNumber);
			}
		}
		if (member == null && dimensionNumber.equals(memberNumber)) { // 根成员找不到，则取根成员
			member = getRootMember(model, dimensionNumber, viewId);
		}
		return member;
	}

	/**
	 * 根据成员CODE获取成员
	 */
	public static Member getMemberByShowNumber(Model model, String dimensionNumber, Long viewId, String memberShowNumber) {
		// Looks up by show number in the view or the dimension; unlike the number lookup there is
		// no root fallback.
		if (model == null || dimensionNumber == null || memberShowNumber == null) {
			return null;
		}
		Member member = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			View view = dimension.getView(viewId);
			if (view != null) {
				member = view.getMemberByShowNumber(memberShowNumber);
			} else {
				member = dimension.getMemberByShowNumber(memberShowNumber);
			}
		}
		return member;
	}

	/**
	 * 根据成员ID获取成员
	 */
	public static Member getMember(Model model, String dimensionNumber, Long memberId) {
		return getMember(model, dimensionNumber, 0L, memberId);
	}

	/**
	 * 根据成员ID获取成员
	 */
	public static Member getMember(Model model, String dimensionNumber, Long viewId, Long memberId) {
		// An id of 0 is treated like null and returns null before any lookup.
		if (model == null || dimensionNumber == null || memberId == null || memberId == 0) {
			return null;
		}
		Member member = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			View view = dimension.getView(viewId);
			if (view != null) {
				member = view.getMember(memberId);
			} else {
				member = dimension.getMember(memberId);
			}
		}
		return member;
	}

	/**
	 * 根据成员vid获取视图下的成员
	 */
	public static Member getMemberByVid(Model model, String dimensionNumber, Long viewId, Long vId) {
		// A vid is only resolved through a view; when the dimension has no view for viewId the
		// result is null.
		if (model == null || dimensionNumber == null || vId == null || vId == 0) {
			return null;
		}
		Member member = null;
		Dimension dimension = model.getDimension(dimensionNumber);
		if (dimension != null) {
			View view = dimension.getView(viewId);
			if (view != null) {
				member = view.getMemberByVid(vId);
			}
		}
		return member;
	}


	/**
	 * 获取维度下的某个成员
	 */
	public static List<Member> getMemberByAnyView(Model model, String dimensionNumber, Long busModelId, String memberNumber, int range) {
		// Without a business model the range is expanded in view 0. With one,
		// getMemberByAnyViewPair finds the first view holding the member and the expansion runs
		// inside that view (pair.p2); when no view holds it an empty LinkedList is returned.
		if (IDUtils.isNull(busModelId)) {
			return getMember(model, dimensionNumber, 0L, memberNumber, range);
		}
		Pair<Member, Long> pair = getMemberByAnyViewPair(model, busModelId, dimensionNumber, memberNumber);
		if (pair == null) {
			//都找不到成员则无法计算
			return new LinkedList<>();
		}
		return getMember(model, dimensionNumber, pair.p2, memberNumber, range);
	}

	/**
	 * 获取维度下的某个成员
	 */
	public static List<Member> getMember(Model model, String dimensionNumber, String memberNumber, int range) {
		return getMember(model, dimensionNumber, 0L, memberNumber, range);
	}

	/**
	 * 获取维度下的某个成员
	 */
	public static List<Member> getMember(Model model, String dimensionNumber, Long viewId, String memberNumber, int range) {
		// Defaults: no level limit, unsorted children, shared members allowed and "._inv" members
		// removed.
		return getMember(model, dimensionNumber, viewId, memberNumber, range, 0, false, true, false);
	}

	public static List<Member> getMember(Model model, String dimensionNumber, Long viewId, String memberNumber, int range, int rangeLevel, boolean includeCosmic) {
		return getMember(model, dimensionNumber, viewId, memberNumber, range, rangeLevel, false, true, includeCosmic);
	}

	public static List<Member> getMemberSort(Model model, String dimensionNumber, Long viewId, String memberNumber, int range, int rangLevel, boolean includeCosmic) {
		// Same as the overload above but children are taken in sorted order.
		return getMember(model, dimensionNumber, viewId, memberNumber, range, rangLevel, true, true, includeCosmic);
	}

	/**
	 * Finds the member, then moves offset places along its tree level: every member at that level
	 * under the root (view 0), minus "._inv" ones, sorted by number or by seq, is binary-searched
	 * for the member. Example by seq: level seqs [10,20,30,40], member at 20 has index 1; offset 2
	 * gives seq 40, offset 3 gives index 4 and null, offset -2 gives -1 and null.
	 */
	public static Member getMemberOffset(Model model, String dimensionNumber, String memberNumber, int offset, boolean sortByNumber) {
		Member member = getMember(model, dimensionNumber, memberNumber);
		if (member == null) {
			return null;
		}
		// A zero offset returns the member itself without building or sorting the level list.
		if (offset == 0) {
			return member;
		}
		Member rootMember = getMember(model, dimensionNumber, dimensionNumber);
		if (rootMember == null) {
			return null;
		}
		List<Member> allMembers = rootMember.getLevelMembers(member.getLevel());

		// 都是按照正序排列的
		List<Member> currentLevelMember = allMembers.stream().filter(e -> !e.getNumber().endsWith("._inv")).collect(Collectors.toList());
		if (sortByNumber) {
			currentLevelMember.sort(Comparator.comparing(BaseCache::getNumber));
		} else {
			currentLevelMember.sort(Comparator.comparingInt(BaseCache::getSeq));
		}

		int index = -1;
		// 找当前下标，二分查找
		if (sortByNumber) {
			// The search key matches the sort key chosen above; searching by one key in a list
			// sorted by the other would give wrong indexes.
			index = binarySearch(currentLevelMember, member.getNumber(), 0, currentLevelMember.size() - 1);
		} else {
			index = binarySearch(currentLevelMember, member.getSeq(), 0, currentLevelMember.size() - 1);
		}
		// -1 means the member is not in the filtered level list, for example when its own number
		// ends with "._inv".
		if (index == -1) {
			return null;
		}
		int offIndex = index + offset;
		if (offIndex < 0 || offIndex >= currentLevelMember.size()) {
			return null;
		}
		return currentLevelMember.get(offIndex);
	}

	/**
	 * Like getMemberOffset, but the start point is the member's ancestor at level (the member
	 * itself when already there), and the list searched is the root's members at that level.
	 * viewId is used only to find the ancestor; the root and the level list come from view 0.
	 */
	public static Member getMemberOffsetByLevel(Model model, String dimensionNumber, Long viewId, String memberNumber, int offset, boolean sortByNumber, int level) {
		// 找到指定层级上的父
		Member member = getParentByLevel(model, dimensionNumber, viewId, memberNumber, level);

		if (member == null) {
			return null;
		}
		if (offset == 0) {
			return member;
		}
		Member rootMember = getMember(model, dimensionNumber, dimensionNumber);
		if (rootMember == null) {
			return null;
		}
		List<Member> allMembers = rootMember.getLevelMembers(level);

		// 都是按照正序排列的
		List<Member> currentLevelMember = allMembers.stream().filter(e -> !e.getNumber().endsWith("._inv")).collect(Collectors.toList());
		if (sortByNumber) {
			currentLevelMember.sort(Comparator.comparing(BaseCache::getNumber));
		} else {
			currentLevelMember.sort(Comparator.comparingInt(BaseCache::getSeq));
		}

		int index = -1;
		// 找当前下标，二分查找
		if (sortByNumber) {
			index = binarySearch(currentLevelMember, member.getNumber(), 0, currentLevelMember.size() - 1);
		} else {
			index = binarySearch(currentLevelMember, member.getSeq(), 0, currentLevelMember.size() - 1);
		}
		if (index == -1) {
			return null;
		}
		int offIndex = index + offset;
		if (offIndex < 0 || offIndex >= currentLevelMember.size()) {
			return null;
		}
		return currentLevelMember.get(offIndex);

	}

	/**
	 * 获取成员指定层级上的父
	 *
	 * @param model           model
	 * @param dimensionNumber 维度编号
	 * @param viewId          视图id
	 * @param memberNumber    成员编号
	 * @param level           层级
	 */
	private static Member getParentByLevel(Model model, String dimensionNumber, Long viewId, String memberNumber, int level) {
		Member member = getMember(model, dimensionNumber, viewId, memberNumber);
		if (member == null || member.getParentId() == null || member.getParentId() == 0) {
			return null;
		}
		if (member.getLevel() == level) {
			return member;
		}

		Dimension dimension = member.getDimension();
		Member parentMember = dimension.getMember(viewId, member.getParentId());
		// 科目维度，特殊处理
		boolean hasAccount = SysDimensionEnum.Account.getNumber().equals(dimension.getNumber());
		if (hasAccount && parentMember.getLevel() == level) {
			Long datasetId = member.getDatasetId();
			if (datasetId != null && datasetId != 0) {
				List<Member> collect = parentMember.getChildren().stream()
						.filter(e -> datasetId.equals(e.getDatasetId()))
						.collect(Collectors.toList());

				Member _parentMember = new Member(parentMember.getDimension());
				_parentMember.setId(parentMember.getId());
				_parentMember.setName(parentMember.getName());
				_parentMember.setNumber(parentMember.getNumber());
				_parentMember.setDatasetId(parentMember.getDatasetId());
				_parentMember.setChildren(collect);
				return _parentMember;
			}
		}
		if (parentMember.getLevel() == level) {
			return parentMember;
		}
		return getParentByLevel(model, dimensionNumber, viewId, parentMember.getNumber(), level);
	}

	/**
	 * 获取两个成员之间的成员
	 */
	public static List<Member> getMemberBetween(Model model, String dimensionNumber, String memberNumber1, String memberNumber2, boolean includeSelf) {
		// Both members are found in view 0, must be at the same level and must differ in seq. The
		// level is sorted by seq and both seqs are binary-searched. Example: level seqs
		// [1,3,5,7,9], members at 9 and 3 give indexes 4 and 1; excluding ends gives seqs 5 and 7,
		// including gives 3, 5, 7 and 9. Argument order does not matter because min and max are
		// taken.
		Member member1 = getMember(model, dimensionNumber, memberNumber1);
		Member member2 = getMember(model, dimensionNumber, memberNumber2);
		if (member1 == null || member2 == null) {
			return Collections.emptyList();
		}
		if (member1.getLevel() != member2.getLevel()) {
			return Collections.emptyList();
		}
		int maxSeq = Math.max(member1.getSeq(), member2.getSeq());
		int minSeq = Math.min(member1.getSeq(), member2.getSeq());
		if (minSeq == maxSeq) {
			return Collections.emptyList();
		}

		Member rootMember = getMember(model, dimensionNumber, dimensionNumber);
		if (rootMember == null) {
			return Collections.emptyList();
		}
		List<Member> currentLevelMember = rootMember.getLevelMembers(member1.getLevel());
		currentLevelMember.sort(Comparator.comparingInt(BaseCache::getSeq));

		int maxIndex = -1, minIndex = -1;
		// 找当前下标，二分查找
		minIndex = binarySearch(currentLevelMember, minSeq, 0, currentLevelMember.size() - 1);
		maxIndex = binarySearch(currentLevelMember, maxSeq, 0, currentLevelMember.size() - 1);

		if (minIndex == -1 || maxIndex == -1) {
			return Collections.emptyList();
		}
		int collectionSize = maxIndex - minIndex - 1;
		// The capacity hint fits the exclusive case; the inclusive case adds two more and the list
		// grows.
		List<Member> betweenMember = Lists.newArrayListWithExpectedSize(collectionSize);
		if (includeSelf) {
			for (int i = minIndex; i < maxIndex + 1; i++) {
				betweenMember.add(currentLevelMember.get(i));
			}
		} else {
			for (int i = minIndex + 1; i < maxIndex; i++) {
				betweenMember.add(currentLevelMember.get(i));
			}
		}
		return betweenMember;
	}


	/**
	 * 二分查找
	 *
	 * @param members 列表
	 * @param number  查找的条件
	 * @param low     起始坐标
	 * @param high    结束坐标
	 * @return int
	 */
	private static int binarySearch(List<Member> members, String number, int low, int high) {
		// Recursive search over members sorted ascending by number in natural String order, as
		// Comparator.comparing(getNumber) sorts them. Returns the index of a match or -1 once the
		// range is empty; with equal numbers any one of them may be returned. low + (high - low) /
		// 2 keeps the midpoint from overflowing int.
		if (low > high) {
			return -1;
		}
		int mid = low + (high - low) / 2;
		Member midMember = members.get(mid);
		String midNumber = midMember.getNumber();
		if (midNumber.compareTo(number) == 0) {
			return mid;
		} else if (midNumber.compareTo(number) > 0) {
			return binarySearch(members, number, low, mid - 1);
		} else if (midNumber.compareTo(number) < 0) {
			return binarySearch(members, number, mid + 1, high);
		}
		// The three comparisons above cover every outcome, so this return is reached only to
		// satisfy the compiler.
		return -1;
	}

	/**
	 * 二分查找
	 *
	 * @param members 列表
	 * @param seq     查找的条件
	 * @param low     起始坐标
	 * @param high    结束坐标
	 * @return int
	 */
	private static int binarySearch(List<Member> members, int seq, int low, int high) {
		// Same recursion by seq, on a list sorted by Comparator.comparingInt(getSeq). Example:
		// seqs [10,20,30] and seq 30: mid 1 holds 20, so 2..2 is searched and index 2 returned;
		// seq 25 narrows to an empty range and returns -1.
		if (low > high) {
			return -1;
		}
		int mid = low + (high - low) / 2;
		Member midMember = members.get(mid);
		int midSeq = midMember.getSeq();
		if (midSeq == seq) {
			return mid;
		} else if (midSeq > seq) {
			return binarySearch(members, seq, low, mid - 1);
		} else if (midSeq < seq) {
			return binarySearch(members, seq, mid + 1, high);
		}
		return -1;
	}


	/**
	 * 获取维度下的某个成员(EB专用，可以获得共享成员)
	 */
	public static List<Member> getMemberByEb(Model model, String dimensionNumber, String memberNumber, int range, boolean hasShare) {
		// Uses view 0 and lets the caller choose hasShare; shared members are merged only when the
		// model is also an EB model.
		return getMember(model, dimensionNumber, 0L, memberNumber, range, 0, false, hasShare, false);
	}

	private static List<Member> getMember(Model model, String dimensionNumber, Long viewId, String memberNumber, int range, int rangeLevel, boolean needSort, boolean hasShare, boolean includeCosmic) {
		// Resolves the dimension number to a Dimension and passes every other argument through
		// unchanged.
		return getMember(model, model.getDimension(dimensionNumber), viewId, memberNumber, range, rangeLevel, needSort, hasShare, includeCosmic);
	}

	/**
	 * Finds the start member in the view, with the root fallback there, or in the dimension; not
	 * found gives an empty list. The range then chooses which walk fills the list, an unmatched
	 * range leaving it empty. Last, for the account dimension only members of the start member's
	 * dataset are kept, and unless includeCosmic is set members numbered with "._inv" are removed.
	 */
	private static List<Member> getMember(Model model, Dimension dimension, Long viewId, String memberNumber, int range, int level, boolean needSort, boolean hasShare, boolean includeCosmic) {
		if (model == null || dimension == null || StringUtils.isEmpty(memberNumber)) {
			return Collections.emptyList();
		}
		List<Member> members = new LinkedList<>();
		Map<Long, List<Member>> shareMap = null;
		// shareMap stays null unless both conditions hold, and a null map turns off share merging
		// in every walker below. It holds, by the id of the member they sit under, the members
		// shared there.
		if (hasShare && model.isModelByEB()) {
			shareMap = model.getShareMembers().get(dimension.getId());
		}
		Member _member;
		View view = dimension.getView(viewId);
		if (view != null) {
			_member = view.getMember(memberNumber);
			if (_member == null && dimension.getNumber().equals(memberNumber)) { // 根成员找不到，则取根成员
				_member = getRootMember(model, dimension.getNumber(), viewId);
			}
		} else {
			_member = dimension.getMember(memberNumber);
		}
		Member member = _member;
		if (member == null) {
			return members;
		}
		Long datasetId;
		// The dataset is taken from the start member only for the account dimension; for other
		// dimensions it stays null and no dataset filter runs.
		if (SysDimensionEnum.Account.getNumber().equals(dimension.getNumber())) {
			datasetId = member.getDatasetId();
		} else {
			datasetId = null;
		}

		if (RangeEnum.ONLY.getIndex() == range) {
			members.add(member);
		} else if (RangeEnum.DIRECTSUB_EXCLUDE.getIndex() == range) {
			members.addAll(getDirect(member, needSort, shareMap));
		} else if (RangeEnum.DIRECTSUB.getIndex() == range) {
			members.add(member);
			members.addAll(getDirect(member, needSort, shareMap));
		} else if (RangeEnum.ALL_EXCLUDE.getIndex() == range || RangeEnum.LEVEL_EXCLUDE.getIndex() == range) {
			// With level > 0, LEVEL_EXCLUDE keeps only descendants exactly level below the member
			// and ALL_EXCLUDE keeps those at most level below. Example: member at level 2 and
			// level 1: LEVEL_EXCLUDE keeps level 3 only, ALL_EXCLUDE keeps levels 3 and below that
			// number.
			members.addAll(getChildren(member, false, needSort, shareMap));
			if (RangeEnum.LEVEL_EXCLUDE.getIndex() == range && level > 0) {
				members.removeIf(child -> child.getLevel() - level != member.getLevel());
			} else if (level > 0) {
				members.removeIf(child -> child.getLevel() - level > member.getLevel());
			}
		} else if (RangeEnum.ALL.getIndex() == range || RangeEnum.LEVEL.getIndex() == range) {
			members.addAll(getChildren(member, true, needSort, shareMap));
			if (RangeEnum.LEVEL.getIndex() == range && level > 0) {
				// LEVEL keeps members exactly level below plus those at the member's own level,
				// which includes the start member added by getChildren. Example: member at level 2
				// and level 2 keeps levels 4 and 2. ALL with level > 0 keeps everything up to
				// level below.
				members.removeIf(child -> (child.getLevel() - level != member.getLevel()) && child.getLevel() != member.getLevel());
			} else if (level > 0) {
				members.removeIf(child -> child.getLevel() - level > member.getLevel());
			}
		} else if (RangeEnum.PEERS_EXCLUDE.getIndex() == range) {
			members.addAll(getBrother(viewId, member, false, needSort, shareMap));
		} else if (RangeEnum.PEERS.getIndex() == range) {
			members.addAll(getBrother(viewId, member, true, needSort, shareMap));
		} else if (RangeEnum.ALL_DETAIL.getIndex() == range) {
			members.addAll(getLeaf(member, needSort, shareMap));
		} else if (RangeEnum.ALL_DETAIL_INCLUDE.getIndex() == range) {
			// A leaf start member is not added here because getLeaf already returns a childless
			// start member itself, so it appears once either way.
			if (!member.isLeaf()) {
				members.add(member);
			}
			members.addAll(getLeaf(member, needSort, shareMap));
		} else if (RangeEnum.ALL_NOTDETAIL.getIndex() == range) {
			members.addAll(getNoLeaf(member, needSort, shareMap));
		} else if (RangeEnum.ANCESTOR.getIndex() == range) {
			// Ancestor ranges use neither sorting nor shared members.
			members.addAll(getParents(viewId, member, true));
		} else if (RangeEnum.ANCESTOR_EXCLUDE.getIndex() == range) {
			members.addAll(getParents(viewId, member, false));
		}
		if (IDUtils.isNotNull(datasetId)) {
			// Members whose dataset is null are dropped too, since the filter requires a non-null
			// equal dataset.
			members = members.stream().filter(m -> m.getDatasetId() != null && datasetId.compareTo(m.getDatasetId()) == 0).collect(Collectors.toList());
		}
		if (!includeCosmic) {
			// 移除虚拟节点
			members = members.stream().filter(m -> !m.getNumber().endsWith("._inv")).collect(Collectors.toList());
		}
		return members;
	}

	public static List<Member> getMemberById(Model model, Dimension dimension, Long viewId, Long memberId, int range, boolean needSort) {
		return getMemberById(model, dimension, viewId, memberId, range, 0, needSort);
	}


	/**
	 * Id-based twin of the core lookup, with differences: no shared members, no root fallback, no
	 * "._inv" removal, ALL and ALL_EXCLUDE are never level-filtered, and LEVEL and LEVEL_EXCLUDE
	 * with level > 0 keep members at most level below the start member rather than exactly there.
	 */
	public static List<Member> getMemberById(Model model, Dimension dimension, Long viewId, Long memberId, int range, int level, boolean needSort) {
		List<Member> members = new LinkedList<>();
		if (model == null || dimension == null || IDUtils.isNull(memberId)) {
			return members;
		}
		Map<Long, List<Member>> shareMap = null;
		Member member;
		View view = dimension.getView(viewId);
		if (view != null) {
			member = view.getMember(memberId);
		} else {
			member = dimension.getMember(memberId);
		}
		if (member == null) {
			return members;
		}
		Long datasetId;
		if (SysDimensionEnum.Account.getNumber().equals(dimension.getNumber())) {
			datasetId = member.getDatasetId();
		} else {
			datasetId = null;
		}

		if (RangeEnum.ONLY.getIndex() == range) {
			members.add(member);
		} else if (RangeEnum.DIRECTSUB_EXCLUDE.getIndex() == range) {
			members.addAll(getDirect(member, needSort, shareMap));
		} else if (RangeEnum.DIRECTSUB.getIndex() == range) {
			members.add(member);
			members.addAll(getDirect(member, needSort, shareMap));
		} else if (RangeEnum.ALL_EXCLUDE.getIndex() == range || RangeEnum.LEVEL_EXCLUDE.getIndex() == range) {
			members.addAll(getChildren(member, false, needSort, shareMap));
			if (RangeEnum.LEVEL_EXCLUDE.getIndex() == range && level > 0) {
				members.removeIf(child -> child.getLevel() - level > member.getLevel());
			}
		} else if (RangeEnum.ALL.getIndex() == range || RangeEnum.LEVEL.getIndex() == range) {
			members.addAll(getChildren(member, true, needSort, shareMap));
			if (RangeEnum.LEVEL.getIndex() == range && level > 0) {
				members.removeIf(child -> child.getLevel() - level > member.getLevel());
			}
		} else if (RangeEnum.PEERS_EXCLUDE.getIndex() == range) {
			members.addAll(getBrother(viewId, member, false, needSort, shareMap));
		} else if (RangeEnum.PEERS.getIndex() == range) {
			members.addAll(getBrother(viewId, member, true, needSort, shareMap));
		} else if (RangeEnum.ALL_DETAIL.getIndex() == range) {
			members.addAll(getLeaf(member, needSort, shareMap));
		} else if (RangeEnum.ALL_DETAIL_INCLUDE.getIndex() == range) {
			if (!member.isLeaf()) {
				members.add(member);
			}
			members.addAll(getLeaf(member, needSort, shareMap));
		} else if (RangeEnum.ALL_NOTDETAIL.getIndex() == range) {
			members.addAll(getNoLeaf(member, needSort, shareMap));
		} else if (RangeEnum.ANCESTOR.getIndex() == range) {
			members.addAll(getParents(viewId, member, true));
		} else if (RangeEnum.ANCESTOR_EXCLUDE.getIndex() == range) {
			members.addAll(getParents(viewId, member, false));
		}
		if (IDUtils.isNotNull(datasetId)) {
			members = members.stream().filter(m -> m.getDatasetId() != null && datasetId.compareTo(m.getDatasetId()) == 0).collect(Collectors.toList());
		}
		return members;
	}


	/**
	 * The public unsorted form removes "._inv" children, while getDirectSort below returns them;
	 * shared members are never merged by either.
	 */
	public static List<Member> getDirect(Member member) {
		List<Member> direct = getDirect(member, false, null);
		return direct.stream().filter(m -> !m.getNumber().endsWith("._inv")).collect(Collectors.toList());
	}

	public static List<Member> getDirectSort(Member member) {
		return getDirect(member, true, null);
	}

	/**
	 * 获取直接下级
	 */
	private static List<Member> getDirect(Member member, boolean hasSort, Map<Long, List<Member>> shareMap) {
		// Children come in the order getChildren(hasSort) gives, and members shared under this
		// member are appended after them.
		List<Member> direct = new LinkedList<>();
		if (member == null) {
			return direct;
		}
		direct.addAll(member.getChildren(hasSort));
		if (shareMap == null || shareMap.isEmpty()) {
			return direct;
		}

		List<Member> shares = shareMap.get(member.getId());
		if (shares != null) {
			direct.addAll(shares);
		}
		return direct;
	}

	public static List<Member> getChildren(Member member, boolean hasIncludeSelf) {
		return getChildren(member, hasIncludeSelf, false, null);
	}

	public static List<Member> getAllChildrenSort(Member member, boolean hasIncludeSelf) {
		return getChildren(member, hasIncludeSelf, true, null);
	}

	/**
	 * 获取所有下级
	 */
	private static List<Member> getChildren(Member member, boolean hasIncludeSelf, boolean hasSort, Map<Long, List<Member>> shareMap) {
		// Descendants are collected depth-first, each child followed by its subtree: A with
		// children B (child C) and D gives [B, C, D], with A first when hasIncludeSelf. Shared
		// members are appended after all tree members, those under each collected member in
		// collection order.
		List<Member> children = new LinkedList<>();
		if (member == null) {
			return children;
		}
		if (hasIncludeSelf) {
			children.add(member);
		}
		getChildren(children, member, hasSort);
		if (shareMap == null || shareMap.isEmpty()) {
			return children;
		}

		List<Member> shareChildren = new LinkedList<>();
		for (Member child : children) {
			List<Member> shares = shareMap.get(child.getId());
			if (shares != null) {
				shareChildren.addAll(shares);
			}
		}
		List<Member> shares = shareMap.get(member.getId());
		// Members shared under the start member are added here only when hasIncludeSelf is false,
		// since otherwise the loop above already counted them.
		if (shares != null && !hasIncludeSelf) {
			shareChildren.addAll(shares);
		}
		children.addAll(shareChildren);

		return children;
	}

	/**
	 * Emptiness is checked on the unsorted children list, then the list from getChildren(hasSort)
	 * is walked; each child is added before its own subtree.
	 */
	private static void getChildren(List<Member> members, Member member, boolean hasSort) {
		if (members == null || member == null) {
			return;
		}
		if (member.getChildren() == null || member.getChildren().isEmpty()) {
			return;
		}
		List<Member> children = member.getChildren(hasSort);
		for (Member child : children) {
			members.add(child);
			getChildren(members, child, hasSort);
		}
	}

	public static List<Member> getNotDetailChildren(Member member) {
		return getNotDetailChildren(member, false);
	}

	public static List<Member> getNotDetailChildrenSort(Member member) {
		return getNotDetailChildren(member, true);
	}

	/**
	 * 获取非明细下级
	 */
	private static List<Member> getNotDetailChildren(Member member, boolean hasSort) {
		List<Member> members = new LinkedList<>();
		if (member == null) {
			return members;
		}
		getNotDetailChildren(members, member, member, hasSort);
		return members;
	}

	/**
	 * A member is added only when it has children and is not the start member, compared by
	 * reference.
	 */
	private static void getNotDetailChildren(List<Member> members, Member member, Member root, boolean hasSort) {
		if (members == null || member == null) {
			return;
		}
		if (member.getChildren() == null || member.getChildren().isEmpty()) {
			return;
		}
		if (member != root) {
			members.add(member);
		}
		for (Member child : member.getChildren(hasSort)) {
			getNotDetailChildren(members, child, root, hasSort);
		}
	}

	public static List<Member> getDetailChildren(Member member) {
		return getDetailChildren(member, false);
	}

	public static List<Member> getDetailChildrenSort(Member member) {
		return getDetailChildren(member, true);
	}

	/**
	 * 获取明细下级
	 */
	private static List<Member> getDetailChildren(Member member, boolean hasSort) {
		List<Member> members = new LinkedList<>();
		if (member == null) {
			return members;
		}
		getDetailChildren(members, member, member, hasSort);
		return members;
	}

	private static void getDetailChildren(List<Member> members, Member member, Member root, boolean hasSort) {
		if (members == null || member == null) {
			return;
		}
		if (member.getChildren() == null || member.getChildren().isEmpty()) {
			if (member != root) {
				members.add(member);
			}
		} else {
			for (Member child : member.getChildren(hasSort)) {
				getDetailChildren(members, child, root, hasSort);
			}
		}
	}

	public static List<String> getLeafOfNumsSort(Member member) {
		return getLeafOfNums(member, true);
	}

	public static List<String> getLeafOfNums(Member member) {
		return getLeafOfNums(member, false);
	}

	/**
	 * 获取末级下级
	 */
	private static List<String> getLeafOfNums(Member member, boolean needSort) {
		List<String> leafNums = new LinkedList<>();
		List<Member> leaf = getLeaf(member, needSort, null);
		for (Member _member : leaf) {
			leafNums.add(_member.getNumber());
		}
		return leafNums;
	}

	/**
	 * 获取末级下级
	 */
	public static List<Member> getLeaf(Member member) {
		return getLeaf(member, false, null);
	}

	public static List<Member> getLeafSort(Member member) {
		return getLeaf(member, true, null);
	}

	/**
	 * Collects leaves under the member; a childless start member is returned itself. With a share
	 * map, a childless member that has shares is replaced by the leaves reached through its shared
	 * members: leaf X with shares [Y], Y childless and unshared, yields Y instead of X.
	 */
	private static List<Member> getLeaf(Member member, boolean needSort, Map<Long, List<Member>> shareMap) {
		List<Member> leaf = new LinkedList<>();
		if (member == null) {
			return leaf;
		}
		getLeaf(leaf, member, needSort, member, shareMap);
		return leaf;
	}

	private static void getLeaf(List<Member> leaf, Member member, boolean needSort, Member root, Map<Long, List<Member>> shareMap) {
		if (member == null || leaf == null || root == null) {
			return;
		}
		// The root argument is passed down but only checked for null; it does not exclude the
		// start member here.
		if (member.getChildren() == null || member.getChildren().isEmpty()) {
			List<Member> shares = shareMap != null ? shareMap.get(member.getId()) : null;
			if (shares != null && !shares.isEmpty()) {
				for (Member share : shares) {
					getLeaf(leaf, share, needSort, root, shareMap);
				}
			} else {
				leaf.add(member);
			}
		} else {
			List<Member> children = member.getChildren(needSort);
			for (Member child : children) {
				getLeaf(leaf, child, needSort, root, shareMap);
			}
		}
	}

	public static List<Member> getNoLeafSort(Member member) {
		return getNoLeaf(member, true, null);
	}

	public static List<Member> getNoLeaf(Member member) {
		return getNoLeaf(member, false, null);
	}

	/**
	 * 获取非末级下级
	 */
	private static List<Member> getNoLeaf(Member member, boolean hasSort, Map<Long, List<Member>> shareMap) {
		List<Member> noLeaf = new LinkedList<>();
		if (member == null) {
			return noLeaf;
		}
		getNoLeaf(noLeaf, member, hasSort, member, shareMap);
		return noLeaf;
	}

	private static void getNoLeaf(List<Member> noLeaf, Member member, boolean hasSort, Member root, Map<Long, List<Member>> shareMap) {
		if (member == null || noLeaf == null || root == null) {
			return;
		}
		List<Member> children = member.getChildren(hasSort);
		if (children == null || children.isEmpty()) {
			List<Member> shares = shareMap != null ? shareMap.get(member.getId()) : null;
			if (shares != null && !shares.isEmpty()) {
				noLeaf.add(member);
				for (Member share : shares) {
					getNoLeaf(noLeaf, share, hasSort, root, shareMap);
				}
			}
		} else {
			if (member != root) {
				noLeaf.add(member);
			}
			for (Member child : children) {
				getNoLeaf(noLeaf, child, hasSort, root, shareMap);
			}
		}
	}

	/**
	 * 获取父
	 */
	public static Member getParent(Long viewId, Member member) {
		// The parent is found in viewId; a member with no parent id, or 0, gets null. For the
		// account dimension with a dataset, a detached copy of the parent is returned holding id,
		// name, number, dataset id and only the children of that dataset; otherwise the cached
		// parent itself is returned.
		if (member == null || member.getParentId() == null || member.getParentId() == 0) {
			return null;
		}
		Dimension dimension = member.getDimension();
		Member parentMember = dimension.getMember(viewId, member.getParentId());
		// 科目维度，特殊处理
		boolean hasAccount = SysDimensionEnum.Account.getNumber().equals(dimension.getNumber());
		if (hasAccount) {
			Long datasetId = member.getDatasetId();
			if (datasetId != null && datasetId != 0) {
				List<Member> collect = parentMember.getChildren().stream()
						.filter(e -> datasetId.equals(e.getDatasetId()))
						.collect(Collectors.toList());

				Member _parentMember = new Member(parentMember.getDimension());
				_parentMember.setId(parentMember.getId());
				_parentMember.setName(parentMember.getName());
				_parentMember.setNumber(parentMember.getNumber());
				_parentMember.setDatasetId(parentMember.getDatasetId());
				_parentMember.setChildren(collect);
				return _parentMember;
			}
		}
		return parentMember;
	}

	/**
	 * 获取所有父,hasSelf = true 包括自己,false 不包括自己
	 */
	public static List<Member> getParents(Long viewId, Member member, boolean hasSelf) {
		// Order is the member (when hasSelf), then parent, grandparent and so on to the top. For
		// the account dimension with a dataset, the last entry, the topmost ancestor, is replaced
		// by a copy holding id, name, number and only the children of that dataset.
		List<Member> ancestors = new ArrayList<>(16);
		if (member == null) {
			return ancestors;
		}
		if (hasSelf) {
			ancestors.add(member);
		}
		getParent(viewId, member, ancestors);

		Dimension dimension = member.getDimension();
		// 科目维度，特殊处理
		boolean hasAccount = SysDimensionEnum.Account.getNumber().equals(dimension.getNumber());
		if (hasAccount) {
			Long datasetId = member.getDatasetId();
			if (datasetId != null && datasetId != 0) {

				Member root = ancestors.remove(ancestors.size() - 1);

				List<Member> collect = root.getChildren().stream()
						.filter(e -> e.getDatasetId().equals(datasetId))
						.collect(Collectors.toList());

				Member _root = new Member(root.getDimension());
				_root.setId(root.getId());
				_root.setName(root.getName());
				_root.setNumber(root.getNumber());
				_root.setChildren(collect);

				ancestors.add(_root);
			}
		}

		return ancestors;
	}

	/**
	 * Climbing stops at a member with no parent id or a parent that viewId cannot resolve.
	 */
	private static void getParent(Long viewId, Member member, List<Member> ancestors) {
		if (member == null || member.getParentId() == null || member.getParentId() == 0) {
			return;
		}
		Dimension dimension = member.getDimension();
		Member parent = dimension.getMember(viewId, member.getParentId());
		if (parent != null) {
			ancestors.add(parent);
			getParent(viewId, parent, ancestors);
		}
	}

	/**
	 * 按 longNumber 的顺序获取所有父,hasSelf = true 包括自己,false 不包括自己
	 */
	public static List<Member> getParentsByOrder(Long viewId, Member member, boolean hasSelf) {
		// longNumber is split on "!" and, when hasSelf is false, its last segment, the member's
		// own number, is dropped: "A!B!C" gives A, B, C or A, B. The numbers are resolved in the
		// view for viewId, else in the dimension. Without a dimension or longNumber only the
		// member itself is returned, and only when hasSelf.
		List<Member> parents = new LinkedList<>();
		if (member == null || member.getDimension() == null || member.getLongNumber() == null) {
			if (hasSelf && member != null) {
				parents.add(member);
			}
			return parents;
		}
		String longNumber = member.getLongNumber();
		String[] numbers = longNumber.split("!");
		if (!hasSelf) {
			String[] clone = new String[numbers.length - 1];
			System.arraycopy(numbers, 0, clone, 0, clone.length);
			numbers = clone;
		}

		if (numbers != null && numbers.length > 0) {
			View view = member.getDimension().getView(viewId);
			if (view != null) {
				parents.addAll(view.getMember(Arrays.asList(numbers)));
			} else {
				parents.addAll(member.getDimension().getMember(Arrays.asList(numbers)));
			}
		}


		return parents;
	}


	/**
	 * 获取兄弟结点
	 */
	public static List<Member> getBrother(Long viewId, Member member, boolean hasIncludeSelf) {
		return getBrother(viewId, member, hasIncludeSelf, false, null);
	}

	public static List<Member> getBrotherSort(Long viewId, Member member, boolean hasIncludeSelf) {
		return getBrother(viewId, member, hasIncludeSelf, true, null);
	}

	/**
	 * 获取兄弟结点
	 */
	private static List<Member> getBrother(Long viewId, Member member, boolean hasIncludeSelf, boolean hasSort, Map<Long, List<Member>> shareMap) {
		// Siblings are the children of the parent resolved in viewId; with hasIncludeSelf false
		// the member is skipped by equals. Members shared under the parent are appended. A member
		// whose parent cannot be found, such as a root, gets an empty list even with
		// hasIncludeSelf.
		List<Member> brothers = new LinkedList<>();
		if (member == null) {
			return brothers;
		}
		Dimension dimension = member.getDimension();
		Member parent = dimension.getMember(viewId, member.getParentId());
		if (parent != null) {
			List<Member> children = parent.getChildren(hasSort);
			for (Member _brother : children) {
				if (!hasIncludeSelf && _brother.equals(member)) {
					continue;
				}
				brothers.add(_brother);
			}
			if (shareMap != null) {
				List<Member> shares = shareMap.get(parent.getId());
				if (shares != null) {
					brothers.addAll(shares);
				}
			}

		}
		return brothers;
	}

	/**
	 * 获取成员在维度内的全局序号，按维度缓存，缺失时补建
	 */
	public static int getMemberGlobalSeq(Member member) {
		if (member == null) {
			return 0;
		}
		Map<Long, Integer> allMemberSeq = ModelCacheContext.allDimMemberSeq.get(member.getDimension().getNumber());
		if (allMemberSeq == null) {
			synchronized (ModelCacheContext.allDimMemberSeq) {
				// computeIfAbsent under the lock ensures one map per dimension number even when
				// several threads arrive together.
				allMemberSeq = ModelCacheContext.allDimMemberSeq.computeIfAbsent(member.getDimension().getNumber(), k -> new HashMap<>(16));
				Integer seq = allMemberSeq.get(member.getId());
				if (seq == null) {
					initAllMemberSeq(member.getViewOrDim(), allMemberSeq);
					seq = allMemberSeq.getOrDefault(member.getId(), 0);
				}
				return seq;
			}
		} else {
			Integer seq = allMemberSeq.get(member.getId());
			if (seq == null) {
				synchronized (ModelCacheContext.allDimMemberSeq) {
					// Read again under the lock because another thread may have filled the map
					// between the unlocked read and acquiring the lock.
					seq = allMemberSeq.get(member.getId());
					if (seq == null) {
						initAllMemberSeq(member.getViewOrDim(), allMemberSeq);
						seq = allMemberSeq.getOrDefault(member.getId(), 0);
					}
				}
			}
			return seq;
		}
	}

	/**
	 * Numbering starts at the map's current size and skips ids already present, so members first
	 * seen through another view or dimension get higher numbers. Example: the map holds 5 ids and
	 * the tree lists A (new), B (present), C (new); A gets 5 and C gets 6.
	 */
	private static void initAllMemberSeq(AbstractTree viewOrDim, Map<Long, Integer> allMemberSeq) {
		if (viewOrDim == null) {
			return;
		}
		int beginIndex = allMemberSeq.size();
		List<Member> allMembers = viewOrDim.getAllMembers();
		for (Member member : allMembers) {
			if (allMemberSeq.get(member.getId()) == null) {
				allMemberSeq.put(member.getId(), beginIndex);
				beginIndex++;
			}
		}
	}


}
