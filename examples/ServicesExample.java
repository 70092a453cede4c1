/*
 * Starts TomcatService and TunnelService through Init and registers Tomcat clients at two
 * priorities, a partition client and a tunnel client. It then checks Tomcat over HTTP, pauses and
 * continues it, and sends Reconfigure and PartitionChange broadcasts through fresh work items
 * before exiting both services.
 */
import com.omnissa.vdi.mfwj.PropertyBag;
import java.net.HttpURLConnection;
import java.net.URL;
import net.calvero.workspace.windowsinfrastructure.tomcatservice.IReconfigureNotification;
import net.calvero.workspace.windowsinfrastructure.tomcatservice.TomcatBroadcastService;
import net.calvero.workspace.windowsinfrastructure.tomcatservice.TomcatService;
import net.calvero.workspace.windowsinfrastructure.tomcatservice.TomcatWorkItem;
import net.calvero.workspace.windowsinfrastructure.tunnelservice.TunnelService;
import net.calvero.workspace.windowsinfrastructure.tunnelservice.TunnelServiceWorkItem;

/** Does the service framework's part: starts both services, feeds their clients, stops them. */
public class ServicesExample {
    static IReconfigureNotification client(String name) {
        return (event, params) -> System.out.println(name + " got " + event + " " + params);
    }

    public static void main(String[] args) throws Exception {
        TomcatService tomcat = new TomcatService();
        TunnelService tunnel = new TunnelService();
        tomcat.Init(TomcatService.WINDOWS_SERVICE_NAME);
        tunnel.Init(TunnelService.WINDOWS_SERVICE_NAME);

        // The priority 10 client is told before the 2000 one, whatever order they were added in.
        TomcatWorkItem.AddClient(client("tomcat client (priority 2000)"), 2000);
        TomcatWorkItem.AddClient(client("tomcat client (priority 10)"), 10);
        TomcatWorkItem.addPartitionChangeClient(client("partition client"));
        TunnelServiceWorkItem.AddClient((command, params) -> System.out.println("tunnel client got " + command));

        // Gives Tomcat two seconds to start before the request. If it is not up by then,
        // getResponseCode throws and main ends.
        Thread.sleep(2000);
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:8080/").openConnection();
        System.out.println("Tomcat answers HTTP " + http.getResponseCode());

        tomcat.Pause();
        tomcat.Continue();
        PropertyBag params = new PropertyBag();
        params.put("setting", "changed");
        new TomcatBroadcastService().CreateWorkItem().BroadcastHandler("Reconfigure", "UPDATE", params);
        new TomcatBroadcastService().CreateWorkItem().BroadcastHandler("PartitionChange", "MOVED", params);
        tunnel.CreateWorkItem().BroadcastHandler("Reconfigure", "UPDATE", params);

        tunnel.Exit();
        // Waits between the tunnel's Exit and Tomcat's, because Tomcat's Exit ends the process, so
        // the tunnel server gets time to print that it stopped.
        Thread.sleep(2000);
        tomcat.Exit();
    }
}
