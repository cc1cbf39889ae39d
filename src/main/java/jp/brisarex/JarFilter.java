package jp.brisarex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//　Jarファイル選択用のフィルター（フォルダと *.jar を表示）
class JarFilter extends FileFilter{

	public boolean accept(File f){
		return(f.isDirectory() || f.getName().toLowerCase().endsWith(".jar"));
	}

	public String getDescription(){
		return("Jarファイル (*.jar)");
	}
}
