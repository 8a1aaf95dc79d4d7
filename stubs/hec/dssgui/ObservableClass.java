/* Stand-in for the host's hec.dssgui.ObservableClass: every notifyObservers call reaches the observers. */
package hec.dssgui;

import java.util.Observable;

public class ObservableClass extends Observable {
	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}
}
