/*
 * Keeps the registry of units under the "jp" root: each unit is stored by name in a JpDetailBean
 * ledger, with one top-level ledger and one ledger per parent unit. getUnit resolves dotted paths
 * such as "jp.brisarex.navigate" one segment at a time. setUnit and setSubUnit register a unit under
 * a parent, publish the parent's UnitList and UnitNameList, and repaint the navigate tree through
 * command strings. setUnitKill removes a unit and, recursively, its descendants. The common
 * instance itself is a daemon unit that answers the JarSet and SystemExit keywords.
 */
package jp.brisarex;

import java.util.Vector;

/**
 * jp.brisarex の Unit を管理する共通Unit
 */
public class common extends UnitBaseCtrl {

	/**
	 * Written into the unit's detail bean under "version" when the constructor runs.
	 */
	public static String UnitVer = "3.6.0";

	private static boolean blnCommonInstance = false;//多重起動防止スタティック

	/**
	 * Constructor for common
	 * コンストラクター引数無し<br>
	 */
	public common() {

		//static blnCommonInstance(trueなら、多重起動中)となる。
		if (blnCommonInstance) {
			// Returning here skips starting UnitManager and registering listeners, so this
			// instance's detail bean stays unconfigured.
			LogPrint.setLogPrint(this,"Jp Common 多重起動の禁止","D");
			return;
		}
		blnCommonInstance = true;

		LogPrint.setLogPrint(this,"Jp Common init","D");
		//UnitManager の Thread を起動する
		Simplex.setUnitd();

		// Registering the JarSet and SystemExit keywords routes those values to
		// UnitInterfaceListener.
		UnitDetailBean myUdb   = getUnitDetail();//ユニットバスコントロールクラスの本体のUDB

		//a.バージョン記述はかならず行う
		myUdb.setString("version",UnitVer);
		//b.JarUnitフォルダの設定
		myUdb.addUnitListener("JarSet");
		//c.システム終了の受付
		myUdb.addUnitListener("SystemExit");
		//d.デーモンUnitとして設定
		myUdb.setDaemon(true);

	}

	/**
	 * The unit's work happens in UnitInterfaceListener callbacks for the registered keywords.
	 */
	public void doAction() {
		//このUnitでの処理はない
	}

	/**
	 *
	 * setJarFolder関数<br>
	 * 与えられたフォルダ以下にあるJarUnitを読み込む<br>
	 *
	 * @param strPlugInPath PlugInのPath<br>
	 */
	public static void setJarFolder(String strPlugInPath){
		// Delegates to jarUnitLoad; UnitInterfaceListener calls this when JarSet changes.
		jarUnitLoad.setJarFolderUnit(strPlugInPath);
	}

	/**
	 * setJarFile関数<br>
	 * 与えられたJarFileのJarUnitを読み込む<br>
	 *
	 * @param strPlugInPath PlugInのPath<br>
	 */
	public static void setJarFile(String strPlugInPath){
		jarUnitLoad.setJarFileUnit(strPlugInPath);
	}

