/*
 * Runs a server as a managed service by reflectively calling static main methods of classes loaded
 * by name at runtime. Init creates a worker thread, pauses four seconds, starts it, then starts
 * the pulse timer. The worker reports readiness under the service name before running the server's
 * main with no arguments. Exit starts a separate thread that waits one second and then calls the
 * shutdown class's main with "stop", and stops the timer on the calling thread.
 */
package net.calvero.workspace.windowsinfrastructure.tunnelservice;

import com.omnissa.vdi.commonutils.PulseTimer;
import com.omnissa.vdi.mfwj.IService;
import com.omnissa.vdi.mfwj.LifeCycle;
import com.omnissa.vdi.mfwj.WorkItem;

import java.lang.reflect.Method;

public class TunnelService implements IService, Runnable, Thread.UncaughtExceptionHandler {
	
	 public static final String WINDOWS_SERVICE_NAME="wstunnel";
	 private Thread serviceThread;
	 
	 /**
	  * Returns the first public method, inherited ones included, whose name matches, ignoring
	  * parameter types, so with overloads the first match wins; returns null when no method
	  * matches.
	  */
	 private static Method findMethod(
              Class   clss,
              String  methodName
      ) throws Exception {

          Method[] methods;
          int i;

          methods = clss.getMethods();

          for (i = 0; i < methods.length; ++i) {


              if (methods[i].getName().equals(methodName)) {

                  return methods[i];
              }
          }

          return null;
  }

	 @Override
	 public void run() {
		 try {
			LifeCycle.serviceReady(WINDOWS_SERVICE_NAME);

			Method	   method;
			String[]     argv;

			method = findMethod(Class.forName("com.omnissa.vdi.ice.server.JMXServer"), "main");
			argv = new String[0];

			// The target is null because main is static, and the array is wrapped so it is passed
			// as the single String[] parameter rather than spread as varargs.
			method.invoke(null, new Object[]{ argv });
		} catch (Exception e1) {
			e1.printStackTrace(System.out);
			// Any failure to load or run the server ends the whole process with status 1.
			System.exit(1);
		}

	}

    public void ChannelCallback() {

    }

    public void Pause() {

    }

    public void Continue() {

    }

    public WorkItem CreateWorkItem() {
        return new TunnelServiceWorkItem();
    }

    private PulseTimer pulseTimer = new PulseTimer(WINDOWS_SERVICE_NAME, 1000);
    
    public boolean Exit() {

    	Runnable r = new Runnable() {
			  public void run() {
				try {
					Thread.sleep(1000);

					Method	  method;
					String[]    argv;

					method = findMethod(Class.forName("com.omnissa.vdi.ice.server.Shutdown"), "main");
					argv = new String[1];
					argv[0] = "stop";

					System.out.println("Invoking tunnel stop");
					method.invoke(null, new Object[]{ argv });
					System.out.println("Tunnel stop complete");
				} catch (Exception e1) {
					e1.printStackTrace(System.out);
				}
			  }
		};
		
		
		// The delay and the stop call run on this thread so that Exit returns without waiting for
		// them.
		Thread throwAway = new Thread(r, "shutdown");
		throwAway.start();

    	pulseTimer.Stop(false);

    	return false;
    }

    public boolean Init(String name) {
    	serviceThread = new Thread(this);
		serviceThread.setUncaughtExceptionHandler(this);

		try {
			Thread.sleep(4000);
		} catch (Exception e) {
			
		}
		
		serviceThread.start();
		
    	pulseTimer.Start();

        return true;
    }

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		
	}
}
