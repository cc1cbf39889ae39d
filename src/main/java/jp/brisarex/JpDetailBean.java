/*
 * The ledger of units. getInstance() is the top ledger under "jp"; every unit also has a ledger of
 * its own child units, made on first use by getInstance(ctrl) and dropped by setRemoveInstance. A
 * ledger keeps its names in registration order. The top ledger also holds the class loaders shared
 * by a unit group, and the class keeps the name of the local unit that the manifest started.
 */
package jp.brisarex;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Unitの記録台帳
 */
public class JpDetailBean {

	/** 最上位の記録台帳 */
	private static final JpDetailBean JpSystemDetail = new JpDetailBean();

	/** Unitごとの下層の記録台帳 */
	private static final Map hashInstance = new HashMap();

	/** ローカルUnitの名前 */
	private static String strLocalUnit = null;

	/** 登録順のUnit名 */
	private final Vector vecJpList = new Vector();

	/** Unit名とUnit */
	private final Map hashUnit = new HashMap();

	/** グループ名とクラスローダー */
	private final Map hashGroupLoader = new HashMap();

	public static JpDetailBean getInstance() {
		return JpSystemDetail;
	}

	/**
	 * Unitの下層の記録台帳を取得する（なければ作る）
	 */
	public static synchronized JpDetailBean getInstance(UnitBaseCtrl ctrl) {
		if (ctrl == null) {
			return null;
		}
		JpDetailBean JpUnit = (JpDetailBean) hashInstance.get(ctrl);
		if (JpUnit == null) {
			JpUnit = new JpDetailBean();
			hashInstance.put(ctrl, JpUnit);
		}
		return JpUnit;
	}

	public static void setInstance(UnitBaseCtrl ctrl) {
		getInstance(ctrl);
	}

	public static synchronized void setInstance(UnitBaseCtrl ctrl, JpDetailBean JpUnit) {
		hashInstance.put(ctrl, JpUnit);
	}

	public static synchronized void setRemoveInstance(UnitBaseCtrl ctrl) {
		hashInstance.remove(ctrl);
	}

	public synchronized Object get(String strName) {
		return hashUnit.get(strName);
	}

	public synchronized Object get(int i) {
		return hashUnit.get(vecJpList.get(i));
	}

	public synchronized void set(String strName, Object objUnit) {
		if (!vecJpList.contains(strName)) {
			vecJpList.add(strName);
		}
		hashUnit.put(strName, objUnit);
	}

	public synchronized void remove(String strName) {
		vecJpList.remove(strName);
		hashUnit.remove(strName);
	}

	public synchronized int size() {
		return vecJpList.size();
	}

	public synchronized Vector getVecJpList() {
		return new Vector(vecJpList);
	}

	public synchronized String getUnitName(int i) {
		return (String) vecJpList.get(i);
	}

	/**
	 * Unitが名乗る表示名（無ければnull）
	 */
	public synchronized String getUnitViewName(String strName) {
		Object objUnit = hashUnit.get(strName);
		return objUnit instanceof UnitBaseCtrl ? ((UnitBaseCtrl) objUnit).getUnitName() : null;
	}

	public static String getlocalunit() {
		return strLocalUnit;
	}

	public static void setlocalunit(String strName) {
		strLocalUnit = strName;
	}

	public synchronized URLUnitLoader getGroupClassLoader(String strGroup) {
		return (URLUnitLoader) hashGroupLoader.get(strGroup);
	}

	public synchronized void setGroupClassLoader(String strGroup, URLUnitLoader loader) {
		hashGroupLoader.put(strGroup, loader);
	}
}