	 /**
	  * Handles JarSet by loading the folder and publishing three unit lists, and SystemExit by
	  * ending the process for the local unit; other keywords are only logged.
	  */
	 public void UnitInterfaceListener(String strKeyWord) {
		 UnitDetailBean myUdb = getUnitDetail();
		 LogPrint.setLogPrint(this,"Jp Common UnitInterfaceListener", "D");
		 if ("JarSet".equals(strKeyWord)){
			 //jarフォルダのセット
			 String strJarDir = myUdb.getString("JarSet");
			 LogPrint.setLogPrint(this,"strJarDir = ["+strJarDir+"]", "D");
			 setJarFolder(strJarDir.trim());

			 //読み込んだUnitの一覧を作成する
			 JpDetailBean JpUnit = JpDetailBean.getInstance();
			 // Example: ledger names ["a","b"], where a is a daemon and b has view name "B":
			 // JarRootUnitList "a,b", JarUnitList "b", JarUnitNameList "b:B" ("b:b" without a view
			 // name).
			 Vector vectmpPlugInName = JpUnit.getVecJpList();
			 String strJarRootUnitList = "";
			 String strJarUnitList = "";
			 String strJarUnitNameList = "";
			 // Tracks whether a filtered entry has been written yet, because the first kept entry
			 // may not be at index 0; the root list keeps every entry, so it uses the index.
			 boolean blnFirst = false;
			 for (int intCopyPlug = 0;intCopyPlug < vectmpPlugInName.size();intCopyPlug++){
				 String strPlugName = (String)vectmpPlugInName.get(intCopyPlug);
				 UnitBaseCtrl tmpUnit = (UnitBaseCtrl)JpUnit.get(strPlugName);
				 // Names whose ledger entry is null still go into the root list below.
				 if (tmpUnit!=null){
					 UnitDetailBean tmpUdb = tmpUnit.getUnitDetail();
					 //デーモンUnitとローカルUnitは除く
					 if (!tmpUdb.isDaemon() && !strPlugName.equals(JpDetailBean.getlocalunit())){
						 if (blnFirst) strJarUnitList = strJarUnitList+",";
						 strJarUnitList = strJarUnitList + strPlugName;

						 String strUnitName = JpUnit.getUnitViewName(strPlugName);
						 if (strUnitName==null) strUnitName = strPlugName;

						 if (blnFirst) strJarUnitNameList = strJarUnitNameList+",";
						 strJarUnitNameList = strJarUnitNameList + strPlugName + ":" + strUnitName;
						 blnFirst = true;
					 }
				 }
				 if (intCopyPlug > 0) strJarRootUnitList = strJarRootUnitList+",";
				 strJarRootUnitList = strJarRootUnitList + strPlugName;
			 }
			 // The lists are stored through command strings on the common unit, not by setting the
			 // detail bean directly.
			 JpCommandRunning("jp.brisarex.setString('JarRootUnitList','"+strJarRootUnitList+"');");
			 JpCommandRunning("jp.brisarex.setString('JarUnitList','"+strJarUnitList+"');");
			 JpCommandRunning("jp.brisarex.setString('JarUnitNameList','"+strJarUnitNameList+"');");
			 return;
		 }
		 if ("SystemExit".equals(strKeyWord)){
			 String strSystemExit = myUdb.getString("SystemExit");
			 LogPrint.setLogPrint(this,"SystemExit = ["+strSystemExit+"]", "D");
			 //ローカルUnitの終了要求ならシステムを終了する
			 if (strSystemExit!=null && strSystemExit.equals(JpDetailBean.getlocalunit())){
				 LogPrint.setLogPrint(this,"commonでおわります", "I");
				 System.exit(1);
			 }
		 }
	 }

	/**
	 * Both overloads delegate creation to getUnit.setUnit.
	 */
	public static UnitBaseCtrl setUnit(String UnitClassNM) {//Unit実体クラス名
		return getUnit.setUnit(UnitClassNM);
	}

	public static UnitBaseCtrl setUnit(String UnitClassNM,String strCtrlClass) {
		return getUnit.setUnit(UnitClassNM, strCtrlClass);
	}

	/**
	 * 組み込めるUnitを検索する<br>
	 *
	 * jp から始まるパス名で順次階層をたどる。<br>
	 *
	 * @param strSuperUnit 検索するUnitのパス名<br>
	 * @return UnitBaseCtrl　見つかったUnit、無ければnull<br>
	 */
	public static UnitBaseCtrl getUnit(String strSuperUnit) {
		//jp.common型検索フォーマット文字列
		String[] strSuper = strSuperUnit.split("[.]");
		UnitBaseCtrl ctrl        = null;
		JpDetailBean JpSystemDetail  = null;// ← あくまで JpDetailBeanの記録台帳
		// Example: "jp.brisarex.navigate" splits into ["jp","brisarex","navigate"]; index 0 is
		// skipped, index 1 looks up "brisarex" in the top ledger, and index 2 looks up "navigate" in
		// the brisarex unit's own ledger. "jp" alone, or a path not starting with "jp", returns
		// null.
		if (strSuper.length > 1 && strSuper[0].equals("jp")){
			for (int intCount = 0; intCount < strSuper.length; intCount++) {
				LogPrint.setLogPrint("jp.brisarex","strSuper["+intCount+"] = "+strSuper[intCount], "D");

				if (intCount==1) {
					//最上位
			      JpSystemDetail = JpDetailBean.getInstance();
			      ctrl = (UnitBaseCtrl)JpSystemDetail.get(strSuper[intCount]);
				}
				if (intCount>1) {
					//上位Unitの記録台帳を取得する
					JpSystemDetail = JpDetailBean.getInstance(ctrl);
					if(JpSystemDetail!=null){
						ctrl = (UnitBaseCtrl)JpSystemDetail.get(strSuper[intCount]);
					}else {
						//Unit多層化未定義エラー
						LogPrint.setLogPrint("jp.brisarex", "Unit多層化エラー ：SurperUnit未定義 ","E");
					}
				}
			}
			return ctrl;
		}else {
			//Unitが「jp」から始まっていない
			return ctrl;
		}
	}

