/*
 * Loads unit controllers from jar files. getJarUnit takes a fallback unit name from the file name,
 * then reads the manifest attributes Jp-Unit-Name, Jp-Unit (controller class) and Jp-Unit-Group.
 * It builds or reuses a URL class loader and instantiates the controller through getUnit. The
 * one-argument manifest reads pass no file and come only after the read that names the jar.
 * setJarFileUnit stores the result in JpDetailBean under its unit name, and setJarFolderUnit does
 * this for each .jar in a folder under the working directory. setJarFolderSubUnit instead attaches
 * each jar's controller under an existing parent unit through common.setUnit.
 */
package jp.brisarex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class jarUnitLoad {
	/** Unit管理*/
	private static JpDetailBean JpUnit = JpDetailBean.getInstance();

	public static void setJarFileUnit(String strFilePath){
		UnitBaseCtrl ctrl = getJarUnit(strFilePath);
		if(ctrl != null){
			UnitDetailBean Udb = ctrl.getUnitDetail();
			String strUnitNM = Udb.getUnitNM();
			// The registry key is the name getJarUnit stored with setUnitNM, which may come from
			// the manifest rather than the file name.
			JpUnit.set(strUnitNM,ctrl);

			LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("UnitLoad Completed:").append(strUnitNM).toString(),"I");
		}
	}

	protected static UnitBaseCtrl getJarUnit(String strFilePath){
		UnitBaseCtrl ctrl = null;
		String strUnitNM = "";
		String strUnitKeepNM = "";
		try{
			// The fallback name is taken only when the path has a separator after its first
			// character and contains ".jar". For example, "/opt/u/calc.jar" gives "calc". A bare
			// "calc.jar" leaves the fallback as "".
			if(strFilePath.lastIndexOf(System.getProperty("file.separator")) > 0
				&& strFilePath.lastIndexOf(".jar") > 0){
				strUnitNM = strFilePath.substring(strFilePath.lastIndexOf(System.getProperty("file.separator"))+1,strFilePath.lastIndexOf(".jar"));
				strUnitKeepNM = strUnitNM;
			}

			//ユニット読み込み
			String strTarget = "Jp-Unit";
			String strTargetName = "Jp-Unit-Name";
			String strTargetGroup = "Jp-Unit-Group";
			String strLoadClass = "";

			LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("UstrFilePath:").append(strFilePath).toString(),"D");

			File baseDir = new File(strFilePath).getCanonicalFile();
			strUnitNM = JarManifest.getManifest(baseDir.toString(),strTargetName);
			// An empty manifest name falls back to the file-derived name.
			if("".equals(strUnitNM)) strUnitNM = strUnitKeepNM;
			strLoadClass = JarManifest.getManifest(strTarget);
			// With no Jp-Unit attribute, the class defaults to jp.<name>.<name>, for example
			// jp.calc.calc.
			if("".equals(strLoadClass)) strLoadClass = new StringBuffer("jp.").append(strUnitNM).append(".").append(strUnitNM).toString();

			URL baseURL = baseDir.toURL();

			//同一グループクラスローダーを使う場合
			String strGroup = JarManifest.getManifest(strTargetGroup);
			URLClassLoader loader = null;

			// With no group, each jar gets its own loader. With a group, the first jar creates a
			// URLUnitLoader stored under the group name, and later jars of that group add their
			// URL to it through setURL and reuse it.
			if("".equals(strGroup)){
				loader =  new URLClassLoader(new URL[]{baseURL});
			}else{
				URLUnitLoader UnitLoader = JpUnit.getGroupClassLoader(strGroup);
				if(UnitLoader == null){
					UnitLoader =  new URLUnitLoader(new URL[]{baseURL});
					loader = UnitLoader;
				}else{
					UnitLoader.setURL(baseURL);
					loader = UnitLoader;
				}
				JpUnit.setGroupClassLoader(strGroup,UnitLoader);
			}
			// If the class cannot be loaded, getCtrlClass returns null and the next line throws.
			// The catch below logs the error at "E" and returns null.
			ctrl = getUnit.getCtrlClass(strLoadClass,loader);
			ctrl.setUnitName(strUnitNM);

			UnitDetailBean Udb = ctrl.getUnitDetail();
			// The unit name is set in the detail bean as well as on the controller, and the parent
			// path is left empty.
			Udb.setUnitNM(strUnitNM);
			Udb.setString("MyJpPath",strUnitNM);
			Udb.setString("ParentJpPath","");

			ctrl.setUnitDetail(Udb);

		}catch(Exception e){
			LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("[UNIT取得エラー]").append(e).toString(),"E");
			return(null);
		}
		return(ctrl);
	}

	//ファイル一覧ロード「jar専用」
	public static void setJarFolderUnit(String strJarFolder){
		try{
			Vector vecJarList = new Vector();

				// The folder is resolved under the working directory, and an empty folder name
				// means the working directory itself.
				String path = System.getProperty("user.dir");
				if(!"".equals(strJarFolder)){
					path=new StringBuffer(path).append(System.getProperty("file.separator")).append(strJarFolder).toString();
				}

				//　上層処理
				File file = new File(path);
				// list returns null when the path is not a readable directory, and then no jar is
				// loaded.
				String fs[] = file.list();

				// jarファイルの抽出
				if(fs != null){
					for(int ii=0; ii < fs.length; ii++){
		                if(fs[ii].endsWith(".jar")){
		                	// The ".jar" suffix is stripped here and added back when the path is
		                	// rebuilt, so each file is loaded by its full name.
		                	vecJarList.add(fs[ii].substring(0,fs[ii].lastIndexOf(".jar")));
			            }
					}
		        }
				for(int ii=0; ii < vecJarList.size(); ii++){
					//ファイル名取得
					String strUnitNM = (String)vecJarList.get(ii);
					String strFilePath = new StringBuffer(path).append(System.getProperty("file.separator")).append(strUnitNM).append(".jar").toString();
					jarUnitLoad.setJarFileUnit(strFilePath);
				}

		}catch(Exception exp){
			LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("Jarが読み込めませんでした").append(exp).toString(),"E");
			exp.printStackTrace();
		}
	}

	public static void setJarFolderSubUnit(String strSuperUnit,String strJarFolder){
		LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("strSuperUnit = ").append(strSuperUnit).toString(),"D");
		LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("strSubFolder = ").append(strJarFolder).toString(),"D");

		// Nothing is done unless both the parent name and the folder name are non-empty.
		if(!"".equals(strSuperUnit) && !"".equals(strJarFolder)){
			// The parent is looked up once and shared by every jar in the folder.
			UnitBaseCtrl ctrlSuperUnit = common.getUnit(strSuperUnit);

			LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("ctrlSuperUnit = ").append(ctrlSuperUnit).toString(),"D");

			try{
				Vector vecJarList = new Vector();

				String path = System.getProperty("user.dir");
				if(!"".equals(strJarFolder)){
					path=new StringBuffer(path).append(System.getProperty("file.separator")).append(strJarFolder).toString();
				}

				//　上層処理
				File file = new File(path);
				String fs[] = file.list();

				// jarファイルの抽出
				if(fs != null){
					for(int ii=0; ii < fs.length; ii++){
		                if(fs[ii].endsWith(".jar")){
		                	vecJarList.add(fs[ii].substring(0,fs[ii].lastIndexOf(".jar")));
			            }
					}
		        }
				for(int ii=0; ii < vecJarList.size(); ii++){
					String strUnitNM = (String)vecJarList.get(ii);

					//システムセパレータに合わせる
					String strSubUnitFile = new StringBuffer(path).append(System.getProperty("file.separator")).append(strUnitNM).append(".jar").toString();

					LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("strSubUnitFile = ").append(strSubUnitFile).toString(),"D");

					// getJarUnit is used rather than setJarFileUnit, so sub-units are only
					// attached to the parent and are not stored in JpDetailBean by name here.
					UnitBaseCtrl ctrlSubUnit = getJarUnit(strSubUnitFile);

					LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("ctrlSubUnit = ").append(ctrlSubUnit).toString(),"D");

					if(ctrlSubUnit != null) common.setUnit(ctrlSuperUnit,ctrlSubUnit);
				}

			}catch(Exception e){
				LogPrint.setLogPrint(new jarUnitLoad(),new StringBuffer("[UNIT取得エラー]").append(e).toString(),"E");
			}
		}
	}
}
