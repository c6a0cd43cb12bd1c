package phone.cleaner.clean.master.cleaner.communication;

import java.util.ArrayList;

/**
 * Receives the events raised between the main screen and its fragments, such as "start", "stop",
 * "update" and "back_pressed_close_result".
 */
public interface IFragmentListener {

	void onEventRaised(Object data);

	/**
	 * Static registry of listeners. Every raised event is handed to every registered listener, in
	 * the order they were first added.
	 */
	class AppListenerDispatcher {

		private static final ArrayList<IFragmentListener> listeners = new ArrayList<IFragmentListener>();

		/**
		 * A screen or page registers itself again each time it is created. So a listener takes the
		 * place of a registered one of the same class, and events go to the newest instance, not
		 * to one whose views are gone.
		 */
		public static void add(IFragmentListener listener) {
			for (int i = 0; i < listeners.size(); i++) {
				if (listeners.get(i).getClass() == listener.getClass()) {
					listeners.set(i, listener);
					return;
				}
			}
			listeners.add(listener);
		}

		/**
		 * Unregisters a listener whose views are gone, so the dispatcher no longer holds it.
		 */
		public static void remove(IFragmentListener listener) {
			listeners.remove(listener);
		}

		public static void raiseMyEvent(Object data) {
			// A copy is walked, so a listener may register another one while handling the event.
			for (IFragmentListener listener : new ArrayList<IFragmentListener>(listeners)) {
				listener.onEventRaised(data);
			}
		}
	}
}