	/**
	 * Unit間で値をコピーする<br>
	 *
	 * @param strFromUnit コピー元Unitのパス名<br>
	 * @param strFromKeyWord コピー元のキー<br>
	 * @param strToUnit コピー先Unitのパス名<br>
	 * @param strToKeyWord コピー先のキー<br>
	 */
	public static void setCopyObject(String strFromUnit,String strFromKeyWord, String strToUnit,String strToKeyWord){

		UnitBaseCtrl FromUnit = getUnit(strFromUnit);
		UnitBaseCtrl ToUnit   = getUnit(strToUnit);

		// If either path fails to resolve, nothing is copied.
		if (FromUnit!=null&&ToUnit!=null){

			//コピー元のUnit　＆　UnitDetailBean
			UnitDetailBean FromUnitUdb = FromUnit.getUnitDetail();
			//コピー先のUnit　＆　UnitDetailBean
			UnitDetailBean ToUnitUdb   = ToUnit.getUnitDetail();
			//実際のコピー処理→レファレンスコピー
			ToUnitUdb.set(strToKeyWord,FromUnitUdb.get(strFromKeyWord));//コピー
		}

	}

	/**
	 * スーパーUnitの下にクラス名からUnitを生成して設定する<br>
	 * <pre>
	 * 1)スーパーUnitのClassLoaderからUnitインスタンスを取得する。
	 * 2)MyJpPath、ParentJpPath、Unit名を設定してスーパーUnitに登録する。
	 * 3)スーパーUnitのUnitList、UnitNameListを更新し、ツリーを再描画する。
	 * </pre>
	 *
	 * @param UnitClassNM Unit名
	 * @param strCtrlClass Unitのクラス名
	 * @param strSuperUnit スーパーUnitのパス名
	 * @return 常にnull
	 */
	public static UnitBaseCtrl setUnit(String UnitClassNM,String strCtrlClass,String strSuperUnit){

		UnitBaseCtrl getCtrl = null;
		LogPrint.setLogPrint("jp.brisarex","<Unitの名前とパス元にUnitの下に位置づくUnitを設定する。>","D");
		LogPrint.setLogPrint("jp.brisarex", "UnitClassNM = "+UnitClassNM, "D");
		LogPrint.setLogPrint("jp.brisarex", "strCtrlClass = "+strCtrlClass, "D");
		LogPrint.setLogPrint("jp.brisarex", "strSuperUnit = "+strSuperUnit,"D");

		//Super Unitを取得する
		// The parent must already be registered, because the child's class is loaded through the
		// class loader the parent stores in its detail bean.
		UnitBaseCtrl ctrlSuperUnit = getUnit(strSuperUnit);

		if (ctrlSuperUnit!=null){
			//Super UnitからUnit Detailを取得（初期化されているはず）
			UnitDetailBean Udb = ctrlSuperUnit.getUnitDetail();

			//○ SuperロールのUnitからClassLoaderを取得する。
			ClassLoader Loader = (ClassLoader)Udb.get("ClassLoader");

			// With no "ClassLoader" entry in the parent, nothing is created and the lists are not
			// republished.
			if (Loader!=null){
				LogPrint.setLogPrint("jp.brisarex", "Loader ："+Loader, "D");

				//○ strCtrlClass のクラスインスタンスを取得する
				getCtrl = getUnit.getCtrlClass(strCtrlClass,Loader);
				LogPrint.setLogPrint("jp.brisarex", "getCtrl ："+getCtrl, "D");

				if (getCtrl!=null){
					//Udb2・・・Unit内クラスインスタンスのUDB  Udb・・・スーパーUnitのUDB
					UnitDetailBean Udb2 = getCtrl.getUnitDetail();

					//先頭の「jp.」を除いたパスをMyJpPathとする。
					String strMyJpPath = strSuperUnit+"."+UnitClassNM;
					// Example: parent "jp.brisarex" with name "navigate" gives "jp.brisarex.navigate",
					// which becomes "brisarex.navigate"; the parent path then becomes "brisarex".
					if (strMyJpPath.indexOf("jp.")>-1){
						int intFirstDot = strMyJpPath.indexOf(".");
						strMyJpPath = strMyJpPath.substring(intFirstDot+1,strMyJpPath.length());
					}
					Udb2.setString("MyJpPath",strMyJpPath);

					//MyJpPathから親JpPathを取得して設定する。
					String strParentJpPath = "";
					// A path without a dot gets an empty ParentJpPath.
					if (strMyJpPath.lastIndexOf(".")>0){
						strParentJpPath = strMyJpPath.substring(0,strMyJpPath.lastIndexOf("."));
					}
					Udb2.setString("ParentJpPath",strParentJpPath);
					// The name must be set before registering, because setUnit(parent, child) uses
					// it as the ledger key.
					Udb2.setUnitNM(UnitClassNM);
					getCtrl.setUnitDetail(Udb2);
					//Unitを登録する。
					setUnit(ctrlSuperUnit, getCtrl);

				}

				//スーパーUnitのUnit一覧を取得する
				JpDetailBean JpUnit = JpDetailBean.getInstance(ctrlSuperUnit);//<--SUPER
				// The lists are rebuilt from the parent's ledger even if loading the child failed.
				Vector vectmpPlugInName = JpUnit.getVecJpList();

				String strUnitList = "";
				String strUnitNameList = "";
				for (int intCopyPlug = 0;intCopyPlug < vectmpPlugInName.size();intCopyPlug++){

					String strPlugName = (String)vectmpPlugInName.get(intCopyPlug);

					if (intCopyPlug > 0) strUnitList = strUnitList+",";
					strUnitList = strUnitList + strPlugName;

					String strUnitName = JpUnit.getUnitViewName(strPlugName);
					if (strUnitName==null) strUnitName = strPlugName;

					if (intCopyPlug > 0) strUnitNameList = strUnitNameList+",";
					strUnitNameList = strUnitNameList + strPlugName + ":" + strUnitName;

				}

				// Keys carry the full parent path, e.g. "jp.brisarex.UnitList" holding
				// "navigate,jplink" and "jp.brisarex.UnitNameList" holding "navigate:<view
				// name>,jplink:<view name>".
				JpCommandRunning("jp.brisarex.setString('"+strSuperUnit+".UnitList','"+strUnitList+"');");
				JpCommandRunning("jp.brisarex.setString('"+strSuperUnit+".UnitNameList','"+strUnitNameList+"');");
				JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
			}
		}
		// Callers must fetch the new unit with getUnit(path), since nothing is returned here.
		return null;
	}

