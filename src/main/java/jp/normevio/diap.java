/*
 * Small helpers of the normevio unit.
 */
package jp.normevio;

import java.util.Vector;

class diap {

    /**
     * カンマ区切りの文字列をVectorにする（nullなら空）
     */
    static Vector getVecFromCsv(String strCsv) {
        Vector vecRet = new Vector();
        if (strCsv == null) {
            return vecRet;
        }
        String[] strItems = strCsv.split(",");
        for (int i = 0; i < strItems.length; i++) {
            if (strItems[i].trim().length() > 0) {
                vecRet.add(strItems[i].trim());
            }
        }
        return vecRet;
    }
}
