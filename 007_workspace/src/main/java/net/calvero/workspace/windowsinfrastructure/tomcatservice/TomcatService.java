/*
 * Runs Tomcat's Bootstrap as a service by calling its static main through reflection. Init waits
 * four seconds and then starts a thread that sets up basic logging if no log4j2.xml is on the
 * classpath, reports readiness, and calls main with "start". The process exits once that call
 * ends. Exit calls the same main with "stop" on a separate thread. Pause and Continue set the
 * shared static isPaused flag and forward the event to the clients registered with TomcatWorkItem.
 */
package net.calvero.workspace.windowsinfrastructure.tomcatservice;

import com.omnissa.vdi.commonutils.PulseTimer;
import com.omnissa.vdi.logger.LogLevel;
import com.omnissa.vdi.logger.config.impl.LoggerConfigMgr;
import com.omnissa.vdi.mfwj.IService;
import com.omnissa.vdi.mfwj.LifeCycle;
import com.omnissa.vdi.mfwj.PropertyBag;
import com.omnissa.vdi.mfwj.WorkItem;

import java.lang.reflect.Method;

public class TomcatService implements IService, Runnable, Thread.UncaughtExceptionHandler {
    public static final String WINDOWS_SERVICE_NAME = "wstomcat";
    /**
     * Public and static so other code can read the pause state; Pause and Continue write it.
     */
    public static boolean isPaused = false;
    private PulseTimer pulseTimer = new PulseTimer(WINDOWS_SERVICE_NAME, 1000L);
    private Thread serviceThread;

    public TomcatService() {
    }

    public void ChannelCallback() {
    }

    // Returns the first public method with the given name, or null if none exists.
    private static Method findMethod(Class cls, String methodName) throws Exception {
        Method[] methods = cls.getMethods();

        for(int i = 0; i < methods.length; ++i) {
            if (methods[i].getName().equals(methodName)) {
                return methods[i];
            }
        }

        return null;
    }

    public void Pause() {
        isPaused = true;
        TomcatWorkItem.notifyClasses("PAUSE", new PropertyBag());
    }

    public void Continue() {
        isPaused = false;
        TomcatWorkItem.notifyClasses("CONTINUE", new PropertyBag());
    }

    public WorkItem CreateWorkItem() {
        return null;
    }

    public boolean Exit() {
        Runnable graceStopRunnable = new Runnable() {
            public void run() {
                try {
                    Class cls = Class.forName("org.apache.catalina.startup.Bootstrap");
                    Method method = TomcatService.findMethod(cls, "main");
                    // The String array is wrapped in an Object array so invoke passes it as main's
                    // single parameter instead of spreading it as varargs; the null target works
                    // because main is static.
                    String[] args = new String[]{"stop"};
                    method.invoke(null, new Object[]{args});
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }

            }
        };
        // The stop request runs on its own thread, so Exit returns at once while Tomcat shuts
        // down, and then the pulse timer is stopped.
        Thread graceShutdownThread = new Thread(graceStopRunnable, "ws_tomcatservice_exit");
        graceShutdownThread.start();
        this.pulseTimer.Stop(false);
        return false;
    }

    public boolean Init(String initData) {
        this.serviceThread = new Thread(this, "ws_tomcatservice_init");
        this.serviceThread.setUncaughtExceptionHandler(this);

        try {
            // An interrupted sleep is ignored; the thread still starts after it.
            Thread.sleep(4000L);
        } catch (Exception e) {
        }

        this.serviceThread.start();
        this.pulseTimer.Start();
        return true;
    }

    public void uncaughtException(Thread thread, Throwable ex) {
    }

    public void run() {
        if (TomcatService.class.getResource("/log4j2.xml") == null) {
            System.out.println("Using log4j2 BasicConfigurator");
            LoggerConfigMgr.createBasicLoggerConfig(LogLevel.INFO);
        }

        // Readiness is reported before Bootstrap main is invoked, not after it returns.
        LifeCycle.serviceReady(WINDOWS_SERVICE_NAME);

        try {
            Class cls = Class.forName("org.apache.catalina.startup.Bootstrap");
            Method method = findMethod(cls, "main");
            String[] args = new String[]{"start"};
            // System.exit(0) runs only if main returns without throwing; on failure the exception
            // and its cause are printed and the process exits with status 1.
            method.invoke(null, new Object[]{args});
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            System.exit(1);
        }

    }
}
