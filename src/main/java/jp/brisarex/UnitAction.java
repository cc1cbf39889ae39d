/*
 * Runs one unit: doAction of the controller it was made with.
 */
package jp.brisarex;

/**
 * Unitの実行
 */
public class UnitAction {

	private final UnitBaseCtrl ctrl;

	public UnitAction(UnitBaseCtrl ctrlUnit) {
		ctrl = ctrlUnit;
	}

	public void doAction() {
		ctrl.doAction();
	}
}
