/*
 * Checks the core of the running program: the units that start creates, the command language run
 * through JpCommandRunning, loading and killing units from jars and folders, and how NaviGate
 * parses method calls. Every test works on the single program that TestProgram.start launches, so
 * values set by one test remain for the others; units a test creates are killed again with
 * setUnitKill.
 */
package jp.brisarex;

import static jp.brisarex.TestProgram.values;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CoreTest {

    @BeforeAll
    static void start() throws Exception {
        // Every test class calls this; TestProgram starts the program only on the first call.
        TestProgram.start();
    }

    @Test
    void startCreatesTheCoreUnitsAndRunsTheManifestUnit() {
        UnitBaseCtrl brisarex = (UnitBaseCtrl) JpDetailBean.getInstance().get("brisarex");
        assertTrue(brisarex instanceof common);
        assertTrue(JpDetailBean.getInstance(brisarex).get("navigate") instanceof NaviGate);
        assertTrue(JpDetailBean.getInstance(brisarex).get("jplink") instanceof jplink);
        // normevio is expected as the local unit name.
        assertEquals("normevio", JpDetailBean.getlocalunit());
        assertEquals("normevio", common.getUnit("jp.normevio").getUnitName());
        assertTrue(values("jp.normevio").getboolean("NetConnection.UnitInterfaceListener"));

        // a second common unit stays unconfigured
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setUnit('common2','jp.brisarex.common','jp.brisarex');");
        // setUnit takes the unit name, its class and the parent path, so the new unit is reached
        // as jp.brisarex.common2.
        assertTrue(common.getUnit("jp.brisarex.common2") instanceof common);
        assertFalse(values("jp.brisarex.common2").getboolean("SystemExit.UnitInterfaceListener"));
        // Killed so that later tests do not find the extra unit.
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setUnitKill('jp.brisarex.common2');");
    }

    @Test
    void commandLanguageStoresValuesCallsMethodsAndReplies() throws Exception {
        // the key.value form keeps the value's trailing semicolon
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.navigate.Memo.abc;");
        assertEquals("abc;", values("jp.brisarex.navigate").getString("Memo"));

        // The arguments are source unit, source key, target unit and target key; the value is
        // copied unchanged, semicolon included.
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setCopyObject('jp.brisarex.navigate','Memo','jp.normevio','Memo');");
        assertEquals("abc;", values("jp.normevio").getString("Memo"));

        // a reply registered on normevio reaches navigate when the value is asked for
        UnitBaseCtrl.JpCommandRunning("jp.normevio.setReply('FtpDataPort','jp.brisarex.navigate','HostDataPort');");
        // Asking for the value fires the reply, which writes it into navigate's HostDataPort; the
        // expected number is the one TestProgram wrote into normevio.properties.
        UnitBaseCtrl.JpCommandRunning("jp.normevio.getString('FtpDataPort');");
        assertEquals(String.valueOf(TestProgram.FTP_DATA_PORT), values("jp.brisarex.navigate").getString("HostDataPort"));

        UnitBaseCtrl.JpCommandRunning("jp.brisarex.mkdir('target/test-mkdir');");
        // pom.xml is found relative to the working directory, so the tests run from the project
        // root.
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.cp('pom.xml','target/test-mkdir/pom.xml');");
        assertTrue(new File("target/test-mkdir/pom.xml").isFile());
    }

    @Test
    void jarsAndFoldersLoadAsUnitsThatAreKilledWithTheirPath() throws Exception {
        File folder = TestProgram.unitFolder("target/test-units");
        UnitBaseCtrl navigate = common.getUnit("jp.brisarex.navigate");
        // The folder holds zenlemex.jar and ftp2.jar; both load as children of navigate, and the
        // check here looks at zenlemex.
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setSubFolderUnit('jp.brisarex.navigate','" + folder.getPath() + "');");
        assertTrue(JpDetailBean.getInstance(navigate).get("zenlemex") instanceof jp.zenlemex.zenlemex);

        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setUnitKill('jp.brisarex.navigate.zenlemex');");
        // Killing by its full path removes the child from navigate.
        assertNull(JpDetailBean.getInstance(navigate).get("zenlemex"));

        // A jar loaded this way becomes a root unit, so it is killed as jp.zenlemex rather than
        // under navigate.
        common.setJarFile(new File("target/zenlemex.jar").getAbsolutePath());
        assertTrue(JpDetailBean.getInstance().get("zenlemex") instanceof jp.zenlemex.zenlemex);
        UnitBaseCtrl.JpCommandRunning("jp.brisarex.setUnitKill('jp.zenlemex');");
        assertNull(JpDetailBean.getInstance().get("zenlemex"));
    }

    /**
     * Filled by take, so the test can read back what setRunMethod passed.
     */
    public String joined;

    /**
     * setRunMethod calls this with the parsed arguments; it joins them with '|'.
     */
    public void take(String text, boolean flag, int number, Object none) {
        joined = text + "|" + flag + "|" + number + "|" + none;
    }

    @Test
    void methodCallsParseQuotedCommasBooleansNumbersAndNull() throws Exception {
        NaviGate navigate = new NaviGate();
        // The comma inside 'a, b' stays in one argument, true becomes a boolean, 42 an int and
        // null a null, giving "a, b|true|42|null".
        navigate.setRunMethod(this, "take('a, b',true,42,null);");
        assertEquals("a, b|true|42|null", joined);
        assertEquals("take", navigate.getMethodName());
        // A single argument matches no take method, so the call fails.
        assertThrows(NoSuchMethodException.class, () -> navigate.setRunMethod(this, "take('x');"));

        // Both split at the first dot: "jp.brisarex.navigate" gives "jp" before it and
        // "brisarex.navigate" after it.
        assertArrayEquals(new String[] {"jp", "brisarex.navigate"},
                new String[] {NaviGate.getBefore("jp.brisarex.navigate", "."), NaviGate.getAfter("jp.brisarex.navigate", ".")});
        // A String argument is quoted and an int is not.
        assertEquals("'5'", NaviGate.getParamWord("5"));
        assertEquals("5", NaviGate.getParamWord(5));
        // target/zenlemex.jar must exist before these tests run; several tests read or copy it.
        assertEquals("", JarManifest.getManifest("target/zenlemex.jar", "Jp-Unit"));
        assertEquals("zenlemex", JarManifest.getManifest("target/zenlemex.jar", "Jp-Unit-Name"));
    }
}
