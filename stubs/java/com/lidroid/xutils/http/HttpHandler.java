// Stand-in for xUtils' HttpHandler (the library is not served): the state of one download.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private volatile State state = State.WAITING;

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
