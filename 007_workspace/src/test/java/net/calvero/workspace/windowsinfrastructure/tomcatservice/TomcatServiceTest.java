/*
 * Tests TomcatService by really starting Tomcat: after Init, localhost:8080 must answer with 404.
 * Pause and Continue must reach a TomcatWorkItem client as PAUSE, then CONTINUE. A second test
 * runs main in a child JVM whose class path lacks tomcat-embed, and expects Init to print the
 * missing Bootstrap class and the process to exit with 1.
 */
package net.calvero.workspace.windowsinfrastructure.tomcatservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** Exit is left out: it ends the process, and this one runs the tests. */
class TomcatServiceTest {
    @Test
    void initStartsTomcatAndPauseAndContinueReachTheClients() throws Exception {
        TomcatService service = new TomcatService();
        assertTrue(service.Init(TomcatService.WINDOWS_SERVICE_NAME));
        int status = 0;
        // Polls up to 100 times 200 ms apart, about 20 seconds, until a connection yields a
        // status. A refused connection leaves status at 0, so the loop goes on.
        for (int i = 0; i < 100 && status == 0; i++) {
            try {
                status = ((HttpURLConnection) new URL("http://localhost:8080/").openConnection()).getResponseCode();
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        assertEquals(404, status);

        List<String> told = new ArrayList<>();
        IReconfigureNotification client = (event, params) -> told.add(event);
        TomcatWorkItem.AddClient(client);
        service.Pause();
        assertTrue(TomcatService.isPaused);
        service.Continue();
        // The client is removed again because TomcatWorkItem keeps its clients in a static
        // registry that other tests share.
        TomcatWorkItem.RemoveClient(client);
        assertEquals(List.of("PAUSE", "CONTINUE"), told);
    }

    /** Run in its own process by the test below. */
    public static void main(String[] args) {
        new TomcatService().Init(TomcatService.WINDOWS_SERVICE_NAME);
    }

    @Test
    void initWithoutTomcatPrintsTheCauseAndEndsTheProcess() throws Exception {
        // The child's class path is this JVM's class path minus every tomcat-embed entry.
        String classPath = String.join(File.pathSeparator, List.of(System.getProperty("java.class.path")
                .split(File.pathSeparator)).stream().filter(e -> !e.contains("tomcat-embed")).toList());
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                TomcatServiceTest.class.getName()).redirectErrorStream(true).start();
        // Waits at most 60 seconds. The output, with stderr merged in, is read only after the
        // child exits.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(1, process.exitValue(), output);
        assertTrue(output.contains("ClassNotFoundException: org.apache.catalina.startup.Bootstrap"), output);
    }
}
