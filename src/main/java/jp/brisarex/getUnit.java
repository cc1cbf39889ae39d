/*
 * Creates unit controller (UnitBaseCtrl) instances by class name and caches them in the
 * JpDetailBean singleton under the unit name. The first successful Class.forName load records that
 * class's loader in the static LocalLoader. After that, every load through
 * getCtrlClass(String,String) goes through the recorded loader instead. The setUnit variants check
 * the registry first, so a name already stored is returned without a new instance. The overloads
 * taking a ClassLoader or URLClassLoader load a named class from the supplied loader, which is how
 * jarUnitLoad builds units from jar files.
 */
package jp.brisarex;

import java.net.URLClassLoader;

public class getUnit{
	//Unit関連
	/** Unit管理*/
	private static JpDetailBean JpUnit = JpDetailBean.getInstance();

	/** ユニットローダー*/
	private static ClassLoader LocalLoader = null;

	protected static UnitBaseCtrl getCtrlClass(String UnitClassNM){
		// The class name is derived from the unit name. For example, "foo" gives jp.foo.foo, and
		// only a non-null result is cached.
		String strCtrlClass = new StringBuffer("jp.").append(UnitClassNM).append(".").append(UnitClassNM).toString();
		UnitBaseCtrl ctrl = getCtrlClass(UnitClassNM,strCtrlClass);
		if(ctrl != null){
			JpUnit.set(UnitClassNM,ctrl);
		}
		return(ctrl);
	}

	/**
	 * Unitクラスの読み込み
	 **/
	protected static UnitBaseCtrl setUnit(String UnitClassNM){
		JpDetailBean JpUnit = JpDetailBean.getInstance();
		UnitBaseCtrl ctrl = (UnitBaseCtrl)JpUnit.get(UnitClassNM);
		if(ctrl == null){
			LogPrint.setLogPrint("JpUnit.common" ,"Unit Loading !...","D");
			// An empty name is never loaded, so the registry result (null) is returned.
			if(!UnitClassNM.equals("")){
				try{
					// If loading fails this returns null, and the next line then throws. The catch
					// logs the error and null is returned.
					ctrl = getCtrlClass(UnitClassNM);

					//MyUnitPathの設定
					UnitDetailBean Udb = ctrl.getUnitDetail();
					// The unit's own path is its name, and its parent path is empty.
					Udb.setString("MyJpPath",UnitClassNM);
					Udb.setString("ParentJpPath","");
					ctrl.setUnitDetail(Udb);

					JpDetailBean.setInstance(ctrl);
				}catch(Exception e){
					LogPrint.setLogPrint("JpUnit.setUnit" ,"[UNITクラス作製エラー]：オブジェクトの生成ができませんでした。","E");
				}
			}
		}
		return(ctrl);
	}

	/**
	 * Unitクラスの読み込み
	 **/
	protected static UnitBaseCtrl setUnit(String UnitClassNM,String strCtrlClass){
		JpDetailBean JpUnit = JpDetailBean.getInstance();
		UnitBaseCtrl ctrl = (UnitBaseCtrl)JpUnit.get(UnitClassNM);
		if(ctrl == null){
			LogPrint.setLogPrint("JpUnit.common" ,new StringBuffer("Unit Load = ").append(UnitClassNM).append(" : ").append(strCtrlClass).toString(),"D");
			if(!UnitClassNM.equals("")){
				try{
					ctrl = getCtrlClass(UnitClassNM,strCtrlClass);

					//MyUnitPathの設定
					UnitDetailBean Udb = ctrl.getUnitDetail();
					Udb.setString("MyJpPath",UnitClassNM);
					Udb.setString("ParentJpPath","");
					ctrl.setUnitDetail(Udb);
				}catch(Exception e){
					LogPrint.setLogPrint("JpUnit.setUnit" ,"[UNITクラス作製エラー]：オブジェクトの生成ができませんでした。","E");
				}
			}
		}
		// This variant also writes back to the registry, so a controller found there is simply
		// stored again under the same name.
		if(ctrl != null){
			JpUnit.set(UnitClassNM,ctrl);
		}
		return(ctrl);
	}

	/**
	 * Unitクラスの読み込み
	 **/
	protected static UnitBaseCtrl getCtrlClass(String UnitNM ,String strCtrlClass){
		UnitBaseCtrl ctrl = null;
		// Once a loader is recorded, Class.forName is no longer used, and the unit name is set
		// only on a successful load.
		if(LocalLoader !=null){
			ctrl = getCtrlClass(strCtrlClass,LocalLoader);
			if(ctrl != null) ctrl.setUnitName(UnitNM);
			return(ctrl);
		}
		try{
			//クラスローダー
			ctrl = (UnitBaseCtrl)Class.forName(strCtrlClass).newInstance();
			// The loader of the first controller loaded becomes the shared loader for all later
			// loads by this class, and it is also put into the unit's detail bean.
			LocalLoader = ctrl.getClass().getClassLoader();

			ctrl.setUnitName(UnitNM);

			UnitDetailBean Udb = ctrl.getUnitDetail();
			Udb.set("ClassLoader",LocalLoader);
			ctrl.setUnitDetail(Udb);
		}catch(Exception e){
			LogPrint.setLogPrint(new getUnit(),new StringBuffer("[UNIT取得エラー:").append(strCtrlClass).append("]=").append(e).toString(),"E");
		}
		return(ctrl);
	}

	/**
	 * 指定クラスローダーからUnitクラスを読み込む
	 **/
	protected static UnitBaseCtrl getCtrlClass(String strUnitPath,ClassLoader LocalLoader){
		UnitBaseCtrl ctrl = null;
		try{
			Class clazz = LocalLoader.loadClass(strUnitPath);
			ctrl = (UnitBaseCtrl)clazz.newInstance();

			UnitDetailBean Udb = ctrl.getUnitDetail();
			Udb.set("ClassLoader",LocalLoader);
			ctrl.setUnitDetail(Udb);
			// Unlike the forName path above, a controller loaded this way is also passed to
			// JpDetailBean.setInstance.
			JpDetailBean.setInstance(ctrl);
		}catch(Exception e){
			// Failures here are logged at level "D" rather than "E", and null is returned.
			LogPrint.setLogPrint(new getUnit(),new StringBuffer("[UNIT取得エラー:").append(strUnitPath).append("]=").append(e).toString(),"D");
		}
		return(ctrl);
	}


	/**
	 * URLクラスローダーからUnitクラスを読み込む
	 **/
	protected static UnitBaseCtrl getCtrlClass(String UnitNM ,URLClassLoader loader){
		try{
			ClassLoader TmpLoader = loader;
			// A null loader logs an error, and null is returned.
			if(TmpLoader != null){
				return(getCtrlClass(UnitNM,TmpLoader));
			}else{
				LogPrint.setLogPrint(new getUnit(),new StringBuffer("[UNIT取得エラー").append(UnitNM).append("]").toString(),"E");
			}
		}catch(Exception e){
			LogPrint.setLogPrint(new getUnit(),new StringBuffer("[UNIT取得エラー:").append(UnitNM).append("]=").append(e).toString(),"E");
		}
		return(null);
	}


}
