/*
 * The values of one unit, stored by key. Besides plain values it keeps the unit's listener keys
 * ("<key>.UnitInterfaceListener" true), its reply targets ("<key>.ReplyToLst" and
 * "<key>.ReplyKeyHash", read by JpCommandRunning), its name and whether it is a daemon unit.
 */
package jp.brisarex;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * Unitの値を保持するBean
 */
public class UnitDetailBean {

	private final Map hashValue = Collections.synchronizedMap(new HashMap());

	/** 処理付き変数のキー一覧 */
	private final Vector vecUnitListener = new Vector();

	private boolean blnDaemon = false;

	private String strUnitNM = null;

	public void set(String strKey, Object objValue) {
		hashValue.put(strKey, objValue);
	}

	public Object get(String strKey) {
		return hashValue.get(strKey);
	}

	/**
	 * 返信経路から値を受け取る
	 */
	public void setValue(String strKey, Object objValue) {
		set(strKey, objValue);
	}

	public void setString(String strKey, String strValue) {
		set(strKey, strValue);
	}

	public String getString(String strKey) {
		Object objValue = get(strKey);
		return objValue == null ? null : objValue.toString();
	}

	public void setboolean(String strKey, boolean blnValue) {
		set(strKey, Boolean.valueOf(blnValue));
	}

	public boolean getboolean(String strKey) {
		Object objValue = get(strKey);
		return Boolean.TRUE.equals(objValue) || "true".equals(objValue);
	}

	/**
	 * キーを処理付き変数として登録する
	 */
	public void addUnitListener(String strKey) {
		setboolean(strKey + ".UnitInterfaceListener", true);
		if (!vecUnitListener.contains(strKey)) {
			vecUnitListener.add(strKey);
		}
	}

	public int getUnitListenerSize() {
		return vecUnitListener.size();
	}

	public Object getUnitListener(int i) {
		return vecUnitListener.get(i);
	}

	/**
	 * キーの値が変わった時の返信先を登録する
	 *
	 * @param strKey 返信元のキー
	 * @param strReplyTo 返信先Unitのパス
	 * @param strReplyKey 返信先のキー
	 */
	public synchronized void setReply(String strKey, String strReplyTo, String strReplyKey) {
		LinkedList ReplyToLst = (LinkedList) get(strKey + ".ReplyToLst");
		HashMap ReplyKeyHash = (HashMap) get(strKey + ".ReplyKeyHash");
		if (ReplyToLst == null) {
			ReplyToLst = new LinkedList();
			ReplyKeyHash = new HashMap();
			set(strKey + ".ReplyToLst", ReplyToLst);
			set(strKey + ".ReplyKeyHash", ReplyKeyHash);
		}
		if (!ReplyToLst.contains(strReplyTo)) {
			ReplyToLst.add(strReplyTo);
		}
		ReplyKeyHash.put(strKey + ".Reply." + strReplyTo, strReplyKey);
	}

	public void setDaemon(boolean blnTmpDaemon) {
		blnDaemon = blnTmpDaemon;
	}

	public boolean isDaemon() {
		return blnDaemon;
	}

	public void setUnitNM(String strName) {
		strUnitNM = strName;
	}

	public String getUnitNM() {
		return strUnitNM;
	}
}