	/**
	 * スーパーUnitの下に子供Unitを登録する<br>
	 *
	 * @param ctrlSuperUnit スーパーUnit
	 * @param ctrlChildUnit 設定された子供ユニット
	 */
	protected static void setUnit(UnitBaseCtrl ctrlSuperUnit,UnitBaseCtrl ctrlChildUnit){

		//Unitのインスタンスを登録する。
		JpDetailBean JpSystemDetail   = JpDetailBean.getInstance(ctrlSuperUnit);
		UnitDetailBean Udb             = ctrlChildUnit.getUnitDetail();

		// The child's unit name becomes its key in the parent's ledger.
		String UnitClassNM             = Udb.getUnitNM();

		//SuperUnitの下に登録する
		JpSystemDetail.set(UnitClassNM,ctrlChildUnit);
		//再度リンクをはる
		JpDetailBean.setInstance(ctrlSuperUnit, JpSystemDetail);

	}

	/**
	 * setSubUnit()関数<br>
	 *
	 * JarファイルのUnitをスーパーUnitの下にセットする<br>
	 * @param strSuperUnit 親Unitのパス名<br>
	 * @param strSubUnitFile Jarファイル名<br>
	 */
	public static void setSubUnit(String strSuperUnit,String strSubUnitFile){

		LogPrint.setLogPrint("jp.brisarex", "strSuperUnit = "+strSuperUnit,"D");
		LogPrint.setLogPrint("jp.brisarex", "strSubUnitFile = "+strSubUnitFile,"D");
		// An empty parent path or file name does nothing.
		if ("".equals(strSuperUnit)||"".equals(strSubUnitFile)){
			return;
		}
		//Super Unitを取得する
		UnitBaseCtrl ctrlSuperUnit = getUnit(strSuperUnit);
		UnitBaseCtrl ctrlSubUnit = jarUnitLoad.getJarUnit(strSubUnitFile);

		LogPrint.setLogPrint("jp.brisarex", "ctrlSuperUnit = "+ctrlSuperUnit,"D");
		LogPrint.setLogPrint("jp.brisarex", "ctrlSubUnit = "+ctrlSubUnit,"D");
		// Registration needs both the parent path to resolve and the jar to yield a unit;
		// otherwise the tree is not repainted.
		if (ctrlSuperUnit!=null && ctrlSubUnit!=null){
			setUnit(ctrlSuperUnit, ctrlSubUnit);
			JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
		}
	}

