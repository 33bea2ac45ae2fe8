/*
 * Gives tree nodes default depth-first pre-order walks, where each child from getChildren must
 * itself be an IterableObj. Consumer walks visit every node; in Function walks a null result
 * descends into children and ALLLOOP ends the whole walk.
 */
package kd.epm.eb.common.pojo;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.epm.eb.common.enums.IterateBreakType;

public interface IterableObj<T> {
	
	/**
	 * 遍历所有树节点及子节点，并通过action执行相关操作
	 * @param action 节点执行操作
	 */
	default void iterateAll(Consumer<? super T> action) {
		action.accept((T)this);
		if(getChildren() != null) {
			for(T childNode : getChildren()) {
				((IterableObj<T>)childNode).iterateAll(action);
			}
		}
	}

	/**
	 * 遍历子树
	 * @param action 节点执行操作
	 */
	default void iterateAllChild(Consumer<? super T> action) {
		if(getChildren() != null) {
			for(T childNode : getChildren()) {
				((IterableObj<T>)childNode).iterateAll(action);
			}
		}
	}
	
	/**
	 * A non-null action result skips this node's children and is returned; a child's non-ALLLOOP
	 * result only skips its own subtree, and the last child's result is returned.
	 */
	default IterateBreakType iterateAll(Function<? super T, IterateBreakType> action) {
		IterateBreakType breakResult = action.apply((T)this);
		if(breakResult == null && getChildren() != null) {
			for(T childNode : getChildren()) {
				breakResult = ((IterableObj<T>)childNode).iterateAll(action);
				if(IterateBreakType.ALLLOOP == breakResult) {
					return IterateBreakType.ALLLOOP;
				}
			}
		}
		return breakResult;
	}
	
	/**
	 * Stops at the first child walk that returns ALLLOOP.
	 */
	default void iterateAllChild(Function<? super T, IterateBreakType> action) {
		if(getChildren() != null) {
			for(T childNode : getChildren()) {
				IterateBreakType breakResult = ((IterableObj<T>)childNode).iterateAll(action);
				if(IterateBreakType.ALLLOOP == breakResult) {
					return ;
				}
			}
		}
	}
	
	public List<T> getChildren();
}
