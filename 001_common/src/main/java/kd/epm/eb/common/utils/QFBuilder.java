/*
 * Collects QFilter conditions in a single list and hands them to query APIs as an array, a list or
 * one combined filter. Chained calls share that list: add, retainOrAdd and and append to it, or()
 * attaches an alternative to the last filter already in it, and remove drops entries by property.
 * toFilter ANDs everything into a copy of the first filter, leaving the stored filters unchanged.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class QFBuilder {

	private final List<QFilter> filters;

	public List<QFilter> getFilters(){
		// A read-only view of the live list: later builder calls show through it, but callers
		// cannot modify it.
		return Collections.unmodifiableList(this.filters);
	}

	public QFBuilder(){
		this.filters = new ArrayList<>(32);
	}

	public QFBuilder(String field,String qc, Object val) {
		this();
		this.filters.add(new QFilter(field, qc, val));
	}

	public QFBuilder(QFilter filter){
		this();
		if(filter != null) {
			this.filters.add(filter);
		}
	}

	public QFBuilder add(QFilter filter) {
		// Null filters are skipped, so callers can pass optional conditions without checking them
		// first.
		if(filter!=null) {
			this.filters.add(filter);
		}
		return this;
	}
	public QFBuilder add(QFilter... filters) {
		if(filters==null || filters.length == 0) {
			return this;
		}
		for(QFilter _filter : filters) {
			if(_filter !=null) {
				this.filters.add(_filter);
			}
		}
		return this;
	}

	public QFBuilder retainOrAdd(QFilter filter){
		if(filter == null) {
			return this;
		}
		final String property = filter.getProperty();
		boolean retain=false;
		for(QFilter _filter : this.filters) {
			boolean exist = StringUtils.equals(_filter.getProperty(),property);
			// An existing filter is merged with the new one only when both have collection values
			// on the same property and the existing filter has no nested filters. In all other
			// cases the new filter is appended.
			if(        exist
					&& _filter.getNests(true).isEmpty()
					&& _filter.getValue() instanceof Collection
					&& filter.getValue() instanceof Collection) {
				Collection<?> _collection1 = (Collection<?>) _filter.getValue();
				Collection<?> _collection2 = (Collection<?>) filter.getValue();
				// The intersection is done in place on the existing filter's collection object.
				// For example, id in [1,2,3] merged with id in [2,3,4] leaves [2,3].
				_collection1.retainAll(_collection2);
				retain = true;
				break;
			}
		}
		if(!retain) {
			this.add(filter);
		}
		return this;
	}

	public QFBuilder add(List<QFilter> filters) {
		if(filters != null && !filters.isEmpty()) {
			this.filters.addAll(filters);
		}
		return this;
	}

	public QFBuilder add(String field,String qc, Object value) {
		this.filters.add(new QFilter(field, qc, value));
		return this;
	}

	public QFilter[] toArrays() {
		return this.filters.toArray(new QFilter[0]);
	}

	public void clear() {
		this.filters.clear();
	}
	public QFBuilder or(String field,String qc, Object val) {
		// The new condition is ORed into the last filter already added, so at least one filter
		// must be present before this is called.
		filters.get(filters.size()-1).or(new QFilter(field,qc,val));
		return this;
	}
	public QFBuilder or(QFilter qFilter) {
		filters.get(filters.size()-1).or(qFilter);
		return this;
	}
	public QFBuilder and(String field,String qc, Object val) {
		if(this.filters.isEmpty()){
			this.add(field,qc,val);
		} else {
			this.filters.add(new QFilter(field, qc, val));
		}
		return this;
	}
	public QFBuilder remove(String field) {
		if(this.filters.isEmpty() || field == null){
			return this;
		}
		// Matches are collected first and removed afterwards, so the list is not modified while it
		// is being iterated. Property names are compared case-insensitively.
		final List<QFilter> removes = new ArrayList<>();

		for(QFilter _filter : this.filters) {
			if(field.equalsIgnoreCase(_filter.getProperty())) {
				removes.add(_filter);
			}
		}
		if(!removes.isEmpty()) {
			this.filters.removeAll(removes);
		}
		return this;
	}

	public QFilter[] toArray() {
		return this.filters.toArray(new QFilter[0]);
	}

	public List<QFilter> toList(){
		// Wraps a fresh array copy, so the returned list is fixed-size and detached from the
		// builder.
		return Arrays.asList(this.toArray());
	}

	public QFilter toFilter() {
		QFilter filter = null;
		for(QFilter _filter : this.filters){
			if(filter == null) {
				// The first filter is copied so that the and() calls below do not change the
				// stored filter. An empty builder returns null.
				filter = _filter.copy();
				continue;
			}
			filter.and(_filter);
		}
		return filter;
	}

	public static QFBuilder newQFilter(){
		return new QFBuilder();
	}

	@Override
	public String toString() {
		final QFilter filter = toFilter();
		if(filter != null) {
			return filter.toString();
		}
		// An empty builder has no combined filter, so it falls back to Object's default text.
		return super.toString();
	}
}