	/**
	 * setSubFolderUnit()関数<br>
	 *
	 * フォルダ内のUnit群をスーパーUnitの下にセットする<br>
	 * @param strSuperUnit 親Unitのパス名<br>
	 * @param strSubFolder フォルダ名<br>
	 */
	public static void setSubFolderUnit(String strSuperUnit,String strSubFolder){

		LogPrint.setLogPrint("jp.brisarex", "strSuperUnit = "+strSuperUnit,"D");
		LogPrint.setLogPrint("jp.brisarex", "strSubFolder = "+strSubFolder,"D");
		// An empty parent path or folder name does nothing; jarUnitLoad handles loading and
		// registration.
		if ("".equals(strSuperUnit)||"".equals(strSubFolder)){
			return;
		}
		jarUnitLoad.setJarFolderSubUnit(strSuperUnit, strSubFolder);
		JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
	}

	/**
	 * setUnitKill()関数<br>
	 * 指定Unitとその下層のUnitを削除する<br>
	 *
	 * @param strTargetUnit 抹消対象Unitのパス名<br>
	 */
	public static void setUnitKill(String strTargetUnit ){

		//JpDetailBeanを使い、「jp」から階層検索し、対象Unitを取得する

		String[] strSuper = strTargetUnit.split("[.]");
		UnitBaseCtrl ctrl        = null;
		JpDetailBean JpSystemDetail  = null;// ← あくまで JpDetailBeanの記録台帳
		String strUnitName = "";
		// Walks the path the same way getUnit does, but also keeps the last segment name and the
		// ledger that holds it, so the entry can be removed from its parent.
		if (strSuper.length > 1 && strSuper[0].equals("jp")){
			for (int intCount = 0; intCount < strSuper.length; intCount++) {
				if (intCount==1) {
					//システムとしての「jp」の下位
					JpSystemDetail = JpDetailBean.getInstance();
					ctrl = (UnitBaseCtrl)JpSystemDetail.get(strSuper[intCount]);
					strUnitName = strSuper[intCount];
			    }
				if (intCount>1) {
					//上位Unitの記録台帳を取得する
					JpSystemDetail = JpDetailBean.getInstance(ctrl);
					if(JpSystemDetail!=null){
						ctrl = (UnitBaseCtrl)JpSystemDetail.get(strSuper[intCount]);
						strUnitName = strSuper[intCount];
					}else {
						//Unit多層化未定義エラー
						LogPrint.setLogPrint("jp.brisarex", "Unit多層化エラー ：SurperUnit未定義 ","E");
					}
				}
			}
		}

		// The entry leaves its parent's ledger first; the recursive call then clears the ledgers
		// below it.
		if (ctrl!=null) {
			//記録台帳情報の削除
			JpSystemDetail.remove(strUnitName);
			//下層のUnitを削除する。
			setUnitKill(ctrl);
			JpCommandRunning("jp.brisarex.navigate.setTreeRepaint();");
		}
	}

	/**
	 * Depth-first: each child is cleared before this unit's own ledger is dropped with
	 * setRemoveInstance, so deeper ledgers go before their parents'.
	 */
	private static void setUnitKill(UnitBaseCtrl ubcUnit) {
	    //サブユニットがあれば、このUnitの下層についても削除を行う
		JpDetailBean JpSystemDetail = JpDetailBean.getInstance(ubcUnit);
		if (JpSystemDetail!=null){

			for (int intCount = 0; intCount < JpSystemDetail.size(); intCount++) {
				UnitBaseCtrl ctrl = (UnitBaseCtrl)JpSystemDetail.get(intCount);

				if(ctrl!=null) {
					setUnitKill(ctrl);
				}
			}

			JpDetailBean.setRemoveInstance(ubcUnit);
		}

	}

	/**
	 * mkdir and cp delegate straight to Util.
	 */
	public static void mkdir(String strDir){
		Util.mkdir(strDir);
	}

	//by Filecopy
	public static void cp(String strFileA,String strFileB){
		Util.cp(strFileA, strFileB);
	}
}
