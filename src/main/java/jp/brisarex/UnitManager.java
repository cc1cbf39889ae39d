/*
 * The thread that Simplex.setUnitd starts when the common unit is made; it only reports that unit
 * control has begun, since units run through the command language.
 */
package jp.brisarex;

/**
 * Unit を制御する Thread
 */
public class UnitManager implements Runnable {

	public void run() {
		LogPrint.setLogPrint(this, "UnitManager start", "D");
	}
}
