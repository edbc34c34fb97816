/*
 * Runs one SQL script through an external SQL*Plus process by writing commands to its standard
 * input and echoing its combined output. connect must come first, because it starts the process
 * and creates the writer that runSql and runDdl use. Each run method ends with exit and destroy,
 * so one connect serves exactly one script.
 */
package ru.zenlera.oracleOld;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class SqlPlusOLD {
    private final String user;
    private final String password;
    private final String executablePath;
    private java.lang.Process sqlPlusProcess;
    private OutputStream stdin;
    private OutputStreamWriter stdinw;
    private BufferedWriter stdinbw;

    public SqlPlusOLD(String user, String password, String executablePath) {
        this.user = user;
        this.password = password;
        this.executablePath = executablePath;
    }

    public void connect(String tns) throws Exception {
        // Credentials go to the process through stdin in user/password@tns form, so the process
        // list does not show them. /nolog starts SQL*Plus without connecting.
        String authString = user + "/" + password + "@" + tns;
        ProcessBuilder pb = new ProcessBuilder(executablePath, "/nolog");
        // The Cyrillic Windows code page set here matches the windows-1251 charset readOutput uses
        // to decode the output.
        pb.environment().put("NLS_LANG", "RUSSIAN_RUSSIA.CL8MSWIN1251");
        // Errors are merged into standard output so a single reader sees everything and neither
        // pipe fills up unread.
        pb.redirectErrorStream(true);

        sqlPlusProcess = pb.start();
        stdin = sqlPlusProcess.getOutputStream();
        stdinw = new OutputStreamWriter(stdin);
        stdinbw = new BufferedWriter(stdinw);
        stdinbw.write("connect " + authString);
        stdinbw.write("\n");
        stdinbw.flush();
    }

    /**
     * Blocks until the process closes its output, so it returns only after the exit command has
     * been sent.
     */
    public void readOutput() throws Exception {
        InputStream is = sqlPlusProcess.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, Charset.forName("windows-1251"));
        BufferedReader br = new BufferedReader(isr);

        String line;
        while ((line = br.readLine()) != null) {
            System.out.println("| " + line);
        }
    }

    /**
     * Upper-cases the schema and tags the session as auto_deployer before running the script.
     * SUCCESS is returned whenever no exception is thrown.
     */
    public DeployResultOLD runSql(String scriptPath, String schema) throws Exception {
        String scriptArg = "@" + scriptPath;

        stdinbw.write("alter session set current_schema=" + schema.toUpperCase() + ";");
        stdinbw.write("\n");
        stdinbw.write("exec dbms_session.set_identifier('auto_deployer');");
        stdinbw.write("\n");
        stdinbw.flush();

        // Turns off ampersand substitution so scripts that contain & run without prompting for
        // input.
        stdinbw.write("set define off;");
        stdinbw.write("\n");
        stdinbw.flush();

        stdinbw.write(scriptArg);
        stdinbw.write("\n");
        stdinbw.flush();

        // Without exit SQL*Plus keeps waiting for input and readOutput never reaches end of
        // stream.
        stdinbw.write("exit;\n");
        stdinbw.flush();
        readOutput();

        sqlPlusProcess.waitFor();
        exit();

        return DeployResultOLD.SUCCESS;
    }

    /**
     * Differs from runSql only in passing the schema as given and setting no session identifier.
     */
    public DeployResultOLD runDdl(String scriptPath, String schema) throws Exception {
        String scriptArg = "@" + scriptPath;

        stdinbw.write("alter session set current_schema=" + schema + ";");
        stdinbw.write("\n");
        stdinbw.flush();

        stdinbw.write("set define off;");
        stdinbw.write("\n");
        stdinbw.flush();

        stdinbw.write(scriptArg);
        stdinbw.write("\n");
        stdinbw.flush();

        stdinbw.write("exit;\n");
        stdinbw.flush();
        readOutput();

        // waitFor returns once SQL*Plus exits, and exit then releases the process and its streams.
        sqlPlusProcess.waitFor();
        exit();
        return DeployResultOLD.SUCCESS;
    }

    public void exit() {
        sqlPlusProcess.destroy();
    }
}
