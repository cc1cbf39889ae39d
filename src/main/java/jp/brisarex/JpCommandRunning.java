/*
 * Parses a dotted command string such as "jp.Unit;", "jp.Unit.method(args);" or
 * "jp.Unit.key.value" and finds the unit controller it names. Depending on the form, it runs the
 * unit, calls a method on the unit or a child unit, or stores a variable in the unit's detail
 * bean. The controller comes from a caller-supplied unit, from the JpDetailBean registry, or is
 * newly built through getUnit; if building fails, the whole string goes to jplink's reflective
 * runner. A set-style call or a stored variable can trigger the unit's listener, after which reply
 * commands are built from the detail bean and fed back recursively into the same static entry
 * point.
 */
package jp.brisarex;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p>Title: JpCommandRunning.java </p>
 * <p>Description: JpCommandの解析と実行を行うクラス</p>
 */
public class JpCommandRunning {
  
  /**
   * Runs the command at construction time; the static method's String result is discarded.
   */
  protected JpCommandRunning(String strJpCommand){
    JpCommandRunning(strJpCommand);
  }
  
  
  /**
   * ログ出力時の呼び出し元として使用する。
   */
  protected JpCommandRunning(){
    
  } 
  
  /**
   * JpCommandを実行する（実行対象Unitの指定なし）。
   */
  protected static String JpCommandRunning(String strJpCommand){
    // Passing null as the unit makes the overload resolve the unit by name from the registry, or
    // create it.
    return JpCommandRunning(strJpCommand,null);
  }
  
