/*
 * Maps event numbers to the action a state machine runs for them, with a name for logging. Adding
 * a second action for the same event replaces the first.
 */
package com.calterex.mesh;

import android.util.SparseArray;

/**
 * A state of a transaction state machine: the action to take for each event received in it.
 */
final class TransactionState {
	private final String mName;
	private final SparseArray<StateAction> mActions = new SparseArray<StateAction>();

	TransactionState(String name) {
		mName = name;
	}

	void addActionForEvent(int event, StateAction action) {
		mActions.put(event, action);
	}

	/**
	 * @return The action for the event, or null if the state has none.
	 */
	StateAction getAction(int event) {
		return mActions.get(event);
	}

	String getName() {
		return mName;
	}
}