  /**
   * Every return from this method gives null, so callers see only side effects: unit actions,
   * stored variables, listeners and reply commands. When MyUnit is non-null it is used in place of
   * the registry lookup; recursive calls use this to run the rest of a command on a child unit.
   */
  protected static String JpCommandRunning(
              String strJpCommand,
              UnitBaseCtrl MyUnit){
    LogPrint.setLogPrint(new JpCommandRunning(),"[JpsRunningStart]strJpCommand = " + strJpCommand , "D");
    
    // Holds the method's return value from NaviGate, or later the reply value sent to the reply
    // targets.
    Object objJpRet = null;
    UnitBaseCtrl unitCtrl = null;

    NaviGate Gate = new NaviGate();
    
    // Set when a variable was stored or a set-call with two parameters ran; it gates the listener
    // step below.
    boolean blnUnitAction = false;
    // Set by a get-call with one parameter or after a listener ran; it gates the reply step.
    boolean blnUnitReply = false;
    String strMethodName = null;
    // First parameter of the last NaviGate call, or the key on the key.value path; reply lookups
    // use keys such as "<first>.ReplyToLst".
    String strFirst = "";
    
    // A null command is treated as empty, and an empty command does nothing and returns null.
    if (strJpCommand == null){
        strJpCommand = "" ;
    }
    if (!("".equals(strJpCommand))){
        // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
        // －－JpCommandの仕分け－－－－－－－－－－－－－－－－－－－－
        // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
        // 最初の「.」の後ろがUnit名称。
        // ２つ目の「.」がなければUnit自体を実行し、
        // あればその後ろをメソッド・変数として扱う。
        
        int intFirstDot;
        int intSecondDot;
        int intThirdDot;

        
        intFirstDot = strJpCommand.indexOf(".");
        LogPrint.setLogPrint(new JpCommandRunning(),
            "intFirstDot = " + intFirstDot, "D");

        // Searching from intFirstDot+1 finds the dot after the unit name; for "jp.Calc;"
        // intFirstDot is 2 and intSecondDot is -1.
        intSecondDot = strJpCommand.indexOf(".",intFirstDot+1);
        LogPrint.setLogPrint(new JpCommandRunning(),
            "intSecondDot = " + intSecondDot, "D");

        String UnitClassNM   = "";

        if (intSecondDot == -1){// Unit名称のみ（「;」まで）

            // With no second dot, the unit name ends at the first ";". When ";" is missing (-1) or
            // at index 0, the name runs to the end of the string.
            int intSemicolon = strJpCommand.indexOf(";");

            if (intSemicolon < 1){
                    intSemicolon = strJpCommand.length();
            }

            // Trace for "jp.Calc;": the semicolon is at 7, so substring(3,7) gives "Calc", and
            // "localunit" is replaced by the registered local unit name.
            UnitClassNM = getLocalUnitNM(strJpCommand.substring(strJpCommand.indexOf(".")+1,
                                          intSemicolon));
        
        } else { // Unit名称の後ろにメソッド・変数あり
      
            // For "jp.Form.save();" the dots are at 2 and 7, so the unit name is substring(3,7),
            // which is "Form".
            UnitClassNM = getLocalUnitNM(strJpCommand.substring(
                                    strJpCommand.indexOf(".")+1,
                                    intSecondDot));
        
        }
          try{
            // A unit passed in by the caller takes priority; no registry lookup or creation
            // happens then.
            if (MyUnit != null){
                unitCtrl = MyUnit;
            } else {
                JpDetailBean JpSystemDetail = JpDetailBean.getInstance();
                // Looks the unit up by name in the shared JpDetailBean instance; a miss leads to
                // creating it below.
                unitCtrl =
                (UnitBaseCtrl)JpSystemDetail.get(UnitClassNM);
                // -----------------------------------------------
                // UnitCtrlの生成-----------------------------------
                // -----------------------------------------------
                if (unitCtrl == null){
                    UnitDetailBean unitDetail = new UnitDetailBean();
                    LogPrint.setLogPrint(new JpCommandRunning(),
                                  "Unit Loading...["+UnitClassNM+"]", "D");
                    //
                    // Unitの新規生成
                    //
                    // UnitDetailにname,path情報を格納する
                    unitDetail.setUnitNM(UnitClassNM);
                    // Stores the unit name under "MyJpPath" before the detail bean is attached to
                    // the new controller.
                    unitDetail.setString("MyJpPath",UnitClassNM);
                    unitCtrl = getUnit.getCtrlClass(UnitClassNM);
                    unitCtrl.setUnitDetail(unitDetail);
                }
            }
          } catch (RuntimeException ex){
              //
              // UnitCtrlの生成に失敗した。
              // 通常のjavaクラスの可能性あり
              // jplink.JpCommandReflectRunningへ実行を依頼
              //
              unitCtrl = null;
              // Any RuntimeException while getting or building the controller hands the whole
              // original string to the reflective runner. Success ends this call; on failure an
              // error is logged and execution continues with unitCtrl null, so each later step
              // that checks unitCtrl is skipped.
              boolean blnRet = jplink.JpCommandReflectRunning(strJpCommand);
              if (blnRet){
                  LogPrint.setLogPrint(new JpCommandRunning(),
                    "[実行]：リフレクト実行。","D");
                  //
                  // jpsRunningStart終了
                  //
                  return null;
              } else {
                  LogPrint.setLogPrint(new JpCommandRunning(),
                    "[UNITクラス作製エラー]："
                    + "オブジェクトの生成ができませんでした。","E");
              }
              //
              // これより下の処理は、リフレクト実行でさえ失敗したことになる。
              //
          }

        // With no second dot, the unit itself is run through UnitAction.doAction; nothing runs if
        // no controller was obtained.
        if (intSecondDot == -1){
          // －－－－－－－－－－－－－－－－－－－－－－－－－－－－
          // Doactionの実行
          // Unitそのものの実行
          // －－－－－－－－－－－－－－－－－－－－－－－－－－－－
          LogPrint.setLogPrint(new JpCommandRunning(),"Unit直接実行処理(doAction)", "D");
          //
          // Unit本体の実行：「;」が処理の終了を表す
          //
          if(unitCtrl != null){
            LogPrint.setLogPrint(new JpCommandRunning(),"[実行] = "+UnitClassNM, "D");

            // doActionで全てを実現
            UnitAction UAction = new UnitAction(unitCtrl);
            UAction.doAction();

          }
        } else {
          // ----------------------------------------------------------------
          // Unit本体のメソッド・ハッシュ変数のコール----------------------------
          // ----------------------------------------------------------------
          String  strUnitKey = "";

          // 処理付き変数の連鎖：３つ目の「.」の前がキー、後ろが値
          intThirdDot = strJpCommand.indexOf(".",intSecondDot+1);
          // A third dot splits the remainder into a key and a value, unless that dot lies inside
          // an argument list.
          LogPrint.setLogPrint(new JpCommandRunning(),
                "intThirdDot = " + intThirdDot, "D");

          //
          // 変数中の「.」と関数実行の「.」を区別
          // （「(」より後ろにある「.」は引数の中とみなし無効にする）
          //
          if (intThirdDot > 0){
            int intParenthesis = strJpCommand.indexOf("(");
            LogPrint.setLogPrint(new JpCommandRunning(),
                "intParenthesis = " + intParenthesis, "D");
            // A dot after the first "(" is treated as part of the arguments. For
            // "jp.Calc.add(a.b);" the "(" is at 11 and the third dot at 13, so the call is handled
            // as the method "add(a.b);".
            if ((intThirdDot > intParenthesis) & intParenthesis >= 0){
                intThirdDot = -1;
            }
          }
          if (intThirdDot > 0){
              LogPrint.setLogPrint(new JpCommandRunning(),
                "処理付き変数の連鎖実行(基本以外の固有関数)", "D");

              if (intThirdDot > 0){
                  // Trace for "jp.Form.name.Taro;": the dots are at 2, 7 and 12, so the key is
                  // "name" and the value is "Taro;", which keeps the trailing semicolon.
                  strUnitKey = strJpCommand.substring(
                                          intSecondDot+1,intThirdDot);
                  strFirst = strUnitKey;

                  String strUnitValue = strJpCommand.substring(
                              intThirdDot+1,strJpCommand.length());

                  LogPrint.setLogPrint(new JpCommandRunning(),
                            "Other Command:" + 
                               strUnitKey      + "←" +
                               strUnitValue, "D");


                  //
                  // キー名称のUnitが登録されていればそのUnitで残りを実行し、
                  // なければ変数として保存する。
                  //
                  if (unitCtrl != null){
                      LogPrint.setLogPrint(new JpCommandRunning(),
                            "[JpsRunningStart]strJpCommand = " + strJpCommand, "D");

                      // Re-roots the rest of the command at the key, so "jp.Form.name.Taro;"
                      // becomes "jp.name.Taro;" for a child unit.
                      String strNextJPScript =
                                                "jp."+strUnitKey+"." + strUnitValue;

                      LogPrint.setLogPrint(new JpCommandRunning(),
                              "Next = " + strNextJPScript, "D");


                      // The registry instance is fetched for this unit so that child units
                      // registered under it can be found by key.
                      JpDetailBean JpSystemDetail = JpDetailBean.getInstance(unitCtrl);
                      if (JpSystemDetail != null){
                          UnitBaseCtrl childCtrl =
                                    (UnitBaseCtrl)JpSystemDetail.get(strUnitKey);
                          // When a child unit is registered under the key, the rebuilt command
                          // runs on that child through the recursive call. Otherwise the key and
                          // value are stored as a variable in this unit's detail bean.
                          if (childCtrl != null){
                            //
                            // 下層にnextノードが設定されている（サブプロセス）
                            //
                            JpCommandRunning(strNextJPScript,childCtrl);
                          } else {
                              //
                              // 変数をBeanへ保存する
                              // （UnitCtrlからUnitのDetailを取得）
                              //
                              UnitDetailBean unitDetail = unitCtrl.getUnitDetail();
                              unitDetail.setString(strUnitKey,strUnitValue);

                              // Marks the stored variable for the listener step, which checks
                              // "<key>.UnitInterfaceListener".
                              blnUnitAction = true;
                          }
                      } else {
                              //
                              // 変数をBeanへ保存する
                              // （UnitCtrlからUnitのDetailを取得）
                              //
                              UnitDetailBean unitDetail = unitCtrl.getUnitDetail();
                              // With no registry instance for this unit, the value is always
                              // stored as a variable.
                              unitDetail.setString(strUnitKey,strUnitValue);

                              blnUnitAction = true;

                      }
                  }
              }
          } else {
              // ----------------------------------------------------------------
              // Unit本体のメソッド・ハッシュ変数のコール----------------------------
              // ----------------------------------------------------------------

              if (intSecondDot+1 <= strJpCommand.length()){
                  //
                  // ２つ目の「.」以降がメソッド呼び出し
                  //
                  // Everything after the second dot, including arguments and the ";", is passed on
                  // as the method text.
                  String strMethod = strJpCommand.substring(intSecondDot+1,strJpCommand.length());

                  LogPrint.setLogPrint(new JpCommandRunning(),
                                "UnitClassNM = "+UnitClassNM, "D");
                  if (unitCtrl != null){
                      LogPrint.setLogPrint(new JpCommandRunning(),
                            "jp.****.****(**)形式= " + strJpCommand, "D");
                      boolean boolUnitAccess = true;
                      
                      // Text without "(" may name a child unit rather than a method. The name is
                      // cut at ";", so "jp.Form.sub;" looks up "sub".
                      if (strMethod.indexOf("(") < 0){
                          //
                          // 下層のUnitが登録されているか確認
                          //
                          int intMethod = strMethod.indexOf(";");
                          if (intMethod < 0){
                              intMethod = strMethod.length();
                          }
                          String strSubUnitName =  strMethod.substring(0,intMethod);
                          
                          JpDetailBean JpSystemDetail = JpDetailBean.getInstance(unitCtrl);
                          if (JpSystemDetail != null){
                              UnitBaseCtrl childCtrl =
                                        (UnitBaseCtrl)JpSystemDetail.get(strSubUnitName);
                              if (childCtrl != null){
                                //
                                // 下層にnextノードが設定されている（サブプロセス）
                                //
                                LogPrint.setLogPrint(new JpCommandRunning(),
                                    "下層Unit実行 [" + strSubUnitName + "]", "D");
                                // doActionを実行
                                UnitAction UAction = new UnitAction(childCtrl);
                                UAction.doAction();        
                                
                                // Once a child unit has run, the method call on the parent is
                                // skipped.
                                boolUnitAccess = false;
                              }
                          }
                      }
                      try {
                          if (boolUnitAccess){
                          
                              UnitDetailBean UdbRun = unitCtrl.getUnitDetail();
                              try{
                                  // The method is tried on the controller first. If that throws,
                                  // it is retried on the unit's detail bean, and a second failure
                                  // is only logged.
                                  objJpRet = Gate.setRunMethod(unitCtrl, strMethod);
                              }catch (Exception ex){
                                  try {
                                      LogPrint.setLogPrint(new JpCommandRunning(),
                                        "メソッド呼び出しUdbRun = " + strMethod, "D");

                                      objJpRet = Gate.setRunMethod(UdbRun, strMethod);
                                  } catch (Exception ex2){
                                      //
                                      // 最終的にメソッドの呼出・実行に失敗しました
                                      //
                                      LogPrint.setLogPrint(new JpCommandRunning(),
                                          "メソッドの呼出､実行に失敗しました："
                                                +strMethod,"E");
                                  }
                              }
                              // These NaviGate values are read even when both attempts failed; any
                              // exception from the steps below is caught by the outer handler,
                              // which only logs.
                              strMethodName = Gate.getMethodName();
                              LinkedList lstPram = Gate.getLstKeepPram();
                              LogPrint.setLogPrint(new JpCommandRunning(),
                                    "lstPram.size() = " +lstPram.size(), "D");

                              if (lstPram.size() > 0){
                                try{
                                  // A first parameter that is not a String makes the cast fail,
                                  // and strFirst falls back to "".
                                  strFirst = (String)lstPram.get(0);
                                }catch(Exception ex2){
                                    strFirst  = "";
                                }
                              }
                              LogPrint.setLogPrint(new JpCommandRunning(),
                                  "strFirst = " + strFirst, "D");

                              // A set-call with exactly two parameters, such as setX("total",
                              // value), uses the first parameter as the key whose listener flag is
                              // checked below.
                              if (strMethodName.indexOf("set")==0 & lstPram.size() == 2){
                                // ////////////////////////////////////
                                // リスナーの実行を設定
                                // 　※ setで始まり引数が２つのメソッドが対象
                                // ////////////////////////////////////
                                LogPrint.setLogPrint(new JpCommandRunning(),"リスナーの実行を設定" , "D");
                                strUnitKey = strFirst;
                                blnUnitAction = true;
                              }
                              
                              // A get-call with exactly one parameter goes straight to the reply
                              // step without a listener.
                              if (strMethodName.indexOf("get")==0 & lstPram.size() == 1){
                                blnUnitReply = true;
                              }
                          }
                      } catch (Exception ex1){
                          LogPrint.setLogPrint(new JpCommandRunning(),
                                "<メソッドダイレクトアクセスエラー>", "E");
                          LogPrint.setLogPrint(new JpCommandRunning(),
                                "strMethod = " + strMethod, "E");
                          LogPrint.setLogPrint(new JpCommandRunning(),
                                "UnitClassNM = " + UnitClassNM, "E");
                          LogPrint.setLogPrint(new JpCommandRunning(),
                                "strMethod = " + strMethod, "E");
                      }
                  }
              }

              //
              // 命令文は最後は「;」で終わること
              //
              if (strJpCommand.indexOf(";") < 0){
                  // A missing ";" is only reported; the command has already run by this point.
                  LogPrint.setLogPrint(new JpCommandRunning(),
                    "コマンドの最後には愁嘆子である;が必要です。", "E");
              }
          }

          //
          // 受け取った値を変数の値に代入する処理
          //
          LogPrint.setLogPrint(new JpCommandRunning(),
            "UnitClassNM is:"+UnitClassNM, "D");
          LogPrint.setLogPrint(new JpCommandRunning(),
            "blnUnitAction:"+blnUnitAction, "D");

          if (blnUnitAction){
              boolean boolUnitInterfaceListener = false;
              try {
                  LogPrint.setLogPrint(new JpCommandRunning(),"リスナーの実行。", "D");
                  UnitDetailBean unitDetail = unitCtrl.getUnitDetail();
                  // The flag is read from "<key>.UnitInterfaceListener"; any failure here, such as
                  // no controller, counts as false.
                  boolUnitInterfaceListener =    unitDetail.getboolean(
                                  strUnitKey+".UnitInterfaceListener");
              }catch (Exception ex){
                  
                  boolUnitInterfaceListener = false;
                  LogPrint.setLogPrint(new JpCommandRunning(),
                  "ユニットのリスナー実行が失敗しました。Unitが存在しない可能性があります。",
                        "E");

              }
              if (boolUnitInterfaceListener){
                  try {
                      // A listener failure is logged and printed but still lets the reply step
                      // run.
                      unitCtrl.UnitInterfaceListener(strUnitKey);
                  } catch (Exception ex1){
                      LogPrint.setLogPrint(new JpCommandRunning(),
                            "Unit["+UnitClassNM+"]UnitInterfaceListener実行が失敗しました。"
                            +ex1.toString(), "E");
                      ex1.printStackTrace();
                  }
                  // The reply step runs after the listener call, whether or not that call
                  // succeeded.
                  blnUnitReply = true;
              }
          }
          if (blnUnitReply){
              String       strReplyTo   = null;
              String       strReplyKey  = null;
              try {
                  if (unitCtrl != null){
                      UnitDetailBean unitDetail = unitCtrl.getUnitDetail();

                      strReplyTo   = unitDetail.getString(strFirst+".ReplyTo");
                      // The reply targets and their keys are read from entries prefixed with the
                      // first parameter. For strFirst "total" these are "total.ReplyToLst" and
                      // "total.ReplyKeyHash".
                      LinkedList ReplyToLst = (LinkedList)unitDetail.get(strFirst+".ReplyToLst");
                      HashMap ReplyKeyHash = (HashMap)unitDetail.get(strFirst+".ReplyKeyHash");
                      if (ReplyToLst!= null){
                        for (int intObj=0;intObj< ReplyToLst.size();intObj++){
                          strReplyTo = (String)ReplyToLst.get(intObj);
                          // Without an entry for a target, strReplyKey falls back to strFirst
                          // below.
                          strReplyKey = null;
                          if (ReplyKeyHash.get(strFirst+".Reply."+strReplyTo)!=null){
                            strReplyKey = (String)ReplyKeyHash.get(strFirst+".Reply."+strReplyTo);
                          }
                          if (strReplyTo == null){
                          } else {
                            // An explicit "<first>.ReplyValue" takes precedence over the value
                            // stored under the first parameter itself.
                            if (unitDetail.get(strFirst+".ReplyValue")!= null ){
                               objJpRet = unitDetail.get(strFirst+".ReplyValue");
                            } else {
                              objJpRet = unitDetail.get(strFirst);
                            }

                            if (strReplyKey == null){
                                strReplyKey = strFirst;
                            }
                            String strExecMethod = "setValue";
                            // A method name starting with "set" is reused for the reply; otherwise
                            // (a getter, or the key.value form) setValue is used.
                            if (strMethodName != null && strMethodName.indexOf("set") == 0){
                                strExecMethod = strMethodName;
                            }

                            // The strings "true" and "false" are turned into Boolean objects
                            // before being rendered as parameters.
                            if ("true".equals(objJpRet)){
                                objJpRet = new Boolean(true);
                            }
                            if ("false".equals(objJpRet)){
                                objJpRet = new Boolean(false);
                            }

                            String strCommand ="";

                            LogPrint.setLogPrint(new JpCommandRunning(),
                                        "strMethodName = "+strMethodName, "D");
                            LogPrint.setLogPrint(new JpCommandRunning(),
                                        "strFirst = "+strFirst, "D");

                            LogPrint.setLogPrint(new JpCommandRunning(),
                                        "strReplyTo = "+strReplyTo, "D");
                            LogPrint.setLogPrint(new JpCommandRunning(),
                                        "strReplyKey = "+strReplyKey, "D");

                            // Example: target "Label", method setValue, key "total" and value 5
                            // produce "Label.setValue(" followed by getParamWord("total"), ",",
                            // getParamWord(5) and ");".
                            strCommand =
                                    strReplyTo + "." +
                                    strExecMethod +
                                    "("+NaviGate.getParamWord(strReplyKey)+"," +
                                        NaviGate.getParamWord(objJpRet) + ");" ;

                            LogPrint.setLogPrint(new JpCommandRunning(),
                                        "strReplyCommand = "+strCommand, "D");
                            // The reply runs through the same entry point with no unit, so the
                            // target unit is looked up or created by name.
                            JpCommandRunning(strCommand);

                          }
                        }
                      }
                    strReplyTo  = null;
                  }
              } catch (Exception ex){
                  // Errors during the reply step, such as a missing ReplyKeyHash, are printed and
                  // the method still returns null.
                  ex.printStackTrace();
              }
          }
        }
      }
      return null;
    }
    
    /*
     * ユニット名称で省略があった場合にはフルで取得
     */
    protected static String getLocalUnitNM(String strUnitNM){
        // Only the exact name "localunit" is replaced, by the name registered in JpDetailBean; any
        // other name is returned unchanged.
        if ("localunit".equals(strUnitNM)){
            strUnitNM = JpDetailBean.getlocalunit();
        }
        return strUnitNM;
    }
    
    
}
